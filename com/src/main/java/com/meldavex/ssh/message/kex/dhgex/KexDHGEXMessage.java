/*
 * Fixes the message number of a group exchange message at construction. Numbers 30 to 34 fall in
 * CATEGORY_KEY_EXCHANGE, so isKeyExchangeMessage is true, while Message's name table gives
 * SSH_MSG_UNKNOWN for them.
 */
package com.meldavex.ssh.message.kex.dhgex;

import com.meldavex.ssh.message.Message;

/**
 * Base class for the Diffie-Hellman group exchange messages (RFC 4419 5).
 */
public abstract class KexDHGEXMessage extends Message {
    public static final int SSH_MSG_KEX_DH_GEX_REQUEST_OLD = 30;
    public static final int SSH_MSG_KEX_DH_GEX_GROUP = 31;
    public static final int SSH_MSG_KEX_DH_GEX_INIT = 32;
    public static final int SSH_MSG_KEX_DH_GEX_REPLY = 33;
    public static final int SSH_MSG_KEX_DH_GEX_REQUEST = 34;

    public KexDHGEXMessage(int messageCode) {
        super(messageCode);
    }
}
