package com.meldavex.pkid.protocol.reply;

import com.meldavex.pkid.protocol.Protocol;

/**
 * Represents a message from the server to the client.
 */
public abstract class Reply implements Protocol {

    /**
     * This is the type of verification request this reply is associate with.
     *
     * @return One of the inner types of ReplyType.
     */
    abstract public int getType();
}
