/*
 * Carries a SHAPE get-rectangles request: a window id and a shape kind. It reports itself as a
 * query and converts into a ShapeGetRectanglesRequest bound to a client. It compares and hashes by
 * the inherited fields plus window and kind, and it traces the window first, then the kind.
 */
package com.meldavex.rx.xserver.clientconnector.request.shape;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.request.ShapeGetRectanglesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
public class RawShapeGetRectanglesRequest extends RawExtensionRequest<ShapeOpCode> {
    public final RawWINDOW windowId;
    @CARD8
    public final int kind;
    /**
     * Static, so it is excluded from equals and hashCode; the PAD8(3) annotation follows kind in
     * field order.
     */
    @PAD8(3)
    private final static int pad1=0;
    /**
     * The window arrives as rawWindowId and is stored unchanged in windowId.
     */
    public RawShapeGetRectanglesRequest(int clientId, long sequence, RawWINDOW rawWindowId, int kind) {
        super(clientId, OpCode.SHAPE, ShapeOpCode.SHAPEGetRectangles, sequence);
        this.windowId=rawWindowId;
        this.kind=kind;
    }

    @Override
    @NotNull
    public ShapeGetRectanglesRequest createRealRequest(Client client) {
        return new ShapeGetRectanglesRequest(client,this);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // The window id is traced without a label and must be non-null here, even though equals
        // and hashCode accept a null one.
        windowId.debugString(protocolDebugBuilder);
        protocolDebugBuilder.enumeration("kind", kind, ShapeKind.class);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawShapeGetRectanglesRequest that = (RawShapeGetRectanglesRequest) o;

        return kind == that.kind && (windowId != null ? windowId.equals(that.windowId) : that.windowId == null);
    }

    @Override
    public int hashCode() {
        // Example: with base hash h, a null window and kind 1, the result is 31*(31*h + 0) + 1 =
        // 961h + 1.
        int result = super.hashCode();
        result = 31 * result + (windowId != null ? windowId.hashCode() : 0);
        result = 31 * result + kind;
        return result;
    }
}
