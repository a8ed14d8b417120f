/*
 * Holds the fields of an X GetImage request from one client: format, drawable, the x/y origin,
 * width, height and plane mask. createRealRequest hands this object to a new dix GetImageRequest,
 * and traceRequestData writes each field to a protocol debug builder. equals and hashCode fold
 * every field together with the state RawRequest keeps, so identical requests compare and hash
 * alike. The class is final, and isQuery always returns true.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.GetImageRequest;
import com.meldavex.rx.xserver.dix.structures.Imaging;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Two field sets, the second a prefix of the first that ends at drawableID; only the first one
 * names x, y, width, height and pm.
 */
@SUPERCACHE({
        @FIELDSET({"opcode", "length", "formatValue", "drawableID", "x", "y", "width", "height", "pm"}),
        @FIELDSET({"opcode", "length", "formatValue", "drawableID"})
})
public final class RawGetImageRequest extends RawRequest {

    // Also the value getDetail returns, and traced by name through the Imaging enumeration.
    @DETAIL @ENUM(Imaging.class)
    public final int formatValue;

    @NotNull
    public final RawDRAWABLE drawableID;

    // Signed 16-bit, so a negative origin stays negative when widened in hashCode and when traced
    // as a decimal.
    @INT16 @AUTO_CACHE
    public final short x;

    @INT16 @AUTO_CACHE
    public final short y;

    // An int holds the whole unsigned 16-bit range 0..65535, which a short could not.
    @CARD16 @AUTO_CACHE
    public final int width;

    @CARD16 @AUTO_CACHE
    public final int height;

    // A CARD32 held in a Java int: masks with the top bit set, such as 0x80000000, are negative
    // here, but equals and hashCode work on the raw bits and the trace prints them as hex.
    @CARD32 @AUTO_CACHE
    public final int pm;

    public RawGetImageRequest(int clientIndex, long sequenceNumber, int formatValue, @NotNull RawDRAWABLE drawableID, short x, short y, int width, int height, int pm) {
        super(clientIndex, sequenceNumber, OpCode.GET_IMAGE);

        this.formatValue = formatValue;
        this.drawableID = drawableID;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.pm = pm;
    }

    @Override
    public int getDetail() {
        return formatValue;
    }

    @Override
    @NotNull
    public GetImageRequest createRealRequest(Client client) {
        return new GetImageRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder) {
        protocolDebugBuilder.enumeration("format", formatValue, Imaging.class);

        drawableID.debugString(protocolDebugBuilder);

        protocolDebugBuilder.decimal("x", x);
        protocolDebugBuilder.decimal("y", y);
        protocolDebugBuilder.decimal("width", width);
        protocolDebugBuilder.decimal("height", height);
        protocolDebugBuilder.hexInt("planemask", pm);
    }

    @Override
    public boolean isQuery() {
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }

        if ((o == null) || (getClass() != o.getClass())) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        RawGetImageRequest that = (RawGetImageRequest) o;

        // Compares the same seven fields that hashCode mixes, so equal requests always get equal
        // hashes.
        return formatValue == that.formatValue && height == that.height && pm == that.pm && width == that.width && x == that.x && y == that.y && drawableID.equals(that.drawableID);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = (31 * result) + formatValue;
        result = (31 * result) + drawableID.hashCode();
        result = (31 * result) + x;
        result = (31 * result) + y;
        result = (31 * result) + width;
        result = (31 * result) + height;
        result = (31 * result) + pm;
        return result;
    }
}
