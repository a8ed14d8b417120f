/*
 * An RXMsg with no fields that only supplies a fixed resource key, inheriting parameters and
 * equality from the base class.
 */
package com.meldavex.rx.messages.general;

import com.meldavex.rx.messages.RXMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Progress text shown when a background task has finished.
 */
public class FinishedMsg extends RXMsg
{
	@NotNull private static final String KEY = "MSG_Finished";  // NON-NLS

	@Override
	protected String getResourceKey()
	{
		return KEY;
	}
}
