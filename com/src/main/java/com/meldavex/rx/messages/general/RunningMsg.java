/*
 * A field-free RXMsg that overrides only getResourceKey, leaving parameters and equality to the
 * base class.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text shown while a background task runs.
 */
public class RunningMsg extends RXMsg
{
	@NotNull private static final String KEY = "MSG_Running";  // NON-NLS

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}
}
