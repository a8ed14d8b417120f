/*
 * Adds to a HelpPage the two strings that HelpTipManager shows in a tip; the superclass keeps key
 * and URL, and all four are fixed at construction.
 */
package com.meldavex.rx.help;

/**
 * A help page together with the title and tool tip that are shown in a help tip for it.
 */
public class HelpTopic extends HelpPage
{
	private final String title;
	private final String toolTip;

	/**
	 * @param key the key the topic was looked up by
	 * @param title the title of the topic
	 * @param toolTip the body of the help tip
	 * @param url the URL or file path of the article
	 */
	public HelpTopic(String key, String title, String toolTip, String url)
	{
		super(key, url);
		this.title = title;
		this.toolTip = toolTip;
	}

	public String getTitle()
	{
		return title;
	}

	public String getToolTip()
	{
		return toolTip;
	}
}
