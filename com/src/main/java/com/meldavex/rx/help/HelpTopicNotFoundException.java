/*
 * Checked exception thrown when no registered bundle has a help key or a help URI cannot be built.
 */
package com.meldavex.rx.help;

public class HelpTopicNotFoundException extends Exception
{
	public HelpTopicNotFoundException(String message)
	{
		super(message);
	}
}
