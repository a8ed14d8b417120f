/*
 * Security exception whose text comes only from its Msg: the message and the localized messages
 * are all fetched from msg, so msg must be non-null for them to work.
 */
package com.meldavex.ssh.security;

import com.meldavex.ssh.util.Msg;

import java.util.Locale;

/**
 * SSHSecurityException is a generic exception used by the SSH security code.
 */
public class SSHSecurityException extends Exception
{
    private final Msg msg;

    public SSHSecurityException(Msg msg) {
        this(msg, null);
    }

    public SSHSecurityException(Msg msg, Throwable cause) {
        // Exception's own message is null, because getMessage is overridden to ask msg instead.
        super(null, cause);
        this.msg = msg;
    }

    public Msg getMsg() {
        return msg;
    }

    @Override
    public String getMessage() {
        return msg.getMessage();
    }

    @Override
    public String getLocalizedMessage() {
        return msg.getLocalizedMessage();
    }

    public String getLocalizedMessage(Locale locale) {
        return msg.getLocalizedMessage(locale);
    }
}
