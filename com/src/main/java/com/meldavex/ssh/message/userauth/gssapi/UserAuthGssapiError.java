/*
 * Parses a GSSAPI error message with the layout in the comment below: two uint32 status codes,
 * then two SSH strings. Instances come from read or from the public constructor. The getters
 * convert the message and language bytes with convertToString.
 */
package com.meldavex.ssh.message.userauth.gssapi;

import com.meldavex.security.util.SshBuffer;
import com.meldavex.ssh.message.Message;

/*
byte              SSH_MSG_USERAUTH_GSSAPI_ERROR
uint32            major status
uint32            minor status
string            message
string            language tag
*/

public class UserAuthGssapiError extends Message
{
    public final static int SSH_MSG_USERAUTH_GSSAPI_ERROR = 64;
    
    private int major;
    private int minor;
    private byte[] message;
    private byte[] lang;
    
    public UserAuthGssapiError(int major, int minor, byte[] message, byte[] lang)
    {
        super(SSH_MSG_USERAUTH_GSSAPI_ERROR);
        this.major = major;
        this.minor = minor;
        this.message = message;
        this.lang = lang;
    }

    /**
     * Status values are returned exactly as getInt read them, with no range check.
     */
    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getMessage() {
        return convertToString(message);
    }

    public String getLang() {
        return convertToString(lang);
    }
    
    @Override
    public String getMessageName() {
        return "SSH_MSG_USERAUTH_GSSAPI_ERROR(64)";
    }
    
    /**
     * Java evaluates arguments left to right, so the argument order is the wire order: major
     * first, then minor, message and language tag.
     */
    public static UserAuthGssapiError read(SshBuffer messageBuffer) {
        return new UserAuthGssapiError(messageBuffer.getInt(), messageBuffer.getInt(),
                messageBuffer.getString(), messageBuffer.getString());
    }
}
