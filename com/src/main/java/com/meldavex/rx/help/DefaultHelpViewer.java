package com.meldavex.rx.help;

import com.meldavex.rx.util.NamedSingleThreadFactory;

import java.awt.Desktop;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Default HelpViewer.  Displays help with the user's default web browser.
 * <p/>
 * <b>It is not a requirement that this object be accessed in a single-threaded manner.</b></p>
 */
public class DefaultHelpViewer implements HelpViewer
{
	// Browsing runs off the calling thread on a single daemon worker
	protected final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedSingleThreadFactory("Help Executor", true));

	/**
	 * Browsing is handed to the worker thread, so this method returns before the browser opens. A
	 * failure is seen only through reportBrowseError.
	 */
	@Override
	public void browseHelpTopic(final URI helpURI)
	{
		Runnable r = new Runnable() {
			@Override
			public void run()
			{
				try
				{
					 Desktop.getDesktop().browse(helpURI);
				}
				catch (final Exception e)
				{
					// The failure is caught on the worker thread, so the dialog is posted to the
					// EDT rather than shown here.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run()
						{
							reportBrowseError(e);
						}
					});
				}
			}
		};
		
		executor.submit(r);
	}
	
	/**
	 * Shows an error on the EDT in response to the error trying to browse a help topic.
	 * @param e the error that occurred
	 */
	protected void reportBrowseError(Exception e)
	{
		JOptionPane.showMessageDialog(null, e.getLocalizedMessage());
	}
}
