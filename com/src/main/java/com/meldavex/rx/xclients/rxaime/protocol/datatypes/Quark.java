/*
 * Immutable record pairing a numeric quark ID with a property name and an XimType; toString
 * renders it as, for example, ID=5: name(TYPE).
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

import java.io.Serializable;

public class Quark implements Serializable
{
    public final int quarkID;
    public final String property;
    public final XimType type;

    public Quark(int quarkID, String property, XimType type)
    {
        this.quarkID = quarkID;
        this.property = property;
        this.type = type;
    }

    @Override
    public String toString()
    {
        return "ID=" + quarkID + ": " + property + "(" + type.name() + ")";
    }
}
