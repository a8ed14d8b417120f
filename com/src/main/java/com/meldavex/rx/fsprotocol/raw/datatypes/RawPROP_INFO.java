/*
 * Property block for font info: an array of RawPROP_OFFSET entries followed by raw bytes. The two
 * counts ahead of them are CARD32 statics whose @TRANSIENT expressions take offsets.length and
 * bytes.length, and the array annotations read those counts back to size each array. Equality and
 * hashing go by the contents of both arrays.
 */
package com.meldavex.rx.fsprotocol.raw.datatypes;

import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DataTypeProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

@DataTypeProtocol
public final class RawPROP_INFO
{

    public RawPROP_INFO(
            RawPROP_OFFSET[] offsets, byte[] bytes)
    {
        this.offsets = offsets;
        this.bytes = bytes;
    }

    @CARD32
    @TRANSIENT("that.offsets.length")
    private final static int nOffsets = 0;

    @CARD32
    @TRANSIENT("that.bytes.length")
    private final static int nBytes = 0;

    @OBJECT_ARRAY("that.nOffsets")
    public final RawPROP_OFFSET[] offsets;

    /**
     * Sized by nBytes directly rather than in four-byte units, so any length round-trips; 5 bytes
     * gives nBytes = 5.
     */
    @BYTE_ARRAY(value = "that.nBytes", pad = false)
    public final byte[] bytes;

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
        final RawPROP_INFO that = (RawPROP_INFO) obj;
        // Compares both arrays element by element; two null arrays count as equal.
        return Arrays.equals(bytes, that.bytes) && Arrays.equals(offsets, that.offsets);
    }

    @Override
    public int hashCode()
    {
        int result = offsets != null ? Arrays.hashCode(offsets) : 0;
        result = 31 * result + (bytes != null ? Arrays.hashCode(bytes) : 0);
        return result;
    }
}
