/*
 * Holds one client's decoded request to copy one colormap into another: the two colormap ids, mid
 * and srcC, plus the client index and sequence number kept by RawRequest. createRealRequest hands
 * this object and a Client to the server-side CopyColormapAndFreeRequest. traceRequestData writes
 * both ids to a debug builder. equals and hashCode cover the superclass state and both ids.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.CopyColormapAndFreeRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("WeakerAccess")
public class RawCopyColormapAndFreeRequest extends RawRequest {

    @NotNull public final RawCOLORMAP mid;
    @NotNull public final RawCOLORMAP srcC;

    public RawCopyColormapAndFreeRequest(int clientIndex, long sequenceNumber, @NotNull RawCOLORMAP mid,
            @NotNull RawCOLORMAP srcC) {
        super( clientIndex, sequenceNumber, OpCode.COPY_COLORMAP_AND_FREE );

        this.mid = mid;
        this.srcC = srcC;
    }

    @NotNull
    @Override
    public CopyColormapAndFreeRequest createRealRequest(Client client) {
        return new CopyColormapAndFreeRequest( client, this );
    }

    @Override
    public void traceRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        // No label argument is passed for either id.
        mid.debugString( protocolDebugBuilder );
        srcC.debugString( protocolDebugBuilder );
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

        RawCopyColormapAndFreeRequest that = (RawCopyColormapAndFreeRequest)o;

        // Both ids are marked not-null, so equals is called on them without a null check.
        return mid.equals( that.mid )
                && srcC.equals( that.srcC );
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Fields are mixed in the same order each time, so two requests that are equal produce the
        // same hash.
        result = 31 * result + mid.hashCode();
        result = 31 * result + srcC.hashCode();
        return result;
    }

    @Override
    public int getCreatingResourceID() {
        // Only mid is reported as the resource this request creates; srcC is just read.
        return mid.xid;
    }
}
