/*
 * A checked exception pairing an int code with a Msg, whose text comes entirely from that Msg.
 */
package com.meldavex.ssh.message;

import com.meldavex.ssh.util.Msg;

import java.util.Locale;

class InvalidPacketException extends Exception
{
    private int code;
    private final Msg msg;

    /**
     * No message is passed to Exception's constructor; the overridden getMessage and
     * getLocalizedMessage read from msg instead.
     */
    InvalidPacketException( int code,
                            Msg msg )
    {
	this.code = code;
	this.msg = msg;
    }

    public int getCode()
    {
	return code;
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

    public String getLocalizedMessage( Locale locale )
    {
	return msg.getLocalizedMessage( locale );
    }
}
