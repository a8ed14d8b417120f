package com.meldavex.rx.guiutils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * An action which clicks the default button of the focused component's root pane when invoked.
 */
public class DefaultButtonAction extends AbstractAction
{
	/**
	 * The single instance of this action
	 */
	@NotNull
	private static final DefaultButtonAction instance = new DefaultButtonAction();

	/**
	 * Installs a binding between the given keyboard stroke and this action on the given component for
	 * WHEN_FOCUSED
	 * @param component The component on which to install the binding.
	 * @param keystroke The keyboard key binding.
	 */
	public static void install(JComponent component, KeyStroke keystroke)
	{
		// WHEN_FOCUSED makes the keystroke fire only while this component itself has focus. Every
		// component shares the one instance.
		component.registerKeyboardAction(
			instance,
			keystroke,
			JComponent.WHEN_FOCUSED);
	}

	/**
	 * Creates a new DefaultButtonAction.
	 */
	private DefaultButtonAction()
	{
		super();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		Component focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		// The root pane is found from the current focus owner, not from the event source, so it is
		// the focused window's default button that gets clicked.
		JRootPane rootPane = SwingUtilities.getRootPane(focus);
		JButton defaultButton = rootPane.getDefaultButton();

		// A root pane with no default button makes the keystroke a no-op.
		if (defaultButton != null)
		{
			// doClick shows the press and fires the button's action listeners as a real click
			// would.
			defaultButton.doClick();
		}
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
