/*
 * An exception that carries a Msg and takes getMessage and both getLocalizedMessage forms from it,
 * so the text shown comes from the Msg.
 */
package com.meldavex.ssh.exception;

import com.meldavex.ssh.util.Msg;

import java.util.Locale;

/**
 * This exception wraps a message from a message catalog.
 */
public class ChannelRequestFailedException extends Exception {

	private final Msg msg;

	public ChannelRequestFailedException(Msg msg) {
		super();
		this.msg = msg;
	}

	public ChannelRequestFailedException(Msg msg, Throwable cause) {
		super(cause);
		this.msg = msg;
	}

	public Msg getExceptionMsg()
	{
		return msg;
	}

	/**
	 * Reads msg directly, so a null Msg makes this throw NullPointerException.
	 */
	public String getMessage()
	{
		return msg.getMessage();
	}

	public String getLocalizedMessage()
	{
		return msg.getLocalizedMessage();
	}

	public String getLocalizedMessage(Locale locale)
	{
		return msg.getLocalizedMessage(locale);
	}
}
