/*
 * Immutable value holding the reply to opening a font-server connection, with each field tagged by
 * a wire-type annotation. Counts and lengths that sit before variable-length data are static int
 * fields whose @TRANSIENT expression derives them from the data, so only the arrays and the vendor
 * string are passed in. Fields from remainingRequestQuads to vendor carry @IF("that.status == 0")
 * and apply only to a status of 0. equals and hashCode cover every instance field and compare
 * arrays by content.
 */
package com.meldavex.rx.fsprotocol.raw;

import com.meldavex.rx.fsprotocol.raw.datatypes.RawALTERNATE_SERVER;
import com.meldavex.rx.xserver.clientconnector.annotations.BYTE_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.STRING8;
import com.meldavex.rx.xserver.clientconnector.annotations.TRANSIENT;

import java.util.Arrays;

import org.jetbrains.annotations.Nullable;

/**
 * FS protocol API.
 */
public final class RawOpenConnectionResponse
{
    /**
     * Stores each argument unchanged; the arrays are kept by reference, so altering them later
     * also changes what equals and hashCode see.
     */
    public RawOpenConnectionResponse(
            int status,
            int majorVersion,
            int minorVersion,
            int authorizationIndex,
            int alternateServersHintQuads,
            RawALTERNATE_SERVER[] alternateServersHint,
            byte[] authorizationData,
            int remainingRequestQuads,
            int maxRequestLength,
            int releaseNumber,
            String vendor
    )
    {
        this.status = status;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.authorizationIndex = authorizationIndex;
        this.alternateServersHintQuads = alternateServersHintQuads;
        this.alternateServersHint = alternateServersHint;
        this.authorizationData = authorizationData;
        this.remainingRequestQuads = remainingRequestQuads;
        this.maxRequestLength = maxRequestLength;
        this.releaseNumber = releaseNumber;
        this.vendor = vendor;
    }

    @CARD16
    @ENUM(ProtocolStatus.class)
    public final int status;

    @CARD16
    public final int majorVersion;

    @CARD16
    public final int minorVersion;

    @TRANSIENT("that.alternateServersHint.length")
    @CARD8
    private final static int nAlternateServersHint = 0;

    @CARD8
    public final int authorizationIndex;

    /**
     * Taken from the caller and compared as given; no expression ties it to alternateServersHint.
     */
    @CARD16
    public final int alternateServersHintQuads;

    @TRANSIENT("that.authorizationData.length >> 2")
    @CARD16
    private final static int authorizationDataQuads = 0;

    @OBJECT_ARRAY("that.nAlternateServersHint")
    public final RawALTERNATE_SERVER[] alternateServersHint;

    @BYTE_ARRAY("that.authorizationDataQuads << 2")
    public final byte[] authorizationData;

    @IF("that.status == 0")
    @CARD32
    public final int remainingRequestQuads;

    @IF("that.status == 0")
    @CARD16
    public final int maxRequestLength;

    @IF("that.status == 0")
    @TRANSIENT("that.vendor.length()")
    @CARD16
    private final static int vendorLength = 0;

    @IF("that.status == 0")
    @CARD32
    public final int releaseNumber;

    @IF("that.status == 0")
    @STRING8("that.vendorLength")
    public final String vendor;

    /**
     * Equal when every instance field matches; arrays go through Arrays.equals, so hint entries
     * are compared with RawALTERNATE_SERVER.equals, and a null vendor matches only a null vendor.
     */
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
        final RawOpenConnectionResponse that = (RawOpenConnectionResponse) obj;
        return alternateServersHintQuads == that.alternateServersHintQuads &&
               authorizationIndex == that.authorizationIndex &&
               majorVersion == that.majorVersion &&
               maxRequestLength == that.maxRequestLength &&
               minorVersion == that.minorVersion &&
               releaseNumber == that.releaseNumber &&
               remainingRequestQuads == that.remainingRequestQuads &&
               status == that.status &&
               Arrays.equals(alternateServersHint, that.alternateServersHint) &&
               Arrays.equals(authorizationData, that.authorizationData) &&
               (vendor != null ? vendor.equals(that.vendor) : that.vendor == null);
    }

    /**
     * Folds the same fields as equals with multiplier 31, using 0 for null references, so equal
     * objects hash alike.
     */
    @Override
    public int hashCode()
    {
        int result = status;
        result = 31 * result + majorVersion;
        result = 31 * result + minorVersion;
        result = 31 * result + authorizationIndex;
        result = 31 * result + alternateServersHintQuads;
        result = 31 * result + (alternateServersHint != null ? Arrays.hashCode(alternateServersHint) : 0);
        result = 31 * result + (authorizationData != null ? Arrays.hashCode(authorizationData) : 0);
        result = 31 * result + remainingRequestQuads;
        result = 31 * result + maxRequestLength;
        result = 31 * result + releaseNumber;
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        return result;
    }
}
