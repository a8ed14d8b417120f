/*
 * Carries an authentications string and a partial-success flag, encoded as one SSH string followed
 * by a single boolean byte. Unlike the other user-auth messages here, visitFields lists both
 * fields at every level.
 */
package com.meldavex.ssh.message.userauth;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.Message;

public class UserAuthFailureMessage extends Message {
    private byte[] authentications;
    private  boolean partialSuccess;

    public UserAuthFailureMessage(String authentications, boolean partialSuccess) {
        this(convertToBytes(authentications), partialSuccess);
    }
    public UserAuthFailureMessage(byte[] authentications, boolean partialSuccess) {
        super(51);
        this.authentications = authentications;
        this.partialSuccess = partialSuccess;
    }
    
    public String getAuthentications() {

        return convertToString(authentications);

    }

    public boolean isPartialSuccess() {
        return partialSuccess;
    }

    @Override
    public int getPayloadSize() {
        // The trailing + 1 counts the single boolean byte that write appends after the
        // authentications string.
        return super.getPayloadSize() + SshBuffer.getStringSize(authentications) + 1;
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(authentications);
        buffer.putByte((byte) (partialSuccess ? 1 : 0));
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);
        visitor.visit("authentications", convertToString(authentications));
        visitor.visit("partial-success", partialSuccess);
    }

    public static UserAuthFailureMessage read(SshBuffer buffer) {
        // Any non-zero byte reads as true, so a received 2 becomes true and is written back as 1.
        // The string is read before the byte, matching the order in write.
        return new UserAuthFailureMessage(buffer.getString(), buffer.getByte() != 0);
    }
}
