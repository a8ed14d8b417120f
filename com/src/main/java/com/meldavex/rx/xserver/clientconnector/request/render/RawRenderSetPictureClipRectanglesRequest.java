/*
 * Holds one decoded RenderSetPictureClipRectangles request as immutable fields: the target
 * picture, a signed 16-bit clip origin and the list of clip rectangles. The constructor fixes the
 * base-class opcodes to RENDER and SetPictureClipRectangles, so callers supply only the client
 * index, sequence number and payload. createRealRequest hands this whole record to the server-side
 * request bound to a Client. The trace method and the equals/hashCode pair let the record be
 * logged and compared by value.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.request.RenderSetPictureClipRectanglesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderSetPictureClipRectangles request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderSetPictureClipRectanglesRequest extends RawExtensionRequest<RenderOpCode> {

    @NotNull public final RawPICTURE picture;

    @INT16 public final short clipXOrigin;

    @INT16 public final short clipYOrigin;

    /**
     * The constructor keeps the caller's array reference without copying it, so later writes to
     * that array change this request's trace, equality and hash.
     */
    @NotNull public final RawRECTANGLE[] rectangles;

    public RawRenderSetPictureClipRectanglesRequest(int clientIndex, long sequenceNumber, @NotNull RawPICTURE picture, short clipXOrigin, short clipYOrigin, @NotNull RawRECTANGLE[] rectangles) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.SetPictureClipRectangles, sequenceNumber);

        this.picture = picture;
        this.clipXOrigin = clipXOrigin;
        this.clipYOrigin = clipYOrigin;
        this.rectangles = rectangles;
    }

    @NotNull
    @Override
    public RenderSetPictureClipRectanglesRequest createRealRequest(Client client) {
        // The server-side request receives this raw object itself rather than individual fields,
        // so it reads whatever these public fields hold.
        return new RenderSetPictureClipRectanglesRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        picture.debugString(t, "picture");
        t.decimal("clipXOrigin", clipXOrigin);
        t.decimal("clipYOrigin", clipYOrigin);
        t.array("rectangles", rectangles);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match is required, so an instance of any subclass is never equal to this
        // one, even with identical fields.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        RawRenderSetPictureClipRectanglesRequest that = (RawRenderSetPictureClipRectanglesRequest) o;

        // Arrays.equals compares the rectangles element by element, so two requests decoded
        // separately from the same bytes are equal; an empty array equals only another empty
        // array.
        return picture.equals(that.picture)
                && clipXOrigin == that.clipXOrigin
                && clipYOrigin == that.clipYOrigin
                && Arrays.equals(rectangles, that.rectangles);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + picture.hashCode();
        // The short is widened with sign extension, so an origin of -5 adds -5 to the running hash
        // rather than 65531.
        result = 31 * result + clipXOrigin;
        result = 31 * result + clipYOrigin;
        result = 31 * result + Arrays.hashCode(rectangles);
        return result;
    }
}
