/*
 * Wraps a whole attribute list as a single attribute value, so one list can sit inside another.
 * read hands decoding of the given byte length to LISTofXICATTRIBUTE together with the quark
 * table. debug and write both pass straight through to that inner list, and debug brackets its
 * output with begin and end markers that carry the attribute name.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class NestedListAttribute extends Attribute
{
    public final LISTofXICATTRIBUTE attributeList;

    public NestedListAttribute(String name, int attributeID, LISTofXICATTRIBUTE attributeList)
    {
        super(name, attributeID);
        this.attributeList = attributeList;
    }

    @Override
    public void debug(ProtocolDebugBuilder builder)
    {
        builder.description("begin nested list", name);
        attributeList.debug(builder);
        builder.description("end nested list", name);
    }

    public static NestedListAttribute read(XByteBuffer buf,
                                                  int attributeID,
                                                  String property,
                                                  IQuarkTable qt,
                                                  int length)
    {
        // The length bounds how much of the buffer the inner list consumes, and the quark table is
        // passed on for the nested entries.
        final LISTofXICATTRIBUTE result = LISTofXICATTRIBUTE.read(buf, length, qt);
        return new NestedListAttribute(property, attributeID, result);
    }

    @Override
    public int size()
    {
        throw new RuntimeException("nested lists are not implemented");
    }

    @Override
    public void write(XByteBuffer buf)
    {
        attributeList.write(buf);
    }

    @Override
    public String toString()
    {
        return super.toString() + " = " +  attributeList.toString();
    }
}
