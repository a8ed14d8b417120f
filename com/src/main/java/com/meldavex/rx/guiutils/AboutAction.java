package com.meldavex.rx.guiutils;

import com.meldavex.rx.xmanager.view.AboutDialog;
import com.meldavex.rx.xmanager.view.XManagerIcons;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import org.jetbrains.annotations.Nullable;

/**
 * An implementation of AbstractAction which shows the "About X-Manager" dialog.
 */
public class AboutAction extends LocalizedAbstractAction
{
	private final JFrame frame;

	/**
	 * Creates and configures the action with the given resource bundle, and looks up the value of the resource with the
	 * given key string
	 * @param frame The {@link JFrame} for which the about dialog is to be displayed.
	 * @param resources The resource bundle to use.
	 * @param key The name of the resource to use.
	 */
	public AboutAction(JFrame frame, ResourceBundle resources, String key)
	{
		// No icon is passed up; the icons come from the shared help/about icon set applied on the
		// next line, which can set more than one icon key.
		super(resources, key, null);
		XManagerIcons.helpAboutIcons.imbueAction(this);
		this.frame = frame;
	}

	@Override
	public AboutAction clone() throws CloneNotSupportedException
	{
		return (AboutAction)super.clone();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(@Nullable ActionEvent e)
	{
		AboutDialog dialog = new AboutDialog(frame);
		dialog.pack();
		// Pinning the minimum size to the packed size keeps the user from shrinking the dialog
		// below what its layout needs.
		dialog.setMinimumSize(dialog.getSize());
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
	}
}
