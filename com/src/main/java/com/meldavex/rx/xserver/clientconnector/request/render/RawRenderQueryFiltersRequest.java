/*
 * Holds a RENDER QueryFilters request as decoded, naming one drawable. The constructor sets the
 * RENDER major and QueryFilters minor opcodes, and createRealRequest builds the server-side
 * request for a Client. isQuery returns true, so callers of isQuery see this request as a query;
 * the create and free requests do not override it. equals and hashCode add the drawable to the
 * base class checks.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.request.RenderQueryFiltersRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderQueryFilters request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderQueryFiltersRequest extends RawExtensionRequest<RenderOpCode> {

    /**
     * Drawable named by the request; it is the core RawDRAWABLE type, not one from the render
     * datatypes package.
     */
    @NotNull public final RawDRAWABLE drawable;

    public RawRenderQueryFiltersRequest(int clientIndex, long sequenceNumber, @NotNull RawDRAWABLE drawable) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.QueryFilters, sequenceNumber);

        this.drawable = drawable;
    }

    @NotNull
    @Override
    public RenderQueryFiltersRequest createRealRequest(Client client) {
        return new RenderQueryFiltersRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        drawable.debugString(t, "drawable");
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawRenderQueryFiltersRequest that = (RawRenderQueryFiltersRequest) o;

        // Past the base class check, only the drawable tells two such requests apart.
        return drawable.equals(that.drawable);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A base hash of 3 and a drawable hash of 2 give 31*3+2 = 95.
        result = 31 * result + drawable.hashCode();
        return result;
    }
}
