/*
 * Holds the font service open-connection request. Its annotations give each field's wire type: a
 * CARD8 byte order, a CARD8 authorization count, CARD16 major and minor versions, a CARD16 length
 * of the authorization data in 4-byte units, and then the authorization entries. The constructor
 * fixes the versions at 2.0. Equality compares every instance field, checking the entry arrays
 * element by element.
 */
package com.meldavex.rx.fsprotocol.raw;

import com.meldavex.rx.fsprotocol.raw.datatypes.RawAUTH;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * FS protocol API. The connection setup a font service client sends first: byte order, the
 * protocol version it speaks (2.0) and its authorizations.
 */
public final class RawOpenConnectionRequest
{
    public static final int MAJOR_VERSION = 2;
    public static final int MINOR_VERSION = 0;

    /**
     * authDataQuads is taken as passed, not derived from authData.
     */
    public RawOpenConnectionRequest(
            int byteOrder,
            int authDataQuads,
            RawAUTH[] authData
    )
    {
        this.byteOrder = byteOrder;
        this.majorVersion = MAJOR_VERSION;
        this.minorVersion = MINOR_VERSION;
        this.authDataQuads = authDataQuads;
        this.authData = authData;
    }

    /**
     * 0x42 ('B') for most significant byte first, 0x6c ('l') for least significant byte first.
     */
    @CARD8
    public final int byteOrder;

    /**
     * This field stores no count of its own. Its annotation names authData's length as the source,
     * and the authData annotation in turn refers back to this field for the count.
     */
    @TRANSIENT("that.authData.length")
    @CARD8
    private final static int nAuthData = 0;

    @CARD16
    public final int majorVersion;

    @CARD16
    public final int minorVersion;

    /**
     * The constructor does not check this against authData. By the layout RawAUTH describes, one
     * entry with a 4-byte name and 8-byte data takes 2+2+4+8 = 16 bytes, which is 4 quads.
     */
    @CARD16
    public final int authDataQuads;

    @OBJECT_ARRAY("that.nAuthData")
    public final RawAUTH[] authData;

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
        final RawOpenConnectionRequest that = (RawOpenConnectionRequest) obj;
        // Versions always match between instances, since the constructor sets them from the
        // constants; the comparison matters only for the other fields.
        return byteOrder == that.byteOrder &&
               majorVersion == that.majorVersion &&
               minorVersion == that.minorVersion &&
               authDataQuads == that.authDataQuads &&
               Arrays.equals(authData, that.authData);
    }

    @Override
    public int hashCode()
    {
        int result = byteOrder;
        result = 31 * result + majorVersion;
        result = 31 * result + minorVersion;
        result = 31 * result + authDataQuads;
        // authData may be null, and equals treats two null arrays as equal, so both contribute 0
        // here.
        result = 31 * result + (authData != null ? Arrays.hashCode(authData) : 0);
        return result;
    }
}
