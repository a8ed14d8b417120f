package com.meldavex.ssh.exception;

import com.meldavex.ssh.util.Msg;

import java.util.Locale;

/**
 * The SSHClient throws subclasses of this exception class when a local error occurs.
 * See specific subclasses for more information.
 */
public class LocalDisconnectException extends DisconnectException {

    private final Msg msg;

    public LocalDisconnectException(int reason, Msg msg) {
        // No message string reaches the superclass. The message accessors below read from msg
        // instead, so msg must not be null.
        super(reason, null);
	this.msg = msg;
    }

    public LocalDisconnectException(int reason, Msg msg, Throwable cause) {
	super(reason, null, cause);
	this.msg = msg;
    }

	public Msg getExceptionMsg()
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
