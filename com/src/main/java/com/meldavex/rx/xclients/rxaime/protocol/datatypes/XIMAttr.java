/*
 * Immutable description of one input-method attribute, which QuarkTable.load turns into a Quark.
 * The two-argument constructor takes its ID from QuarkManager.getQuark, while the three-argument
 * constructor uses an ID supplied by the caller.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import com.meldavex.rx.xclients.rxaime.protocol.QuarkManager;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

public class XIMAttr
{
    public final int attributeId;
    public final XimType type;
    public final String name;

    public XIMAttr(XimType type, String name)
    {
        this.attributeId = QuarkManager.getQuark();
        this.type = type;
        this.name = name;
    }

    public XIMAttr(int attributeId, XimType type, String name)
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
