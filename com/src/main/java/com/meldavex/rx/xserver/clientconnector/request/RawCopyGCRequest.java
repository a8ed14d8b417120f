/*
 * Holds a decoded request to copy attributes from one graphics context to another: the source and
 * destination ids and a 32-bit valueList bitmask. createRealRequest passes this object and a
 * Client to the server-side CopyGCRequest. traceRequestData prints both ids and decodes valueList
 * as a set of GCChangeAttributes flags. Unlike the colormap request, equals and hashCode allow a
 * null src or dst.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;
import com.meldavex.rx.xserver.dix.request.CopyGCRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public class RawCopyGCRequest extends RawRequest {
    public final RawGCONTEXT src;
    public final RawGCONTEXT dst;

    /**
     * A CARD32 mask stored in a Java int, so a mask with the top bit set reads as negative; equals
     * and hashCode use the raw bits, so the sign has no effect.
     */
    @CARD32
    @AUTO_CACHE
    public final int valueList;

    public RawCopyGCRequest(int clientIndex, long sequenceNumber, RawGCONTEXT src, RawGCONTEXT dst, int valueList) {
        super( clientIndex, sequenceNumber, OpCode.COPY_GC );

        this.src = src;
        this.dst = dst;
        this.valueList = valueList;
    }

    @NotNull
    @Override
    public CopyGCRequest createRealRequest(Client client) {
        return new CopyGCRequest( client, this );
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        src.debugString( protocolDebugBuilder );
        dst.debugString( protocolDebugBuilder );
        // valueList is passed whole, and each set bit is shown as a GCChangeAttributes flag.
        protocolDebugBuilder.enumSet( "value-list", valueList, GCChangeAttributes.class );
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (! super.equals( o )) {
            return false;
        }

        RawCopyGCRequest that = (RawCopyGCRequest)o;

        if (valueList != that.valueList) {
            return false;
        }
        // Two null ids count as equal, while one null and one non-null id count as different.
        if (dst != null ? ! dst.equals( that.dst ) : that.dst != null) {
            return false;
        }
        return src != null ? src.equals( that.src ) : that.src == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null id adds 0, so equal objects still hash alike; for example, with a super hash of
        // 1, null src and dst, and valueList 4: 31, then 961, then 29791 + 4 = 29795.
        result = 31 * result + (src != null ? src.hashCode() : 0);
        result = 31 * result + (dst != null ? dst.hashCode() : 0);
        result = 31 * result + valueList;
        return result;
    }
}
