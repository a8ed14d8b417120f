package com.meldavex.rx.guiutils;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

/**
 * An action which moves the keyboard focus to the previous focusable component on the current focus cycle when invoked.
 */
public class FocusPreviousComponentAction extends AbstractAction
{
	/**
	 * The single instance of this action
	 */
	@NotNull
	private static final FocusPreviousComponentAction instance = new FocusPreviousComponentAction();

	/**
	 * Installs a binding between the given keyboard stroke and this action on the given component for
	 * WHEN_FOCUSED
	 * @param component The component on which to install the binding.
	 * @param keystroke The keyboard key binding.
	 */
	public static void install(JComponent component, KeyStroke keystroke)
	{
		// WHEN_FOCUSED makes the keystroke fire only while this component holds focus. All
		// components share the one stateless instance.
		component.registerKeyboardAction(
			instance,
			keystroke,
			JComponent.WHEN_FOCUSED);
	}

	/**
	 * Creates a new FocusPreviousComponentAction.
	 */
	private FocusPreviousComponentAction()
	{
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Traversal goes backwards using the focus manager's policy for the current focus owner,
		// not the event source.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
