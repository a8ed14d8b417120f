/*
 * Holds an SSH debug message: a display flag plus a message text and a language tag, both kept as
 * raw bytes. write appends the three fields after what Message.write emits, read takes them back
 * in the same order, and getPayloadSize must count exactly these fields.
 */
package com.meldavex.ssh.message;

import com.meldavex.security.util.SshBuffer;

public class DebugMessage extends Message
{
    private boolean alwaysDisplay;
    private byte[] message;
    private byte[] language;

    public DebugMessage( boolean alwaysDisplay,
                         byte[] message,
                         byte[] language )
    {
        super( SSH_MSG_DEBUG );

        this.alwaysDisplay = alwaysDisplay;
        this.message = message;
        this.language = language;
    }

    public boolean isAlwaysDisplay()
    {
        return alwaysDisplay;
    }

    public byte[] getMessage()
    {
        return message;
    }

    public byte[] getLanguage()
    {
        return language;
    }

    public int getPayloadSize()
    {
        // One byte for the flag, plus the encoded size of each of the two strings.
        return super.getPayloadSize() + 1 + SshBuffer.getStringSize(message) + SshBuffer.getStringSize(language);
    }

    public void write( SshBuffer buffer )
    {
        super.write( buffer );
        // write always emits 1 or 0, while read takes any non-zero byte as true.
        buffer.putByte( alwaysDisplay ? (byte)1 : (byte)0 );
        buffer.putString( message );
        buffer.putString( language );
    }

    protected void visitFields( FieldVisitor visitor, int level )
    {
        super.visitFields( visitor, level );
        // Fields are reported only at level 5 or above, so DebugDescriptionBuilder, which visits
        // at level 4, shows none of them.
        if ( level >= 5 )
        {
            visitor.visit( "always-display", alwaysDisplay );
            visitor.visit( "message", convertToString(message) );
            visitor.visit( "language", convertToString(language) );
        }
    }

    public static DebugMessage read( SshBuffer buffer )
    {
        // Java evaluates arguments left to right, so the flag byte, the message and then the
        // language are consumed in the order write produced them.
        return new DebugMessage(
            buffer.getByte() != 0,
            buffer.getString(),
            buffer.getString()
            );
    }
}
