/*
 * Holds a list of XIC attribute values read with a quark table, and measures, writes and prints
 * them. read hands each entry to XICATTRIBUTE.read. size and write hand each value to
 * AttributeFactory, so the byte count and the bytes written come from the same factory.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A list of XICATTRIBUTE values, each on the wire as CARD16 ID, CARD16 length, value and padding.
 */
public class LISTofXICATTRIBUTE implements Iterable<XICATTRIBUTE>
{
    private final List<XICATTRIBUTE> attributes;

    /**
     * The given list is kept as it is, so later changes to it show in this object.
     */
    public LISTofXICATTRIBUTE(List<XICATTRIBUTE> attributes)
    {
        this.attributes = attributes;
    }

    @Override
    public Iterator<XICATTRIBUTE> iterator()
    {
        return attributes.iterator();
    }

    /**
     * Reads attributes until byteLength bytes are used up.
     */
    public static LISTofXICATTRIBUTE read(XByteBuffer buf, int byteLength, IQuarkTable qt)
    {
        final List<XICATTRIBUTE> list = new LinkedList<XICATTRIBUTE>();
        final int end = buf.position() + byteLength;
        // The loop runs until the position reaches byteLength bytes past where it started, so a
        // byteLength of 0 reads nothing.
        while (buf.position() < end)
        {
            list.add(XICATTRIBUTE.read(buf, qt));
        }
        return new LISTofXICATTRIBUTE(list);
    }

    /**
     * @return the byte length of the list as write produces it
     */
    public int size()
    {
        int size = 0;
        for (XICATTRIBUTE attr : attributes)
        {
            size += AttributeFactory.size(attr.attribute);
        }
        return size;
    }

    public void write(XByteBuffer buf)
    {
        for (XICATTRIBUTE attr : attributes)
        {
            // The ID is taken from the XICATTRIBUTE, while the encoding of the value is left to
            // AttributeFactory.
            AttributeFactory.write(buf, attr.attributeID, attr.attribute);
        }
    }

    public void debug(ProtocolDebugBuilder builder)
    {
        builder.decimal("number of attributes", attributes.size());
        for (XICATTRIBUTE attr : attributes)
        {
            attr.debug(builder);
        }
    }

    @Override
    public String toString()
    {
        return attributes.toString();
    }
}
