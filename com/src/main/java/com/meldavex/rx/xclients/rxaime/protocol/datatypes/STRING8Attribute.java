/*
 * Attribute holding a text value. read takes raw bytes of a length the caller gives and turns them
 * into a String with the platform default charset. write emits the same default-charset bytes and
 * size counts them; no length prefix or padding is added here.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class STRING8Attribute extends Attribute
{
    public final String value;

    public STRING8Attribute(String name, int attributeID, String value)
    {
        super(name, attributeID);
        this.value = value;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder)
    {
        builder.description(name, value);
    }

    public static STRING8Attribute read(XByteBuffer buf,
                                               int length,
                                               int attributeID,
                                               String name)
    {
        byte value[] = new byte[length];
        buf.get(value);

        // The charset is the JVM default, so read and write agree only when both run under the
        // same default charset.
        return new STRING8Attribute(name, attributeID, new String(value));
    }

    @Override
    public int size()
    {
        return value.getBytes().length;
    }

    @Override
    public void write(XByteBuffer buf)
    {
        buf.put(value.getBytes());
    }

    @Override
    public String toString()
    {
        return super.toString() + " = \"" + value + '"';
    }
}
