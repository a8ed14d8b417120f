/*
 * Holds a decoded Render CreatePicture request: the new picture id, the drawable, the picture
 * format and a set of picture attributes. A trailing int array, pad, is read only when the
 * attribute value mask shares a bit with RawPictureAttributes.INVALID_BITS_MASK. Its length in
 * INT32 words comes from getPadLength, which hands the request length and FIXED_BYTES to the
 * attribute set. pad is left out of equals, hashCode and the trace, so two requests that differ
 * only there compare equal.
 */
package com.meldavex.rx.xserver.clientconnector.request.render;

import com.meldavex.rx.awtboot.OmitFromEqualsAndHashCode;
import com.meldavex.rx.xserver.clientconnector.annotations.IF;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPictureAttributes;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.extensions.render.request.RenderCreatePictureRequest;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawRenderCreatePictureRequest extends RawExtensionRequest<RenderOpCode> {
    @NotNull public final RawPICTURE pid;
    @NotNull public final RawDRAWABLE drawable;
    @NotNull public final RawPICTFORMAT format;
    @NotNull public final RawPictureAttributes pictureAttributes;

    /**
     * The IF condition decides whether the array is read at all. The OBJECT_ARRAY expression then
     * sets its length by calling the static getPadLength with the decoded length and attributes.
     */
    @OmitFromEqualsAndHashCode
    @IF("(that.pictureAttributes.valueMask & " +
        "RawPictureAttributes.INVALID_BITS_MASK) != 0")
    @OBJECT_ARRAY(value = "RawRenderCreatePictureRequest.getPadLength(that.length, " +
                          "that.pictureAttributes)",
                  rawType = WireTypeEnum.INT32)
    public final int[] pad;

    public RawRenderCreatePictureRequest(int clientIndex, long sequence, @NotNull RawPICTURE pid,
                                         @NotNull RawDRAWABLE drawable, @NotNull RawPICTFORMAT format,
                                         @NotNull RawPictureAttributes pictureAttributes,
                                         int[] pad)
    {
        super(clientIndex, OpCode.RENDER, RenderOpCode.CreatePicture, sequence);

        this.pid = pid;
        this.drawable = drawable;
        this.format = format;
        this.pictureAttributes = pictureAttributes;

        // pad is stored as given and is kept out of every comparison below.
        this.pad = pad;
    }

    /**
     * This byte count is passed to RawPictureAttributes.getPadLength as the size of the request's
     * fixed part.
     */
    public static final int FIXED_BYTES = 20;

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        // pad is not compared here, which matches its OmitFromEqualsAndHashCode marker.
        RawRenderCreatePictureRequest that = (RawRenderCreatePictureRequest)o;

        if (!drawable.equals(that.drawable)) return false;
        if (!format.equals(that.format)) return false;
        if (!pictureAttributes.equals(that.pictureAttributes)) return false;
        if (!pid.equals(that.pid)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Like equals, this leaves out pad, so requests that are equal also hash alike.
        int result = super.hashCode();
        result = 31 * result + pid.hashCode();
        result = 31 * result + drawable.hashCode();
        result = 31 * result + format.hashCode();
        result = 31 * result + pictureAttributes.hashCode();
        return result;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client) {
        return new RenderCreatePictureRequest(client, this);
    }

    @Override
    protected void traceExtensionRequestData(ProtocolDebugBuilder protocolDebugBuilder) {
        // Only the four decoded fields are traced; pad never appears in the debug output.
        pid.debugString(protocolDebugBuilder);
        drawable.debugString(protocolDebugBuilder);
        format.debugString(protocolDebugBuilder);
        pictureAttributes.debugString(protocolDebugBuilder);
    }

    /**
     * It is static and public so the annotation expression can call it by class name while
     * decoding, before any instance exists. The result is whatever the attribute set computes from
     * the total length and the 20 fixed bytes.
     */
    public static int getPadLength(int length, @NotNull RawPictureAttributes values) {
        return values.getPadLength(length, FIXED_BYTES);
    }

    @Override
    public int getCreatingResourceID() {
        // This is the id of the picture the request creates, not the drawable it is built on.
        return pid.value;
    }
}
