/*
 * Turns a message key into display text. The pattern is fetched from the bundle named in
 * Pk_Resources, and arguments are filled in through one shared MessageFormat.
 */
package com.meldavex.ssh.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class ResourceUtils
{
	private static final MessageFormat sFormat = new MessageFormat("");

	public static String getResourceString(Locale inLocale, String inKey, Object[] inArgs)
	{
		String pattern = getString(inLocale, inKey);

		// Without arguments the raw pattern is returned, so placeholders such as {0} stay as
		// written.
		if ((inArgs == null) || (inArgs.length == 0))
			return pattern;

		// The shared MessageFormat holds the applied pattern until format runs, so both calls need
		// this one lock.
		synchronized (sFormat)
		{
			try
			{
				sFormat.applyPattern(pattern);
				return sFormat.format(inArgs);
			}
			catch (Exception e)
			{
				return pattern;
			}
		}
	}

	private static String getString(Locale inLocale, String inKey)
	{
		try
		{
			return getBundle(inLocale).getString(inKey);
		}
		catch (MissingResourceException mre)
		{
			Dump.debug("unable to load resource string [" + inKey + "]");
			Dump.printStackTrace(mre);
		}
		return inKey;
	}

	private static ResourceBundle getBundle(Locale inLocale)
	{
		return ResourceBundle.getBundle(Pk_Resources.DT_SSH_RESOURCE_BUNDLE, Locale.ENGLISH);
	}
}
