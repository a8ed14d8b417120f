/*
 * Holds a selected OID as a single SSH string. read, write and getPayloadSize share this one-field
 * layout.
 */
package com.meldavex.ssh.message.userauth.gssapi;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.FieldVisitor;
import com.meldavex.ssh.message.Message;

/*
byte              SSH_MSG_USERAUTH_GSSAPI_RESPONSE
string            selected OID
*/

public class UserAuthGssapiResponse extends Message
{
    public final static int SSH_MSG_USERAUTH_GSSAPI_RESPONSE = 60;
    
    private byte[] oid;
    
    /**
     * The array reference is stored as given, so later changes by the caller alter what write
     * sends.
     */
    public UserAuthGssapiResponse(byte[] oid)
    {
        super(SSH_MSG_USERAUTH_GSSAPI_RESPONSE);
        this.oid = oid;
    }

    /**
     * Returns the stored array, not a copy.
     */
    public byte[] getOid() {
        return oid;
    }
    
    @Override
    public String getMessageName() {
        return "SSH_MSG_USERAUTH_GSSAPI_RESPONSE(60)";
    }

    @Override
    public int getPayloadSize() {
        return super.getPayloadSize() + SshBuffer.getStringSize(oid);         //String size is a size prepended byte array
    }

    @Override
    public void write(SshBuffer buffer) {
        super.write(buffer);
        buffer.putString(oid);
    }

    @Override
    protected void visitFields(FieldVisitor visitor, int level) {
      super.visitFields(visitor, level);
      // The OID is shown at every level, passed through convertToString.
      visitor.visit("oid", convertToString(oid));
    }

    /**
     * Reads exactly one string from the buffer and keeps the OID bytes as received.
     */
    public static UserAuthGssapiResponse read(SshBuffer messageBuffer) {
        return new UserAuthGssapiResponse( messageBuffer.getString() );
    }
}
