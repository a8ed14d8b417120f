/*
 * Carries an SSH global request: a request name as raw bytes and a flag asking whether the peer
 * should reply. write and read use the order name then flag, and getPayloadSize counts the
 * string's encoded size plus one byte for the flag.
 */
package com.meldavex.ssh.message;

import com.meldavex.security.util.SshBuffer;

public class GlobalRequestMessage extends Message
{
    private byte[] name;
    private boolean wantReply;

    public GlobalRequestMessage( byte[] name,
				 boolean wantReply )
    {
        super( SSH_MSG_GLOBAL_REQUEST );

	this.name = name;
	this.wantReply = wantReply;
    }

    public int getPayloadSize()
    {
	return super.getPayloadSize() + SshBuffer.getStringSize(name) + 1;
    }

    public void write( SshBuffer buffer )
    {
	super.write( buffer );
	buffer.putString( name );
	// write always emits 1 or 0, while read treats any non-zero byte as true.
	buffer.putByte( wantReply ? (byte)1 : (byte)0 );
    }

    protected void visitFields( FieldVisitor visitor, int level )
    {
	super.visitFields( visitor, level );
        if ( level >= 5 )
        {
            visitor.visit( "name", convertToString(name) );
            visitor.visit( "want-reply", wantReply );
        }
    }

    public static GlobalRequestMessage read( SshBuffer buffer )
    {
	return new GlobalRequestMessage(
	    buffer.getString(),
	    buffer.getByte() != 0 );
    }
}
