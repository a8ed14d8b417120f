/*
 * Reads, measures and writes the XICATTR list an input method reports, keeping the entries in wire
 * order. read consumes the CARD16 byte length and two unused bytes before the entries. write emits
 * only the entries and size returns only their byte count, so neither covers the header that read
 * expects.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The XIC attributes an input method supports. Each XICATTR is on the wire as CARD16 attribute
 * ID, CARD16 value type, CARD16 name length n, the name and pad(n + 2).
 */
public class LISTofXICATTR implements Iterable<XICAttr>
{
    private final List<XICAttr> attrList = new LinkedList<XICAttr>();

    public void addAttr(XICAttr attr)
    {
        attrList.add(attr);
    }

    @Override
    public Iterator<XICAttr> iterator()
    {
        return attrList.iterator();
    }

    /**
     * Reads the CARD16 byte length of the list, then attributes until that many bytes are used up.
     */
    public static LISTofXICATTR read(XByteBuffer buf)
    {
        final int byteLength = buf.getCARD16();
        // Two unused bytes follow the length.
        buf.skipPAD8(2);
        final LISTofXICATTR result = new LISTofXICATTR();
        // end is taken after the two unused bytes, so byteLength counts only the entries. With a
        // byteLength of 0, no attribute is read.
        final int end = buf.position() + byteLength;
        while (buf.position() < end)
        {
            final int attributeId = buf.getCARD16();
            final XimType type = XimType.lookup(buf.getCARD16());
            final int n = buf.getCARD16();
            final byte[] name = new byte[n];
            buf.get(name);
            // The padding is computed over the name plus its two-byte length field, the same sum
            // that size and write use.
            buf.skipPAD8(XByteBuffer.pad(n + 2));
            result.addAttr(new XICAttr(attributeId, type, new String(name)));
        }
        return result;
    }

    /**
     * @return the byte length of the list as write produces it, without the length field
     */
    public int size()
    {
        int size = 0;
        for (XICAttr attr : attrList)
        {
            // 6 is the three CARD16 fields. The rest is the name and its padding, laid out exactly
            // as write produces them.
            size += 6 + attr.name.length() + XByteBuffer.pad(attr.name.length() + 2);
        }
        return size;
    }

    public void write(XByteBuffer buf)
    {
        for (XICAttr attr : attrList)
        {
            buf.putCARD16(attr.attributeId);
            buf.putCARD16(attr.type.getValue());
            buf.putCARD16(attr.name.length());
            buf.put(attr.name.getBytes());
            buf.putPAD8(XByteBuffer.pad(attr.name.length() + 2));
        }
    }

    public void debug(ProtocolDebugBuilder builder)
    {
        builder.decimal("XIC attribute list size:", attrList.size());
        for (XICAttr attr : attrList)
        {
            attr.debug(builder);
        }
    }
}
