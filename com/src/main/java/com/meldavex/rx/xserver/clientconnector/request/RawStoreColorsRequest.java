/*
 * Holds a decoded StoreColors request (a colormap plus the color items that follow it) and builds
 * the server-side StoreColorsRequest for a given client from it. Tracing writes the colormap, then
 * iterates the items. Equality and hashing cover the base request fields plus both payload fields.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.OBJECT_ARRAY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORITEM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.StoreColorsRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawStoreColorsRequest extends RawRequest
{
    public final @NotNull RawCOLORMAP cmap;
    /**
     * The item count is derived from that.length, matching the X11 layout of a two-unit header
     * followed by three-unit items. A length of 8 gives (8-2)/3 = 2 items, a length of 1 truncates
     * to 0, and Math.max keeps any smaller result at 0.
     */
    @OBJECT_ARRAY("Math.max((that.length-2)/3,0)")
    public final RawCOLORITEM[] items;


    public RawStoreColorsRequest(int clientIndex, long sequenceNumber, @NotNull RawCOLORMAP cmap,
                                 RawCOLORITEM[] items)
    {
        super(clientIndex, sequenceNumber, OpCode.STORE_COLORS);
        this.cmap = cmap;
        this.items = items;
    }

    @Override
    public @NotNull StoreColorsRequest createRealRequest(Client client)
    {
        return new StoreColorsRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        cmap.debugString(protocolDebugBuilder);
        protocolDebugBuilder.iteration("coloritems", items,null);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawStoreColorsRequest that = (RawStoreColorsRequest) o;
        // Arrays.equals compares the items element by element, so two requests built from separate
        // but equal arrays are equal.
        return cmap.equals(that.cmap) &&
                Arrays.equals(items, that.items);
    }

    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + cmap.hashCode();
        result = 31 * result + Arrays.hashCode(items);
        return result;
    }
}
