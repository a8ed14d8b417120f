/*
 * Builds a user-auth request for the gssapi-with-mic method over the connection service. After the
 * base request's three strings it appends a uint32 count and then one SSH string per supported
 * OID.
 */
package com.meldavex.ssh.message.userauth.gssapi;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.userauth.UserAuthRequestMessage;

public class UserAuthRequestGssapiMessage extends UserAuthRequestMessage {
    private byte[][] supported_oid;

    public UserAuthRequestGssapiMessage(byte[] user, byte[][] supported_oid)
    {
        super(user, convertToBytes(CONNECTION), convertToBytes("gssapi-with-mic"));
        this.supported_oid = supported_oid;
    }

    @Override
    public int getPayloadSize() {
        int oid_size = 0;
        for(int i = 0, n = supported_oid.length; i < n; ++i)
            oid_size += SshBuffer.getStringSize(supported_oid[i]);

          // The 4 counts the uint32 OID count, so with two OIDs the payload is the base size plus
          // 4 plus both string sizes. supported_oid must be non-null here, and also in write and
          // visitFields.
          return super.getPayloadSize() + 4 + oid_size;
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);

        buffer.putInt(supported_oid.length);
        for(int i = 0, n = supported_oid.length; i < n; ++i)
            buffer.putString(supported_oid[i]);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);

        visitor.visit("oid_len", supported_oid.length);
        for(int i = 0, n = supported_oid.length; i < n; ++i)
            visitor.visit("oid",  "<omitted>");
    }
}
