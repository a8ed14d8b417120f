/*
 * Lets each message category plug in its own decoding; a parser gets the number already read and a
 * buffer positioned at the first field.
 */
package com.meldavex.ssh.message;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.exception.LocalDisconnectException;

/**
 * Turns the payload of a received packet, read past its message number, into a message.
 */
public interface MessageParser
{
    public Message parseMessage( int type,
                                 SshBuffer buffer )
        throws LocalDisconnectException;
}
