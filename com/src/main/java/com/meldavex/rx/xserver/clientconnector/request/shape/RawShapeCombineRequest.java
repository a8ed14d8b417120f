/*
 * Holds the decoded payload of a SHAPE combine request: an operation, a destination kind and a
 * source kind, two windows, and an x/y offset. The constructor fixes the opcode pair and stores
 * the payload. createRealRequest pairs this record with a client inside a ShapeCombineRequest.
 * equals and hashCode give value semantics over the inherited fields plus every payload field.
 * traceExtensionRequestData writes the payload into a protocol debug trace in declaration order,
 * decoding the three small codes as enumerations.
 */
package com.meldavex.rx.xserver.clientconnector.request.shape;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOperation;
import com.meldavex.rx.xserver.extensions.shape.request.ShapeCombineRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("UnusedDeclaration")
public class RawShapeCombineRequest extends RawExtensionRequest<ShapeOpCode> {
    @CARD8
    public final int op;
    @CARD8
    public final int dstKind;
    @CARD8
    public final int srcKind;
    /**
     * Static, so it belongs to no instance and takes no part in equals or hashCode; its PAD8
     * annotation sits between srcKind and dstWindowId in field order.
     */
    @PAD8
    private final static int pad1=0;
    public final RawWINDOW dstWindowId;
    @INT16
    public final int xoffset;
    @INT16
    public final int yoffset;
    public final RawWINDOW srcWindowId;
    public RawShapeCombineRequest(int clientId, long sequence, int op ,int dstKind ,int srcKind ,RawWINDOW dstWindowId ,int xoffset ,int yoffset ,RawWINDOW srcWindowId) {
        // Pins the request to OpCode.SHAPE with ShapeOpCode.SHAPECombine, so callers pass only
        // client id, sequence and payload.
        super(clientId, OpCode.SHAPE, ShapeOpCode.SHAPECombine, sequence);
        this.op=op;
        this.dstKind=dstKind;
        this.srcKind=srcKind;
        this.dstWindowId=dstWindowId;
        this.xoffset=xoffset;
        this.yoffset=yoffset;
        this.srcWindowId=srcWindowId;

    }

    @Override
    @NotNull
    public ShapeCombineRequest createRealRequest(Client client) {
        return new ShapeCombineRequest(client,this);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // The inherited fields must match before any payload field is compared.
        if (!super.equals(o)) return false;

        RawShapeCombineRequest that = (RawShapeCombineRequest) o;

        // Window ids compare null-safely: two null ids are equal, but a null id and a non-null id
        // are not.
        return dstKind == that.dstKind && op == that.op && srcKind == that.srcKind && xoffset == that.xoffset && yoffset == that.yoffset && (dstWindowId != null ? dstWindowId.equals(that.dstWindowId) : that.dstWindowId == null) && (srcWindowId != null ? srcWindowId.equals(that.srcWindowId) : that.srcWindowId == null);
    }

    @Override
    public int hashCode() {
        // Folds each field into the base hash with a multiply-by-31 step, in declaration order,
        // and a null id adds 0. Int overflow wraps silently, which does no harm because the hash
        // only has to agree with equals. Example: with a base hash of 1, every int 0 and both
        // windows null, the result is 31^7, which wraps to 1742810335.
        int result = super.hashCode();
        result = 31 * result + op;
        result = 31 * result + dstKind;
        result = 31 * result + srcKind;
        result = 31 * result + (dstWindowId != null ? dstWindowId.hashCode() : 0);
        result = 31 * result + xoffset;
        result = 31 * result + yoffset;
        result = 31 * result + (srcWindowId != null ? srcWindowId.hashCode() : 0);
        return result;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // op is decoded through ShapeOperation and both kinds through ShapeKind. Both window ids
        // are dereferenced directly, so neither may be null when tracing runs.
        protocolDebugBuilder.enumeration("operation", op, ShapeOperation.class);
        protocolDebugBuilder.enumeration("destination kind", dstKind, ShapeKind.class);
        protocolDebugBuilder.enumeration("source kind", srcKind, ShapeKind.class);
        dstWindowId.debugString(protocolDebugBuilder, "destination");
        protocolDebugBuilder.decimal("xoffset", xoffset);
        protocolDebugBuilder.decimal("yoffset", yoffset);
        srcWindowId.debugString(protocolDebugBuilder, "source");
    }
}
