/*
 * Carries an SSH ignore message whose only field is an opaque byte string, written and read as a
 * single SSH string.
 */
package com.meldavex.ssh.message;

import com.meldavex.security.util.SshBuffer;

public class IgnoreMessage extends Message
{
    private byte[] data;

    public IgnoreMessage( byte[] data )
    {
        super( SSH_MSG_IGNORE );
        this.data = data;
    }

    public int getPayloadSize()
    {
	return super.getPayloadSize() + SshBuffer.getStringSize(data);
    }

    public void write( SshBuffer buffer )
    {
	super.write( buffer );
	buffer.putString( data );
    }

    protected void visitFields( FieldVisitor visitor, int level )
    {
	super.visitFields( visitor, level );
        // At level 5 or above only the data's length is reported, never the bytes themselves.
        if ( level >= 5 )
        {
            visitor.visit( "length", data.length );
        }
    }

    public static IgnoreMessage read( SshBuffer buffer )
    {
    	return new IgnoreMessage( buffer.getString() );
    }
}
