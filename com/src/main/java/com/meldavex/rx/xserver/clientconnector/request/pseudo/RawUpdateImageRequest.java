/*
 * Carries a block of image bytes for a drawable area as a pseudo request. The header holds the
 * drawable, a signed position, an unsigned size and a byte count, and a byte array follows whose
 * length the OBJECT_ARRAY annotation takes from size. createRealRequest wraps this object in an
 * UpdateImageRequest. Tracing reports the header values but not the bytes, while equals and
 * hashCode also compare the byte contents. getRequestName gives REQUEST_NAME as the name.
 */
package com.meldavex.rx.xserver.clientconnector.request.pseudo;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.annotations.WireTypeEnum;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.Request;
import com.meldavex.rx.xserver.dix.request.pseudo.UpdateImageRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public class RawUpdateImageRequest extends RawExtensionRequest<PseudoRequestsOpCode>
{
    public static final String REQUEST_NAME = "PseudoUpdateImage";

    @NotNull
    public final RawDRAWABLE draw;
    /**
     * Signed 16-bit, so x and y range from -32768 to 32767.
     */
    @INT16
    public final int x;
    @INT16
    public final int y;
    /**
     * Unsigned 16-bit, so width and height range from 0 to 65535.
     */
    @CARD16
    public final int width;
    @CARD16
    public final int height;

    @INT32
    public final int size;

    /**
     * The array is counted by the size field, with padding enabled and each element typed as
     * CARD8; a size that differs from img.length describes a different byte count than the array
     * holds.
     */
    @NotNull
    @OBJECT_ARRAY(value = "that.size", pad = true, rawType = WireTypeEnum.CARD8)
    public byte[] img;

    /**
     * Stores the caller's array reference directly with no copy, so later writes to that array
     * show through this request.
     */
    public RawUpdateImageRequest(@NotNull RawDRAWABLE draw, int x, int y, int width, int height, int size, @NotNull byte[] img)
    {
        super(0, OpCode.PSEUDO_REQUEST, PseudoRequestsOpCode.PSEUDOUpdateImage, 0);
        
        this.draw = draw;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.size = size;
        this.img = img;
    }

    @NotNull
    @Override
    public Request createRealRequest(Client client)
    {
        return new UpdateImageRequest(client, this);
    }

    @Override
    protected String getRequestName()
    {
        return REQUEST_NAME;
    }

    @Override
    protected void traceExtensionRequestData(@NotNull ProtocolDebugBuilder debugBuilder)
    {
        draw.debugString(debugBuilder);
        debugBuilder.decimal("x", x);
        debugBuilder.decimal("y", y);
        debugBuilder.decimal("width", width);
        debugBuilder.decimal("height", height);
        // The image bytes are left out of the trace; only their count appears.
        debugBuilder.decimal("size", size);
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawUpdateImageRequest that = (RawUpdateImageRequest) o;

        // Arrays.equals compares the image byte by byte, so two requests with separate but
        // identical arrays are equal.
        return height == that.height && size == that.size && width == that.width && x == that.x && y == that.y &&
                draw.equals(that.draw) && Arrays.equals(img, that.img);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + draw.hashCode();
        result = 31 * result + x;
        result = 31 * result + y;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + size;
        // Arrays.hashCode hashes the array contents, which matches the content comparison in
        // equals.
        result = 31 * result + Arrays.hashCode(img);
        return result;
    }
}
