/*
 * Wraps a single integer keysym value as a required XML attribute, and bases equality, hashing and
 * ordering on that value alone.
 */
package com.meldavex.rx.identifiable.definition;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.jetbrains.annotations.NotNull;

@XmlType(name = "x-keysym")
public class XKeySymElement implements Serializable, Comparable<XKeySymElement>
{
    /**
     * The no-argument constructor lets JAXB create the object before it reads the attribute; until
     * then the value is 0.
     */
    public XKeySymElement () {}

    public XKeySymElement(final int keySymValue)
    {
        keysymValue = keySymValue;
    }


    @XmlAttribute(name = "keysym-value", required = true)
    private int keysymValue;

    public int getKeysymValue()
    {
        return keysymValue;
    }

    public void setKeysymValue(final int keysymValue)
    {
        this.keysymValue = keysymValue;
    }

    @Override public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final XKeySymElement that = (XKeySymElement) o;

        return keysymValue == that.keysymValue;

    }

    @Override public int hashCode()
    {
        // The value itself serves as the hash, which agrees with equals.
        return keysymValue;
    }

    @Override public int compareTo(@NotNull final XKeySymElement o)
    {
        // Orders by signed int value using comparisons rather than subtraction, so values far
        // apart, such as Integer.MIN_VALUE and 1, cannot overflow; the result matches
        // Integer.compare.
        return keysymValue < o.keysymValue ? -1 : keysymValue == o.keysymValue ? 0 : 1;
    }
}
