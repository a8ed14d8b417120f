/*
 * Stores the name and ID given by a subclass and returns them through the IAttribute getters;
 * toString shows them as name(ID), which subclasses extend.
 */
package com.meldavex.rx.xclients.rxaime.protocol.datatypes;

/**
 * Base of the attribute values: holds the quark's name and attribute ID.
 */
public abstract class Attribute implements IAttribute
{
    protected final String name;
    protected final int attributeID;

    protected Attribute(String name, int attributeID)
    {
        this.name = name;
        this.attributeID = attributeID;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public int getAttributeId()
    {
        return attributeID;
    }

    @Override
    public String toString()
    {
        // For name foo and ID 3 this gives foo(3).
        return name + '(' + attributeID + ')';
    }
}
