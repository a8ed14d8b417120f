/*
 * Carries one opaque GSSAPI token as an SSH string, and read, write and getPayloadSize share that
 * layout. The token bytes are shared with the constructor's caller and with getToken. zeroize lets
 * the holder clear them after use.
 */
package com.meldavex.ssh.message.userauth.gssapi;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.Message;
import com.meldavex.ssh.util.BufferUtils;

public class UserAuthGssapiToken extends Message {

    public final static int SSH_MSG_USERAUTH_GSSAPI_TOKEN = 61;

    private byte[] token;

    public UserAuthGssapiToken(byte[] token) {
        super(SSH_MSG_USERAUTH_GSSAPI_TOKEN);
        this.token = token;
    }

    public byte[] getToken() {
        return token;
    }

    @Override
    public String getMessageName() {
        return "SSH_MSG_USERAUTH_GSSAPI_TOKEN(61)";
    }

    @Override
    public int getPayloadSize() {
        return super.getPayloadSize() + SshBuffer.getStringSize(token);
        //String size is a size prepended byte array
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(token);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        // The token is never printed; its placeholder appears at every level.
        visitor.visit("token", "<ommitted>");
    }

    public static UserAuthGssapiToken read(SshBuffer messageBuffer) {
        return new UserAuthGssapiToken(messageBuffer.getString());
    }

    /**
     * A null token is skipped. Otherwise the stored array, the same one getToken returns, goes to
     * BufferUtils.zeroize.
     */
    public void zeroize() {
        if (token != null)
            BufferUtils.zeroize(token);
    }
}
