/*
 * Holds a banner text and a language tag as raw bytes, encoded as two SSH strings after Message's
 * own fields. The String constructor converts through convertToBytes and delegates to the byte
 * constructor. The getters convert back with convertToString, so text passes through one
 * conversion pair in each direction.
 */
package com.meldavex.ssh.message.userauth;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.Message;

public class UserAuthBannerMessage extends Message {
    private byte[] message;
    private byte[] language;
    
    /**
     * Delegates so that both constructors set type 53 and store the fields the same way.
     */
    public UserAuthBannerMessage(String message, String language) {
        this(convertToBytes(message), convertToBytes(language));
    }

    public UserAuthBannerMessage(byte[] message, byte[] language) {
        super(53);
        this.message = message;
        this.language = language;
    }

    public String getMessage() {
        return convertToString(message);
    }

    public String getLanguage() {
        return convertToString(language);
    }

    @Override
    public int getPayloadSize() {
        return super.getPayloadSize() +
                SshBuffer.getStringSize(message) +
                SshBuffer.getStringSize(language);
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(message);
        buffer.putString(language);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
        super.visitFields(visitor, level);

        if (level >= 5) {
            visitor.visit("message", convertToString(message));
            visitor.visit("language", convertToString(language));
        }
    }

    public static UserAuthBannerMessage read(SshBuffer buffer) {
        // Arguments evaluate left to right, so the first string read is the message and the second
        // is the language tag.
        return new UserAuthBannerMessage(buffer.getString(), buffer.getString());
    }
}
