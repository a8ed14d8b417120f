package com.meldavex.ssh.message.kex.dh;

import com.meldavex.ssh.message.Message;

/**
 * Base class for the Diffie-Hellman key exchange messages.
 */
public abstract class KexDHMessage extends Message {
    /**
     * Both messages share the key exchange message number range with the group exchange classes.
     */
    public static final int SSH_MSG_KEXDH_INIT = 30;
    public static final int SSH_MSG_KEXDH_REPLY = 31;

    public KexDHMessage(int messageCode) {
        super(messageCode);
    }
}
