package com.meldavex.ssh.message.userauth.token;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.userauth.UserAuthRequestMessage;
import com.meldavex.ssh.util.BufferUtils;

/**
 * A userauth request message for secure token authentication.
 */
public class UserAuthRequestTokenMessage extends UserAuthRequestMessage
{
    private byte[] token;

    /**
     * Main constructor.
     * @param username the username to authenticate with.
     * @param token the token to authenticate with.
     */
    public UserAuthRequestTokenMessage(byte[] username, byte[] token)
    {
        super(username, convertToBytes("ssh-connection"), convertToBytes("secure-token@meldavex.com"));
        // The token is written after the fields of the superclass request, which carries the
        // service and method names.
        this.token = BufferUtils.copy(token);
    }

    @Override
    public int getPayloadSize() {
        // This must match write(): the token adds one SSH string (length prefix plus bytes) after
        // the superclass payload.
        return super.getPayloadSize() + SshBuffer.getStringSize(token);
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(token);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int tag) {
        super.visitFields(visitor, tag);
        // At tag 5 and above the token field is listed, but its value is never shown.
        if (tag>=5) {
            visitor.visit("token", "<omitted>");
        }
    }
}
