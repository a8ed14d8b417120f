/*
 * Wraps one opaque GSSAPI error token as a single SSH string. read, write and getPayloadSize all
 * use this same one-field layout.
 */
package com.meldavex.ssh.message.userauth.gssapi;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.Message;

/*
byte              SSH_MSG_USERAUTH_GSSAPI_ERRTOK
string            error token
*/

public class UserAuthGssapiErrorToken extends Message
{
    public final static int SSH_MSG_USERAUTH_GSSAPI_ERRTOK = 65;
    
    private byte[] token;
    
    public UserAuthGssapiErrorToken(byte[] token)
    {
        super(SSH_MSG_USERAUTH_GSSAPI_ERRTOK);
        this.token = token;
    }

    /**
     * Returns the stored array itself, so any change the caller makes to it shows up in later
     * writes.
     */
    public byte[] getErrToken() {
        return token;
    }

    @Override
    public String getMessageName() {
        return "SSH_MSG_USERAUTH_GSSAPI_ERRTOK(65)";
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
      // The token bytes are never printed. Unlike in several other messages, the placeholder
      // appears at every level.
      visitor.visit("token", "<omitted>");
    }

    public static UserAuthGssapiErrorToken read(SshBuffer messageBuffer) {
        return new UserAuthGssapiErrorToken( messageBuffer.getString() );
    }
}
