/*
 * Fallback attribute that keeps its value as a byte array of the length the caller gives, without
 * interpreting it. debug prints it as an array, write puts it back byte for byte, and size is
 * simply the array length.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class UnknownAttribute extends Attribute
{
    private final byte[] value;

    public UnknownAttribute(String name, int attributeID, byte[] value)
    {
        super(name, attributeID);
        this.value = value;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder)
    {
        builder.array(name, value);
    }

    public static UnknownAttribute read(XByteBuffer buf,
                                               int length,
                                               int attributeID,
                                               String name)
    {
        final byte value[] = new byte[length];
        buf.get(value);

        return new UnknownAttribute(name, attributeID, value);
    }

    @Override
    public int size()
    {
        return value.length;
    }

    @Override
    public void write(XByteBuffer buf)
    {
        buf.put(value);
    }

    @Override
    public String toString()
    {
        // The bytes are decoded with the default charset, so binary values may print as unreadable
        // characters.
        return super.toString() + " = " + new String(value);
    }
}
