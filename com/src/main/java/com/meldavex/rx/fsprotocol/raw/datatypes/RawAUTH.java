/*
 * Holds one authorization entry as a name string and a data string. The two CARD16 lengths are not
 * stored: their annotations take them from the strings' lengths, and each STRING8 field takes its
 * size from the matching length. Equality and hashing use both strings, with null equal only to
 * null.
 */
package com.meldavex.rx.fsprotocol.raw.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;

import org.jetbrains.annotations.Nullable;

/**
 * Authorization entry of the connection setup: both lengths come first, then the name and the
 * data, each padded to 4 bytes.
 */
@DataTypeProtocol
public final class RawAUTH
{
    public RawAUTH(
            String name,
            String data
        )
    {
        this.name = name;
        this.data = data;
    }

    /**
     * length() counts chars, so a 5-char name gives nameLength 5, and with padding to 4 bytes it
     * fills 8 bytes.
     */
    @TRANSIENT("that.name.length()")
    @CARD16
    private final static int nameLength = 0;

    @TRANSIENT("that.data.length()")
    @CARD16
    private final static int dataLength = 0;

    @STRING8("that.nameLength")
    public final String name;

    /**
     * Its size comes from dataLength, which the annotation above derives from this same string.
     */
    @STRING8("that.dataLength")
    public final String data;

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
        final RawAUTH that = (RawAUTH) obj;
        // Both strings are compared, so entries with the same name but different data are unequal.
        return (name != null ? name.equals(that.name) : that.name == null) &&
               (data != null ? data.equals(that.data) : that.data == null);
    }

    @Override
    public int hashCode()
    {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
