/*
 * Pairs an attribute ID with the decoded attribute value in an input-context attribute list. read
 * lets AttributeFactory decode one attribute with the quark table and takes the ID from the
 * decoded attribute, so both fields agree for anything read. size and toString defer to the
 * wrapped attribute.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class XICATTRIBUTE
{
    public final int attributeID;
    public final IAttribute attribute;

    public XICATTRIBUTE(int attributeID, IAttribute attribute)
    {
        this.attributeID = attributeID;
        this.attribute = attribute;
    }

    public void debug(ProtocolDebugBuilder builder)
    {
        builder.description("attribute " + attributeID, attribute.getName());
        attribute.debug(builder);
    }

    public static XICATTRIBUTE read(XByteBuffer buf, IQuarkTable qt)
    {
        final IAttribute attr = AttributeFactory.read(buf, qt);
        return new XICATTRIBUTE(attr.getAttributeId(), attr);
    }

    public int size()
    {
        return attribute.size();
    }

    @Override
    public String toString()
    {
        return attribute.toString();
    }
}
