/*
 * Encodes the common head of a user-auth request: user, service and method as three SSH strings in
 * that order. Subclasses such as the GSSAPI request call super.getPayloadSize and super.write
 * first, then add their own fields. This keeps these three strings ahead of anything a subclass
 * appends.
 */
package com.meldavex.ssh.message.userauth;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.Message;

public class UserAuthRequestMessage extends Message {
    /**
     * Service names for callers and subclasses to pass as the service argument; CONNECTION is the
     * one the GSSAPI request uses.
     */
    public static final String USERAUTH = "ssh-userauth";
    public static final String CONNECTION = "ssh-connection";
    private final byte[] user;
    private final byte[] service;
    private final byte[] method;

    public UserAuthRequestMessage(String user, String service, String method)
    {
        this(convertToBytes(user), convertToBytes(service), convertToBytes(method));
    }

    public UserAuthRequestMessage(byte[] user, byte[] service, byte[] method)
    {
        super(50);
        this.user = user;
        this.service = service;
        this.method = method;
    }

    @Override
    public int getPayloadSize() {
        return super.getPayloadSize()
                + SshBuffer.getStringSize(user)
                + SshBuffer.getStringSize(service)
                + SshBuffer.getStringSize(method);
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(user);
        buffer.putString(service);
        buffer.putString(method);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        // User, service and method are shown only at level 5 or more.
        if (level >= 5) {
            visitor.visit("user", convertToString(user));
            visitor.visit("service", convertToString(service));
            visitor.visit("method", convertToString(method));
        }
    }
}
