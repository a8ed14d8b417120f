/*
 * An exception that pairs an algorithm name with a Msg. The message text, plain or localized,
 * comes from the Msg, and the algorithm stays available through getAlgorithm.
 */
package com.meldavex.ssh.exception;

import com.meldavex.ssh.util.Msg;

import java.util.Locale;

/**
 * This class enables exceptions, which wrap an Msg message, to be created by security classes
 */
public class InvalidAlgorithmException extends Exception {

	private final String algorithm;
	private final Msg msg;

	/**
	 * Calls super() with no message, so the text comes only from the overrides below.
	 */
	public InvalidAlgorithmException(String algorithm, Msg msg) {
		super();
		this.algorithm = algorithm;
		this.msg = msg;
	}

	public InvalidAlgorithmException(String algorithm, Msg msg, Throwable cause) {
		super(cause);
		this.algorithm = algorithm;
		this.msg = msg;
	}

	public String getAlgorithm()
	{
		return algorithm;
	}

	public Msg getMsg()
	{
		return msg;
	}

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
