package com.meldavex.ssh.message.kex;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.Message;

/**
 * This class implements the SSH_MSG_NEWKEYS Message. This message does
 * not have any data fields.
 */
public class NewKeysMessage extends Message {

    public NewKeysMessage() {
        // 21 is SSH_MSG_NEWKEYS. The payload is the message number alone.
        super(21);
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static NewKeysMessage read(SshBuffer buffer) {
        // Nothing follows the message number, so no bytes are consumed.
        return new NewKeysMessage();
    }
}
