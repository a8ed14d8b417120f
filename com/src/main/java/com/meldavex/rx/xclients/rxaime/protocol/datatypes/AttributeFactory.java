/*
 * Turns attributes on the wire into IAttribute objects and back. read takes the ID and value
 * length, looks the ID up in the quark table, picks the reader for the quark's value type, and
 * then moves the buffer past the value and its padding. write and size use the attribute's own
 * size to produce the same layout.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;

/**
 * Reads one XIMATTRIBUTE / XICATTRIBUTE from the wire: CARD16 attribute ID, CARD16 value length n,
 * the value and pad(n). The quark table gives the attribute's name and value type; an ID it does
 * not know, or a type without its own class, is kept as raw bytes.
 */
public final class AttributeFactory
{
    private AttributeFactory()
    {
    }

    public static IAttribute read(XByteBuffer buf, IQuarkTable qt)
    {
        final int attributeID = buf.getCARD16();
        final int length = buf.getCARD16();
        // start marks the first value byte, so the end position can be set from it whatever each
        // reader consumed.
        final int start = buf.position();

        final Quark quark = qt.getQuark(attributeID);
        final IAttribute attr;
        if (quark == null || quark.type == null)
        {
            // A missing quark is named unknown; a quark with no type keeps its own property name.
            attr = UnknownAttribute.read(buf, length, attributeID, quark == null ? "unknown" : quark.property);
        }
        else
        {
            switch (quark.type)
            {
                case CARD32:
                    attr = CARD32Attribute.read(buf, attributeID, quark.property);
                    break;
                case STRING8:
                    attr = STRING8Attribute.read(buf, length, attributeID, quark.property);
                    break;
                case Window:
                    attr = WindowAttribute.read(buf, attributeID, quark.property);
                    break;
                case XIMStyles:
                    attr = XIMStylesAttribute.read(buf, attributeID, quark.property);
                    break;
                case XRectangle:
                    attr = XRectangleAttribute.read(buf, attributeID, quark.property);
                    break;
                case XPoint:
                    attr = XPointAttribute.read(buf, attributeID, quark.property);
                    break;
                case XFontSet:
                    attr = XFontSetAttribute.read(buf, attributeID, quark.property);
                    break;
                case NEST:
                    // A nested list reads further attributes with the same quark table and is
                    // given the value length.
                    attr = NestedListAttribute.read(buf, attributeID, quark.property, qt, length);
                    break;
                default:
                    attr = UnknownAttribute.read(buf, length, attributeID, quark.property);
                    break;
            }
        }

        // The value's own reader may stop short of n (e.g. a font set's padding), so the next
        // attribute is found from the length on the wire.
        buf.position(start + length + XByteBuffer.pad(length));
        return attr;
    }

    /**
     * Writes the attribute in the same layout read takes: ID, value length, value and padding.
     */
    public static void write(XByteBuffer buf, int attributeID, IAttribute attribute)
    {
        // The size is taken once and used for both the length field and the padding: a 5-byte
        // value writes 2 + 2 + 5 + 3 bytes.
        final int length = attribute.size();
        buf.putCARD16(attributeID);
        buf.putCARD16(length);
        attribute.write(buf);
        buf.putPAD8(XByteBuffer.pad(length));
    }

    /**
     * @return the number of bytes write produces
     */
    public static int size(IAttribute attribute)
    {
        final int length = attribute.size();
        // The 4 counts the ID and length fields: a 4-byte CARD32 value gives 4 + 4 + 0 = 8.
        return 4 + length + XByteBuffer.pad(length);
    }
}
