/*
 * Carries a SHAPE mask request: an operation, a shape kind, a target window, an x/y offset and a
 * pixmap id. The constructor fixes the opcode pair to SHAPE and SHAPEMask and stores the payload.
 * createRealRequest passes this record and the client to ShapeMaskRequest. equals and hashCode
 * cover the inherited fields and all six payload fields. Tracing writes the fields in declaration
 * order, decoding op and kind as enumerations.
 */
package com.meldavex.rx.xserver.clientconnector.request.shape;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;
import com.meldavex.rx.xserver.extensions.shape.request.ShapeMaskRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
public class RawShapeMaskRequest extends RawExtensionRequest<ShapeOpCode> {
    @CARD8
    public final int op;
    @CARD8
    public final int kind;
    /**
     * Static, so it is excluded from equals and hashCode; its PAD8(2) annotation sits between kind
     * and windowId in field order.
     */
    @PAD8(2)
    private final static int pad1=0;
    public final RawWINDOW windowId;
    @INT16
    public final int xoffset;
    @INT16
    public final int yoffset;
    public final RawPIXMAP pid;
    public RawShapeMaskRequest(int clientId, long sequence, int op ,int kind ,RawWINDOW windowId ,int xoffset ,int yoffset ,RawPIXMAP pid) {
        super(clientId, OpCode.SHAPE, ShapeOpCode.SHAPEMask, sequence);
        this.op=op;
        this.kind=kind;
        this.windowId=windowId;
        this.xoffset=xoffset;
        this.yoffset=yoffset;
        this.pid=pid;

    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawShapeMaskRequest that = (RawShapeMaskRequest) o;

        // The int fields use plain equality. The pixmap and window ids compare null-safely, with
        // two nulls counting as equal.
        return kind == that.kind && op == that.op && xoffset == that.xoffset && yoffset == that.yoffset && (pid != null ? pid.equals(that.pid) : that.pid == null) && (windowId != null ? windowId.equals(that.windowId) : that.windowId == null);
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds a field's value or hash, and a null id adds 0. A
        // null pid and a pid hashing to 0 therefore give the same hash, which still agrees with
        // equals.
        int result = super.hashCode();
        result = 31 * result + op;
        result = 31 * result + kind;
        result = 31 * result + (windowId != null ? windowId.hashCode() : 0);
        result = 31 * result + xoffset;
        result = 31 * result + yoffset;
        result = 31 * result + (pid != null ? pid.hashCode() : 0);
        return result;
    }

    @Override
    @NotNull
    public ShapeMaskRequest createRealRequest(Client client) {
        return new ShapeMaskRequest(client,this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumeration("operation", op, ShapeOperation.class);
        protocolDebugBuilder.enumeration("kind", kind, ShapeKind.class);
        windowId.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("xoffset", xoffset);
        protocolDebugBuilder.decimal("yoffset", yoffset);
        // Both windowId and pid are dereferenced, so neither may be null when tracing.
        pid.debugString(protocolDebugBuilder);
    }
}
