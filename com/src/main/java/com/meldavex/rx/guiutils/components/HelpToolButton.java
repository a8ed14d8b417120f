/*
 * Button that takes its icons from an Action, including optional disabled, rollover and pressed
 * icons stored under custom keys, and shows no text and no border. A static block maps its UI
 * class ID to ToolButtonUI in UIManager, so Swing installs that delegate. The cursor becomes a
 * hand while the mouse is over the button.
 */
package com.meldavex.rx.guiutils.components;

import com.meldavex.rx.gui.components.ui.ToolButtonUI;

import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

import org.jetbrains.annotations.NotNull;

public class HelpToolButton extends JButton
{
	static
	{
		// Runs at class load, before any instance exists, so the superclass constructor finds a
		// delegate when it looks up this ID.
		UIManager.put("HelpToolButtonUI",ToolButtonUI.class.getName());
	}
	
	@NotNull
	final static String uiClassID = "HelpToolButtonUI";

	@SuppressWarnings("StringCaseCmp")
	public HelpToolButton(final Action action, final Insets margin)
	{
		super(action);
		// Each optional icon is applied only when its key is present. A missing key leaves Swing's
		// default for that state.
		Icon icon = (Icon) action.getValue("smallIconDisabled");
		if (icon != null)
		{
			setDisabledIcon(icon);
		}
		icon = (Icon) action.getValue("smallIconRollover");
		if (icon != null)
		{
			setRolloverIcon(icon);
		}
		icon = (Icon) action.getValue("smallIconPressed");
		if (icon != null)
		{
			setPressedIcon(icon);
		}
		// Clears any text the Action supplied, so only the icon shows.
		setText("");
		setMargin(margin);
		setRolloverEnabled(true);
		setRequestFocusEnabled(false);
		setOpaque(false);
		setDefaultCapable(true);
		setBorderPainted(false);
	}

	@Override
	protected void processMouseEvent(final MouseEvent e)
	{
		// Assumes the event's source is this button.
		HelpToolButton button = (HelpToolButton)e.getSource();
		if (e.getID() ==  MouseEvent.MOUSE_ENTERED)
		{
			button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		else if (e.getID() ==  MouseEvent.MOUSE_EXITED)
		{
			button.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		// The cursor changes before normal dispatch, so mouse listeners still receive every event.
		super.processMouseEvent(e);
	}

	@Override
	public String getUIClassID()
	{
		return uiClassID;
	}
}
