/*
 * Carries a SHAPE input-selected request whose only payload is a window id. It reports itself as a
 * query and builds a ShapeInputSelectedRequest for a given client. Equality and hashing rest on
 * the inherited fields plus that window.
 */
package com.meldavex.rx.xserver.clientconnector.request.shape;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.request.ShapeInputSelectedRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawShapeInputSelectedRequest extends RawExtensionRequest<ShapeOpCode> {
    public final RawWINDOW windowId;
    public RawShapeInputSelectedRequest(int clientId, long sequence, RawWINDOW windowId) {
        super(clientId, OpCode.SHAPE, ShapeOpCode.SHAPEInputSelected, sequence);
        this.windowId=windowId;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawShapeInputSelectedRequest that = (RawShapeInputSelectedRequest) o;

        // Null-safe: two requests with null window ids are equal when their inherited fields
        // match.
        return windowId != null ? windowId.equals(that.windowId) : that.windowId == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Example: a base hash of 1 and a null window give 31*1 + 0 = 31.
        result = 31 * result + (windowId != null ? windowId.hashCode() : 0);
        return result;
    }

    @Override
    @NotNull
    public ShapeInputSelectedRequest createRealRequest(Client client) {
        return new ShapeInputSelectedRequest(client,this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Dereferences windowId directly, so a null id fails here even though equals and hashCode
        // accept it.
        windowId.debugString(protocolDebugBuilder);
    }
}
