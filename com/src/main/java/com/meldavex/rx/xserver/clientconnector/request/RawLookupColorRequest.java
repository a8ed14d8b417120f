/*
 * Holds a decoded LookupColor request made of a colormap ID and a color name. createRealRequest
 * turns it, with a Client, into a LookupColorRequest, and isQuery reports true. Tracing asks each
 * field to describe itself. Equality and hashing combine both fields after the RawRequest header.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLOR_NAME;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.LookupColorRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawLookupColorRequest extends RawRequest {
    @NotNull public final RawCOLORMAP cmapID;
    @NotNull public final RawCOLOR_NAME colorname;

    public RawLookupColorRequest(final int clientIndex, final long seqNum, @NotNull final RawCOLORMAP cmapID, @NotNull final RawCOLOR_NAME colorname) {
        super(clientIndex, seqNum, OpCode.LOOKUP_COLOR);

        this.cmapID = cmapID;
        this.colorname = colorname;
    }

    @Override
    @NotNull
    public LookupColorRequest createRealRequest(final Client client) {
        return new LookupColorRequest(client, this);
    }

    @Override
    public void traceRequestData(final ProtocolDebugBuilder protocolDebugBuilder) {
        // No labels are passed here, unlike the window requests, so each datatype picks its own
        // trace label. The colormap is written before the name.
        cmapID.debugString(protocolDebugBuilder);
        colorname.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        @SuppressWarnings("ConstantConditions") final RawLookupColorRequest that = (RawLookupColorRequest) o;

        if (!cmapID.equals(that.cmapID)) return false;
        // Both fields must match; the colormap is checked first, so a differing colormap skips the
        // name comparison.
        if (!colorname.equals(that.colorname)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + cmapID.hashCode();
        // The order of fields affects the value: with super hash s, colormap hash 3 and name hash
        // 4, the result is 31*(31*s+3)+4, which differs from the reverse order.
        result = 31 * result + colorname.hashCode();
        return result;
    }
}
