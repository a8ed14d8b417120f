/*
 * Models a message with no fields of its own: write emits only what Message writes, and read
 * consumes nothing from the buffer.
 */
package com.meldavex.ssh.message;

import com.meldavex.security.util.SshBuffer;

public class RequestFailureMessage extends Message {
    public RequestFailureMessage() {
        super(82);
    }

    public void write(SshBuffer buffer) {
        super.write(buffer);
    }

    public static RequestFailureMessage read(SshBuffer buffer) {
        return new RequestFailureMessage();
    }
}
