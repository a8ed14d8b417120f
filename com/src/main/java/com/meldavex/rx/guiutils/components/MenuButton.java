/*
 * ToolButton that opens a popup menu just below itself when clicked. Items and separators are
 * appended in call order.
 */
package com.meldavex.rx.guiutils.components;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jetbrains.annotations.NotNull;

public class MenuButton extends ToolButton
{
	@NotNull
	private final JPopupMenu menu;

	public MenuButton(final Action a)
	{
		super(a);
		menu = new JPopupMenu();
		addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// A y offset equal to the button's height aligns the popup's top-left corner with
				// the button's bottom-left corner. showMenu does the same from code.
				menu.show(MenuButton.this,0,MenuButton.this.getSize().height);
			}
		});
	}

	public void addItem(Action a)
	{
		menu.add(a);
	}

	public void addItem(JMenuItem mi)
	{
		menu.add(mi);
	}

	public void addSeparator()
	{
		menu.addSeparator();
	}

	public void showMenu()
	{
		menu.show(this,0,getSize().height);
	}
}
