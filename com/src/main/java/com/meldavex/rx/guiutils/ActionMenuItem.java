package com.meldavex.rx.guiutils;

import java.awt.HeadlessException;
import java.awt.MenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;

import org.jetbrains.annotations.NotNull;

/**
 * {@link MenuItem} subclass that acts as a proxy to an Action so that the action is invoked by the menu item and,
 * when any of the action's properties change, the menu item will be updated.
 */
public class ActionMenuItem extends MenuItem
{
	/**
	 * The action that propogates its state to the menu item.
	 */
	private Action action;
	/**
	 * A property listener that responds to changes to the action's properties.
	 */
	@NotNull
	private final PropertyChangeListener listener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				configurePropertiesFromAction();
			}
		};
	/**
	 * Indicates that addNotify has been called.
	 */
	private boolean sawAddNotify;

	/**
	 * Constructs a new <code>MenuItem</code> with properties taken from <code>action</code>.
	 *
	 * @param newAction action for menu item
	 * @exception HeadlessException if GraphicsEnvironment.isHeadless() returns true
	 * @see #setAction
	 */
	public ActionMenuItem(Action newAction) throws HeadlessException
	{
		super();
		// Before addNotify, setAction only stores the action; listeners are attached in bind once
		// the peer exists.
		setAction(newAction);
	}

	/**
	 * Overridden so action properties are set after super does its work.
	 */
	public void addNotify()
	{
		super.addNotify();
		// The flag is set before bind so a later setAction knows the action is live and must be
		// unbound and rebound.
		sawAddNotify = true;
		bind();
	}

	private void bind()
	{
		if (action != null)
		{
			action.addPropertyChangeListener(listener);
			addActionListener(action);
			configurePropertiesFromAction();
		}
	}

	private void configurePropertiesFromAction()
	{
		// This assumes a non-null action. It is reached only from bind and from the listener,
		// which is attached only while an action is bound.
		setLabel((String)action.getValue(Action.NAME));
		setEnabled(action.isEnabled());
	}

	/**
	 * Overridden to clear any action links.
	 */
	public void removeNotify()
	{
		super.removeNotify();
		// unbind runs while the action is still set, so its listener is removed and the action
		// stops updating a detached item.
		unbind();
		sawAddNotify = false;
	}

	/**
	 * Sets the <code>Action</code> for this menu item. The new <code>Action</code> replaces any previously set
	 * <code>Action</code>.
	 * <p>
	 * While the menu item has been added to its parent, the <code>Action</code> receives the item's action events, and
	 * the item's label and enabled state are taken from the <code>Action</code> and updated as its properties change.
	 *
	 * @param newAction the <code>Action</code> for this menu item
	 *
	 * @see Action
	 */
	public void setAction(Action newAction)
	{
		// The old action is unbound first so it stops receiving this item's events. The new one is
		// bound only while the item is displayed.
		if (sawAddNotify)
			unbind();
		action = newAction;
		if (sawAddNotify)
			bind();
	}

	private void unbind()
	{
		// With a null action nothing was bound, so there is nothing to remove.
		if (action != null)
		{
			action.removePropertyChangeListener(listener);
			removeActionListener(action);
		}
	}
}
