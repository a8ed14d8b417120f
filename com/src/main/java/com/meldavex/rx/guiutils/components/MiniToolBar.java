/*
 * Flat, non-floating toolbar with rollover buttons and no border. It can start empty, from
 * ready-made buttons, or from Actions that createToolButton wraps. A static block maps its UI
 * class ID to BasicToolBarUI.
 */
package com.meldavex.rx.guiutils.components;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicToolBarUI;

import org.jetbrains.annotations.NotNull;

public class MiniToolBar extends JToolBar
{
	static
	{
		// Registered at class load so the superclass constructor's UI lookup finds this ID.
		UIManager.put("MiniToolBarUI",BasicToolBarUI.class.getName());
	}

	@NotNull
	final static String uiClassID = "MiniToolBarUI";

	public MiniToolBar()
	{
		// Every constructor calls commonInit before adding any buttons.
		commonInit();
	}

	public MiniToolBar(final AbstractButton ... button)
	{
		commonInit();
		for(final AbstractButton b : button)
		{
			add(b);
		}
	}

	public MiniToolBar(final Action ... actions)
	{
		commonInit();
		for(final Action a : actions)
		{
			add(createToolButton(a));
		}
	}

	private void commonInit()
	{
		setOpaque(false);
		setRollover(true);
		setFloatable(false);
		setBorder(BorderFactory.createEmptyBorder());
	}

	public void addToolButton(Action a)
	{
		AbstractButton button = createToolButton(a);
		add(button);
	}

	@Override
	public String getUIClassID()
	{
		return uiClassID;
	}

	/**
	 * Subclasses can override this to supply another button type. It is also called during
	 * construction, so an override cannot rely on its own fields yet.
	 */
	protected AbstractButton createToolButton(final Action a)
	{
		return new ToolButton(a);
	}
}
