/*
 * Holds a decoded RENDER SetPictureTransform request: a picture reference and a transform, stored
 * as given by the constructor. The base class gets the client index, the RENDER major opcode, the
 * SetPictureTransform minor opcode and the sequence number. createRealRequest passes this object
 * with the Client to RenderSetPictureTransformRequest. equals and hashCode compare by value, and
 * traceExtensionRequestData writes both fields to the debug output.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRANSFORM;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.request.RenderSetPictureTransformRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawRenderSetPictureTransformRequest extends RawExtensionRequest<RenderOpCode> {
    public final RawPICTURE picture;
    public final RawTRANSFORM transform;

    public RawRenderSetPictureTransformRequest(int clientIndex, long sequenceNumber, RawPICTURE picture,
            RawTRANSFORM transform) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.SetPictureTransform, sequenceNumber);

        this.picture = picture;
        this.transform = transform;
    }

    /**
     * Only the exact same class with equal base-class state can match. Each field matches when
     * both are null or when its equals holds, so a null field does not throw here.
     */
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
        RawRenderSetPictureTransformRequest that = (RawRenderSetPictureTransformRequest) o;
        return (picture != null ? picture.equals(that.picture) : that.picture == null) &&
                (transform != null ? transform.equals(that.transform) : that.transform == null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null field adds 0, which fits the null handling in equals, so equal requests hash
        // alike.
        result = 31 * result + (picture != null ? picture.hashCode() : 0);
        result = 31 * result + (transform != null ? transform.hashCode() : 0);
        return result;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new RenderSetPictureTransformRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        // Traced in the order picture then transform, passing no label, unlike the labelled fields
        // in the other Render raw requests here.
        picture.debugString(protocolDebugBuilder);
        transform.debugString(protocolDebugBuilder);
    }
}
