/*
 * A message with no fields of its own. Its payload is whatever Message writes for type 52, and
 * read consumes nothing from the buffer.
 */
package com.meldavex.ssh.message.userauth;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.Message;

public class UserAuthSuccessMessage extends Message {
    public UserAuthSuccessMessage() {
        super(52);
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
    }

    public static UserAuthSuccessMessage read(SshBuffer buffer) {
        return new UserAuthSuccessMessage();
    }
}
