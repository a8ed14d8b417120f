/*
 * Built like the failure message but with type code 81: write adds nothing after Message's output,
 * and read ignores the buffer.
 */
package com.meldavex.ssh.message;

import com.meldavex.security.util.SshBuffer;

public class RequestSuccessMessage extends Message {
    public RequestSuccessMessage() {
        super(81);
    }

    public void write(SshBuffer buffer) {
        super.write(buffer);
    }

    public static RequestSuccessMessage read(SshBuffer buffer) {
        return new RequestSuccessMessage();
    }
}
