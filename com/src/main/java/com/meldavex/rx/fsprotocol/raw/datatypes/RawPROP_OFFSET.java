/*
 * Holds one font property entry as two offset records and a type code. The annotations mark the
 * type as one byte followed by three pad bytes. The static pad field carries no state. Equality
 * and hashing cover the name, value and type, with a null offset equal only to null.
 */
package com.meldavex.rx.fsprotocol.raw.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;

import org.jetbrains.annotations.Nullable;

/**
 * One font property: where its name and its value lie in the property bytes, and the value's type
 * (0 string, 1 unsigned, 2 signed), followed by 3 pad bytes; 20 bytes in all.
 */
@DataTypeProtocol
public final class RawPROP_OFFSET
{
    public RawPROP_OFFSET(
            RawOFFSET32 name, RawOFFSET32 value, int type)
    {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public final RawOFFSET32 name;

    public final RawOFFSET32 value;

    @CARD8
    public final int type;

    /**
     * Static, so it takes no part in equals or hashCode. The 20-byte total leaves 8 bytes for each
     * offset record: 8+8+1+3 = 20.
     */
    @PAD8(3)
    private final static int pad = 0;

    @Override
    public boolean equals(@Nullable Object obj)
    {
        if(this == obj)
        {
            return true;
        }
        if(obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        final RawPROP_OFFSET that = (RawPROP_OFFSET) obj;
        // type is compared first, since it is the cheapest check, and both offset records must
        // also be equal.
        return type == that.type &&
               (name != null ? name.equals(that.name) : that.name == null) &&
               (value != null ? value.equals(that.value) : that.value == null);
    }

    @Override
    public int hashCode()
    {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (value != null ? value.hashCode() : 0);
        result = 31 * result + type;
        return result;
    }
}
