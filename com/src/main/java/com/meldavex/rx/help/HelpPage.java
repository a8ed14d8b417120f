/*
 * Immutable pairing of a lookup key with the location of its help article; toString shows both,
 * joined by an arrow.
 */
package com.meldavex.rx.help;

/**
 * A help page: the key it is registered under and the URL (or file path) of its article.
 * Unlike a {@link HelpTopic}, a page has no title or tool tip.
 */
public class HelpPage
{
	private final String key;
	private final String url;

	/**
	 * @param key the key the page was looked up by
	 * @param url the URL or file path of the article
	 */
	public HelpPage(String key, String url)
	{
		this.key = key;
		this.url = url;
	}

	public String getKey()
	{
		return key;
	}

	public String getURL()
	{
		return url;
	}

	@Override
	public String toString()
	{
		return key + " -> " + url;  //NON-NLS
	}
}
