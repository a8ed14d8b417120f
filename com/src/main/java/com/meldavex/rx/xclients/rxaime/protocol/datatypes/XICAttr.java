/*
 * Immutable description of one input-context attribute, giving its ID, XimType and name;
 * QuarkTable.load turns it into a Quark, and debug prints the ID with the quoted name and the
 * type.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class XICAttr
{
    public final int attributeId;
    public final XimType type;
    public final String name;

    public XICAttr(int attributeId, XimType type, String name)
    {
        this.attributeId = attributeId;
        this.type = type;
        this.name = name;
    }

    public void debug(ProtocolDebugBuilder builder)
    {
        builder.description("attributeID " + attributeId,
                            '"' + name + "\" (" + type.name() + ')');
    }
}
