/*
 * Builds short text labels for event codes, error codes and opcodes, which FSResponseReader puts
 * into its protocol error messages.
 */
package com.meldavex.rx.fsprotocol.nio;

import com.meldavex.rx.fsprotocol.raw.request.FSOpCode;

import org.jetbrains.annotations.NotNull;

public class FSCodeDescription
{
	private FSCodeDescription() { }
	
	@NotNull
	public static String getEventCode(final int eventCode)
	{
		return "event-code=" + Integer.toString(eventCode);
	}
	
	public static String getErrorCode(final int errorCode)
	{
		return "error-code=" + Integer.toString(errorCode);
	}
	
	@SuppressWarnings("rawtypes")
	public static String getOpCode(final FSOpCode majorOpCode, final Enum minorOpCode)
	{
		// Prints each enum with its ordinal in parentheses. A null minor code prints as
		// minor=null() with empty parentheses.
		return "major=" + majorOpCode + "(" + majorOpCode.ordinal() + "); minor=" + minorOpCode + "(" + (minorOpCode == null ? "" : minorOpCode.ordinal()) + ")";
	}
}
