/*
 * Holds a decoded TranslateCoordinates request (a source window, a destination window and a point
 * relative to the source) and builds the server-side TranslateCoordinatesRequest for a client. It
 * reports itself as a query, since in X11 this request gets a reply carrying the translated point.
 * Tracing labels both windows explicitly so the two RawWINDOW entries can be told apart.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.AUTO_CACHE;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.TranslateCoordinatesRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawTranslateCoordinatesRequest extends RawRequest
{

    public final @NotNull RawWINDOW srcWid;
    public final @NotNull RawWINDOW dstWid;
    /**
     * srcX and srcY are signed 16-bit wire values, so each lies in -32768..32767 and can be
     * negative, as for a point left of or above the source window's origin.
     */
    @INT16
    @AUTO_CACHE
    public final int srcX;
    @INT16
    @AUTO_CACHE
    public final int srcY;

    public RawTranslateCoordinatesRequest(int clientIndex, long sequenceNumber,
                                          @NotNull RawWINDOW srcWid,
                                          @NotNull RawWINDOW dstWid, int srcX,
                                          int srcY)
    {
        super(clientIndex, sequenceNumber, OpCode.TRANSLATE_COORDINATES);
        this.srcWid = srcWid;
        this.dstWid = dstWid;
        this.srcX = srcX;
        this.srcY = srcY;
    }

    @Override
    public @NotNull TranslateCoordinatesRequest createRealRequest(Client client)
    {
        return new TranslateCoordinatesRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        srcWid.debugString(protocolDebugBuilder,"src-window");
        dstWid.debugString(protocolDebugBuilder,"dst-window");
        protocolDebugBuilder.decimal("src-x",srcX);
        protocolDebugBuilder.decimal("src-y",srcY);
    }

    @Override
    public boolean isQuery()
    {
        return true;
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawTranslateCoordinatesRequest that = (RawTranslateCoordinatesRequest) o;
        return srcX == that.srcX && srcY == that.srcY &&
                dstWid.equals(that.dstWid) && srcWid.equals(that.srcWid);
    }

    @Override
    public int hashCode()
    {
        // The hash mixes the windows before the coordinates, while equals checks the coordinates
        // first. Order matters only for the hash value, not for which requests compare equal.
        int result = super.hashCode();
        result = 31 * result + srcWid.hashCode();
        result = 31 * result + dstWid.hashCode();
        result = 31 * result + srcX;
        result = 31 * result + srcY;
        return result;
    }
}
