package com.meldavex.rx.help;

import java.net.URI;

/**
 * Mechanism to display help. Implementations will decide where to display the help and in how to display it.
 */
public interface HelpViewer
{
	/**
	 * A help topic is being browsed to by the HelpManager. The HelpViewer knows how/where to display the
	 * topic.
	 * <p/>
	 * Implementations should check for errors in opening top-level views and report them to the UI in a thread-safe manner.
	 * @param helpURI the help topic to display. Must not be <code>null</code>.
	 */
	void browseHelpTopic(URI helpURI);
}
