/*
 * Base for both ECDH key-exchange messages, holding their type numbers and passing one to Message.
 */
package com.meldavex.ssh.message.kex.ecdh;

import com.meldavex.ssh.message.Message;

public class KexECDHMessage extends Message {
    public final static int SSH_MSG_KEX_ECDH_INIT = 30;
    public final static int SSH_MSG_KEX_ECDH_REPLY = 31;

    public KexECDHMessage(int type) {
        super(type);
    }
}
