/*
 * Carries a SHAPE query-extents request for one window. It reports itself as a query, turns into a
 * ShapeQueryExtentsRequest for a client, and bases equality and hashing on the inherited fields
 * plus the window id.
 */
package com.meldavex.rx.xserver.clientconnector.request.shape;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.request.ShapeQueryExtentsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawShapeQueryExtentsRequest extends RawExtensionRequest<ShapeOpCode> {
    /**
     * Declared NotNull, so equals, hashCode and tracing use it without null checks; a null passed
     * to the constructor would throw in those methods.
     */
    @NotNull
    public final RawWINDOW windowId;
    public RawShapeQueryExtentsRequest(int clientId, long sequence, @NotNull RawWINDOW windowId) {
        super(clientId, OpCode.SHAPE, ShapeOpCode.SHAPEQueryExtents, sequence);
        this.windowId=windowId;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawShapeQueryExtentsRequest that = (RawShapeQueryExtentsRequest) o;

        // After the getClass check the cast cannot fail, so only the window id is left to compare.
        return windowId.equals(that.windowId);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: a base hash of 1 and a window hashing to 5 give 31 + 5 = 36.
        result = 31 * result + windowId.hashCode();
        return result;
    }

    @Override
    @NotNull
    public ShapeQueryExtentsRequest createRealRequest(Client client) {
        return new ShapeQueryExtentsRequest(client, this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        windowId.debugString(protocolDebugBuilder);
    }
}
