/*
 * Pairs an attribute ID with the decoded value in an input-method attribute list. read uses
 * AttributeFactory with the quark table and copies the ID from the decoded attribute, and size
 * defers to that attribute.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class XIMATTRIBUTE
{
    public final int attributeID;
    public final IAttribute attribute;

    public XIMATTRIBUTE(int attributeID, IAttribute attribute)
    {
        this.attributeID = attributeID;
        this.attribute = attribute;
    }

    public void debug(ProtocolDebugBuilder builder)
    {
        // The ID and name are printed first, then the attribute prints its own value under that
        // heading.
        builder.description("attribute " + attributeID, attribute.getName());
        attribute.debug(builder);
    }

    public static XIMATTRIBUTE read(XByteBuffer buf, IQuarkTable qt)
    {
        final IAttribute attr = AttributeFactory.read(buf, qt);
        return new XIMATTRIBUTE(attr.getAttributeId(), attr);
    }

    public void write(XByteBuffer buf)
    {
        // Todo: implement
        throw new RuntimeException("NYI");
    }

    public int size()
    {
        return attribute.size();
    }
}
