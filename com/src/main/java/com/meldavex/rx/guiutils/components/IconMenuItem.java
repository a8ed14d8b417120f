/*
 * Menu item that copies optional disabled, rollover and pressed icons from custom Action keys, in
 * addition to the standard Action properties.
 */
package com.meldavex.rx.guiutils.components;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

import org.jetbrains.annotations.NotNull;

public class IconMenuItem extends JMenuItem
{
	public IconMenuItem()
	{
	}

	public IconMenuItem(final Action a)
	{
		super(a);
	}

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("StringCaseCmp")
	@Override protected void configurePropertiesFromAction(@NotNull final Action action)
	{
		// Runs whenever an Action is attached. A missing key leaves the current icon of that kind
		// in place rather than clearing it.
		super.configurePropertiesFromAction(action);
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
	}
}
