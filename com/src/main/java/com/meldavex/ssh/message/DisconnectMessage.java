/*
 * Represents an SSH disconnect message: a numeric reason code, a description and a language tag,
 * with the reason codes defined as constants. The String constructor converts both texts to bytes
 * and delegates to the byte-array constructor, so both paths store bytes. getDescription converts
 * back to text, while getLanguage returns the raw bytes. write, read and getPayloadSize all use
 * the order reason, description, language.
 */
package com.meldavex.ssh.message;

import com.meldavex.security.util.SshBuffer;

public class DisconnectMessage extends Message
{
    /**
     * Reason codes for the reason field; DefaultMessageParser uses SSH_DISCONNECT_PROTOCOL_ERROR
     * when it rejects a message type.
     */
    public static final int SSH_DISCONNECT_HOST_NOT_ALLOWED_TO_CONNECT          = 1;
    public static final int SSH_DISCONNECT_PROTOCOL_ERROR                       = 2;
    public static final int SSH_DISCONNECT_KEY_EXCHANGE_FAILED                  = 3;
    public static final int SSH_DISCONNECT_RESERVED                             = 4;
    public static final int SSH_DISCONNECT_MAC_ERROR                            = 5;
    public static final int SSH_DISCONNECT_COMPRESSION_ERROR                    = 6;
    public static final int SSH_DISCONNECT_SERVICE_NOT_AVAILABLE                = 7;
    public static final int SSH_DISCONNECT_PROTOCOL_VERSION_NOT_SUPPORTED       = 8;
    public static final int SSH_DISCONNECT_HOST_KEY_NOT_VERIFIABLE              = 9;
    public static final int SSH_DISCONNECT_CONNECTION_LOST                      = 10;
    public static final int SSH_DISCONNECT_BY_APPLICATION                       = 11;
    public static final int SSH_DISCONNECT_TOO_MANY_CONNECTIONS                 = 12;
    public static final int SSH_DISCONNECT_AUTH_CANCELLED_BY_USER               = 13;
    public static final int SSH_DISCONNECT_NO_MORE_AUTH_METHODS_AVAILABLE       = 14;
    public static final int SSH_DISCONNECT_ILLEGAL_USER_NAME                    = 15;

    private int reason;
    private byte[] description;
    private byte[] language;

    public DisconnectMessage( int reason,
			      String description,
			      String languageTag )
    {
	this( reason, convertToBytes(description), convertToBytes(languageTag) );
    }

    public DisconnectMessage( int reason,
			      byte[] description,
			      byte[] languageTag )
    {
        super( SSH_MSG_DISCONNECT );

	this.reason = reason;
	this.description = description;
	this.language = languageTag;
    }

    public int getReason()
    {
	return reason;
    }

    public String getDescription()
    {
	return convertToString( description );
    }

    public byte[] getLanguage()
    {
	return language;
    }

    public int getPayloadSize()
    {
	// Four bytes for the int reason, matching putInt in write, plus each string's encoded size.
	return super.getPayloadSize() + 4 + SshBuffer.getStringSize(description) + SshBuffer.getStringSize(language);
    }

    public void write( SshBuffer buffer )
    {
	super.write( buffer );
	buffer.putInt( reason );
	buffer.putString( description );
	buffer.putString( language );
    }

    protected void visitFields( FieldVisitor visitor, int level )
    {
	super.visitFields( visitor, level );
	// Unlike DebugMessage, GlobalRequestMessage and IgnoreMessage, reason and description are
	// visited at every level, so a level-4 description from DebugDescriptionBuilder still shows
	// them; only the language needs level 5.
	visitor.visit( "reason", reason );
	visitor.visit( "description", convertToString(description) );
        if ( level >= 5 )
        {
            visitor.visit( "language", convertToString(language) );
        }
    }

    public static DisconnectMessage read( SshBuffer buffer )
    {
	// Arguments are evaluated left to right, so the int is read before the description and then
	// the language, matching write.
	return new DisconnectMessage(
	    buffer.getInt(),
	    buffer.getString(),
	    buffer.getString() );
    }
}
