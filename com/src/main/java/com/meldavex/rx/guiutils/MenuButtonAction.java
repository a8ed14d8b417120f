package com.meldavex.rx.guiutils;

import com.meldavex.rx.guiutils.components.MenuButton;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * An action which shows the menu associated with a menu button.
 */
public class MenuButtonAction extends AbstractAction
{
	/**
	 * The menu button whose menu should be shown
	 */
	private final MenuButton button;

	/**
	 * Creates a new MenuButtonAction
	 * @param button The button that this action will use
	 */
	public MenuButtonAction(MenuButton button)
	{
		// A button is required; actionPerformed calls it without a null check.
		this.button = button;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Showing the menu is left entirely to the button.
		button.showMenu();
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
