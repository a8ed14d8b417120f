/*
 * Holds a decoded StoreNamedColor request (a flags value, a colormap, a pixel and a color name)
 * and hands itself to the server-side StoreNamedColorRequest through createRealRequest. The flags
 * travel in the header's detail slot, so getDetail reads them back from doColors.doBits rather
 * than from a body field. Tracing, equality and hashing all use the same four fields on top of the
 * base request.
 */
package com.meldavex.rx.xserver.clientconnector.request;

import com.meldavex.rx.xserver.clientconnector.annotations.BLOCKSIZE;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD32;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBOOLDoColors;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLOR_NAME;
import com.meldavex.rx.xserver.dix.Client;
import com.meldavex.rx.xserver.dix.request.StoreNamedColorRequest;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RawStoreNamedColorRequest extends RawRequest
{
    /**
     * This is the detail field, and getDetail returns its doBits, so changing this field's type
     * means changing getDetail as well.
     */
    @DETAIL
    public final @NotNull RawBOOLDoColors doColors;
    public final @NotNull RawCOLORMAP cmap;
    /**
     * The pixel is an unsigned 32-bit wire value kept in a signed int. Pixels of 2^31 and above
     * therefore hold negative int values here, while equals and hashCode still compare the same
     * bits.
     */
    @BLOCKSIZE(8)
    @CARD32
    public final int pixel;
    public final @NotNull RawCOLOR_NAME colorname;

    public RawStoreNamedColorRequest(int clientIndex, long sequenceNumber,
                                     @NotNull RawBOOLDoColors doColors,
                                     @NotNull RawCOLORMAP cmap, int pixel,
                                     @NotNull RawCOLOR_NAME colorname)
    {
        super(clientIndex, sequenceNumber, OpCode.STORE_NAMED_COLOR);
        this.doColors = doColors;
        this.cmap = cmap;
        this.pixel = pixel;
        this.colorname = colorname;
    }

    @Override
    public int getDetail()
    {
        return doColors.doBits;
    }

    @Override
    public @NotNull StoreNamedColorRequest createRealRequest(Client client)
    {
        return new StoreNamedColorRequest(client, this);
    }

    @Override
    public void traceRequestData(@NotNull ProtocolDebugBuilder protocolDebugBuilder)
    {
        doColors.debugString(protocolDebugBuilder);
        cmap.debugString(protocolDebugBuilder);
        protocolDebugBuilder.decimal("pixel",pixel);
        colorname.debugString(protocolDebugBuilder);
    }

    @Override
    public boolean equals(@Nullable Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        RawStoreNamedColorRequest that = (RawStoreNamedColorRequest) o;
        return pixel == that.pixel &&
                cmap.equals(that.cmap) &&
                colorname.equals(that.colorname) &&
                doColors.equals(that.doColors);
    }

    @Override
    public int hashCode()
    {
        // Fields are mixed in declaration order with the multiplier 31. For example, with a base
        // hash of 1 and field hashes of 2, 3, 4 and 5, the steps give 33, 1026, 31810 and 986115.
        int result = super.hashCode();
        result = 31 * result + doColors.hashCode();
        result = 31 * result + cmap.hashCode();
        result = 31 * result + pixel;
        result = 31 * result + colorname.hashCode();
        return result;
    }
}
