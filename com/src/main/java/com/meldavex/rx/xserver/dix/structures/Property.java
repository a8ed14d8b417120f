/*
 * Holds one property value as its name atom, type atom, unit format and a raw array of values,
 * with accessors for each field and a byte-size calculation. Serialization uses default field
 * writing. Equality and hashing cover name, type and format, while data is compared only by
 * whether it is present.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.awtboot.EqualsAndHashCodeDetectorPragma;
import com.meldavex.rx.xserver.dix.Atom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EqualsAndHashCodeDetectorPragma(skipEquals = true, skipHashCode = true)
public class Property implements Serializable
{
    @NotNull
    private Atom propertyName;
    @NotNull
    private Atom type; // What is the intended interpretation of the data?
    @NotNull
    private DataFormat format; // 8 bit, 16 bit, or 32 bit
    /**
     * Expected to be a primitive array whose element type matches format, since
     * PropertyReplyFormatter casts it to byte[], short[] or int[]; null stands for no value.
     */
    private Object data;       // Message data buffer

    public Property(@NotNull Atom propertyName, @NotNull Atom type, @NotNull DataFormat format, Object data)
    {
        this.propertyName = propertyName;
        this.type = type;
        this.format = format;
        this.data = data;
    }

    @NotNull
    public Atom getPropertyName()
    {
        return propertyName;
    }

    public void setPropertyName(@NotNull Atom propertyName)
    {
        this.propertyName = propertyName;
    }

    private void writeObject(ObjectOutputStream out)
        throws IOException
    {
        out.defaultWriteObject();
    }

    private void readObject(@NotNull ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
    }

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        Property property = (Property) obj;

        // Arrays are not compared element by element, so two properties with different non-null
        // data are equal; this agrees with hashCode, which leaves data out.
        return (format == property.format) && (data != null ? property.data != null : property.data == null)
           && (propertyName.equals(property.propertyName)) && (type.equals(property.type));

    }

    @Override
    public int hashCode()
    {
        int result = propertyName.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + format.hashCode();
        return result;
    }

    @NotNull
    public Atom getType()
    {
        return type;
    }

    public void setType(@NotNull Atom type)
    {
        this.type = type;
    }

    @NotNull
    public DataFormat getFormat()
    {
        return format;
    }

    public void setFormat(@NotNull DataFormat format)
    {
        this.format = format;
    }

    public int getSizeInBytes()
    {
        // Array.getLength throws IllegalArgumentException when data is not an array. The size is
        // element count times bytes per unit: a short[5] with a 16-bit format gives 5 * (16 >> 3)
        // = 10.
        int size = (this.data == null) ? 0 : Array.getLength(this.data);
        return size * (this.format.getSize() >> 3);
    }

    public Object getData()
    {
        return data;
    }

    public void setData(Object data)
    {
        this.data = data;
    }

    public boolean isMatchingType(@Nullable Atom givenType)
    {
        // Null accepts any type; otherwise the atoms must be the same object, not merely equal.
        return ((givenType == null) || (givenType == this.type));
    }
}
