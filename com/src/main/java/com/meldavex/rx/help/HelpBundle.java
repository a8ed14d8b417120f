package com.meldavex.rx.help;

import java.io.File;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.jetbrains.annotations.Nullable;

/**
 * Builds HelpTopic objects from a ResourceBundle. The client is expected to set the ResourceBundle properties in such a
 * manner so that each resource key has a value appended to it, mapping the resource key to a <code>HelpTopic</code>
 * component.
 * <p/>
 * Example:<br/>The key <code>"Help Menu Topic.Title"</code> provides the Title of the help topic, while
 * <code>"Help Menu Topic.URL"</code> provides the URL and <code>"Help Menu Topic.ToolTip"</code>provides a ToolTip.
 * </p>
 */
public abstract class HelpBundle
{
	/**
	 * These are appended to the topic key, e.g. "Help Menu Topic" + ".Title".
	 */
	public static final String TITLE_KEY_SUFFIX = ".Title";  //NON-NLS - these are keys
	public static final String TOOLTIP_KEY_SUFFIX = ".ToolTip";  //NON-NLS
	public static final String URL_KEY_SUFFIX = ".URL";  //NON-NLS

	/** Holds the ResourceBundle which maps keys to HelpTopic properties */
	private final ResourceBundle bundle;
	
	/** Holds the path to the location of the help topic for local installations. */
	@Nullable
	private final String location;

	/**
	 * Constructs a HelpBundle without a path to the location of locally installed help documents.
	 * It is expected that the help url found in the bundle specified here
	 * already has references to the location of the help html documents.
	 * @param bundle the bundle holding the keys to the help topic properties
	 */
	protected HelpBundle(ResourceBundle bundle)
	{
		this.bundle = bundle;
		this.location = null;
	}

	/**
	 * Gets the HelpPage for the given key.  A HelpPage is similar to a Help Topic but does <b>not</b> contain the title or tool tip.
	 * @param key the name of the help page
	 * @return the HelpPage for the given key, or null if not found
	 */
	public HelpPage getHelpPage(String key)
	{
		HelpPage helpPage = null;
		try
		{
			// A page needs only the ".URL" key. A missing key gives null instead of an exception.
			String url = getURL(key);
			helpPage = new HelpPage(key, url);
		}
		catch (MissingResourceException e)
		{
			// Do nothing
		}

		return helpPage;
	}

	/**
	 * Gets the help topic that is represented by the given key.
	 * @param key the name of the topic
	 * @return the HelpTopic for the given key, or null if its title, tool tip or URL is missing.
	 */
	public HelpTopic getHelpTopic(String key)
	{
		HelpTopic topic = null;

		try
		{
			// getString throws MissingResourceException for a missing key. So a topic needs all
			// three keys (title, tool tip and URL), and a partial topic is never returned, only
			// null.
			String title = bundle.getString(key + TITLE_KEY_SUFFIX);

			String toolTip = bundle.getString(key + TOOLTIP_KEY_SUFFIX);

			String url = getURL(key);
			topic = new HelpTopic(key, title, toolTip, url);
		}
		catch (MissingResourceException e)
		{
			// Do nothing
		}

		return topic;
	}

	/**
	 * Gets the URL or file path the for the specified key
	 * @param key The key to lookup the URL for.
	 * @return The URL or file path.
	 */
	private String getURL(String key)
	{
		String val;
		// Without a location, the trimmed bundle value is the whole URL. Otherwise it is joined to
		// the location with the platform separator, e.g. location "help" and value " a.htm " give
		// "help/a.htm" on Unix.
		val = location == null ? bundle.getString(key + URL_KEY_SUFFIX).trim() :
				location + File.separator + bundle.getString(key + URL_KEY_SUFFIX).trim();
		return val;
	}
}
