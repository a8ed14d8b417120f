/*
 * Holds a decoded RENDER ChangePicture request: the picture id, its attribute values, and an
 * optional run of trailing 32-bit values. The constructor tags the envelope with the RENDER major
 * opcode and the ChangePicture minor opcode. The static getPadLength lets a reader work out how
 * many trailing values to expect from the request length and the already-decoded attributes before
 * any instance exists. createRealRequest hands the object to RenderChangePictureRequest. pad is
 * left out of the trace, equals and hashCode.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPictureAttributes;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.extensions.render.request.RenderChangePictureRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The RenderChangePicture request as read from the wire; the fields keep the order of its envelope.
 */
public class RawRenderChangePictureRequest extends RawExtensionRequest<RenderOpCode> {

    @NotNull public final RawPICTURE pid;

    /**
     * Decoded attribute values; their own debugString, equals and hashCode decide how the
     * attributes are traced and compared.
     */
    @NotNull public final RawPictureAttributes values;

    /**
     * Trailing 32-bit values, read only when valueMask has a bit above the known attributes set.
     * Their count comes from getPadLength; like CreatePicture's they are left out of equals and
     * hashCode.
     */
    @OmitFromEqualsAndHashCode
    @Nullable public final int[] pad;

    /**
     * pad may be null when no trailing values were read; every other argument is required.
     */
    public RawRenderChangePictureRequest(int clientIndex, long sequenceNumber, @NotNull RawPICTURE pid, @NotNull RawPictureAttributes values, @Nullable int[] pad) {
        super(clientIndex, OpCode.RENDER, RenderOpCode.ChangePicture, sequenceNumber);

        this.pid = pid;
        this.values = values;
        this.pad = pad;
    }

    /**
     * Bytes before the attribute values: the 4-byte request header plus pid and valueMask at 4
     * bytes each.
     */
    public static final int FIXED_BYTES = 12;

    /**
     * Delegates to the attribute object, passing FIXED_BYTES so that it counts only what follows
     * the fixed part.
     */
    public static int getPadLength(int length, @NotNull RawPictureAttributes values) {
        return values.getPadLength(length, FIXED_BYTES);
    }

    @NotNull
    @Override
    public RenderChangePictureRequest createRealRequest(Client client) {
        return new RenderChangePictureRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder t) {
        pid.debugString(t, "pid");
        // Only pid and the attributes are traced; pad never appears in the trace.
        values.debugString(t);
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

        RawRenderChangePictureRequest that = (RawRenderChangePictureRequest) o;

        // pad is not compared, so two requests that differ only in their trailing values are
        // equal.
        return pid.equals(that.pid)
                && values.equals(that.values);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + pid.hashCode();
        // pad is not hashed either, which keeps hashCode consistent with equals.
        result = 31 * result + values.hashCode();
        return result;
    }
}
