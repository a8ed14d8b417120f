/*
 * Adapts the image layout fields of an X connection setup reply to the IImageFormats interface.
 * The constructor turns each raw pixmap format into a PixmapFormat that also carries the reply's
 * bitmap scanline unit and pad, and keeps them in an unmodifiable list. Depth-based queries such
 * as stride and bitsPerPixel search that list for a matching depth.
 */
package com.meldavex.rx.xclients;

import com.meldavex.rx.xserver.clientconnector.datatypes.RawCONNECTION_SETUP_REPLY;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP_FORMAT;
import com.meldavex.rx.xserver.protocol.Order;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;
import com.meldavex.rx.xserver.protocol.imageformats.PixmapFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ClientImageFormats implements IImageFormats
{
    @NotNull
    private final RawCONNECTION_SETUP_REPLY raw;
    @NotNull private final List<PixmapFormat> pixmapFormats;

    public ClientImageFormats(@NotNull RawCONNECTION_SETUP_REPLY rawReply)
    {
        raw = rawReply;
        List<PixmapFormat> temp = new ArrayList<>();
        // The bitmap unit and pad getters read raw, so this loop must run after raw is assigned;
        // otherwise they would hit a null field.
        for (RawPIXMAP_FORMAT rawFormat : raw.pixmapFormats)
        {
            temp.add(
                new PixmapFormat(
                    rawFormat.depth,
                    rawFormat.bitsPerPixel,
                    rawFormat.scanlinePad,
                    getBitmapScanlineUnit(),
                    getBitmapScanlinePad()
                )
            );
        }
        pixmapFormats = Collections.unmodifiableList(temp);
    }

    @Override
    public int getBitmapScanlineUnit()
    {
        return raw.bitmapScanlineUnit;
    }

    @Override
    public int getBitmapScanlinePad()
    {
        return raw.bitmapScanlinePad;
    }

    @Override
    @NotNull
    public List<PixmapFormat> getPixmapFormats() {
        return pixmapFormats;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ClientImageFormats that = (ClientImageFormats) o;

        // Comparing the derived list along with the raw reply keeps equals consistent with
        // hashCode, which mixes both fields.
        if (!pixmapFormats.equals(that.pixmapFormats)) return false;
        if (!raw.equals(that.raw)) return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int result = raw.hashCode();
        result = 31 * result + pixmapFormats.hashCode();
        return result;
    }

    @Override
    public Order getImageByteOrder()
    {
        return getOrderFromRaw(raw.imageByteOrder);
    }

    @Override
    public Order getBitmapBitOrder()
    {
        return getOrderFromRaw(raw.bitmapBitOrder);
    }

    @Override
    public int stride(int width, int depth)
    {
        // Fails with IllegalStateException when the server listed no pixmap format for this depth.
        return getFormat(depth).stride(width);
    }

    @Override
    public int bitmapStride(int width)
    {
        // A bitmap is a depth-1 image, so its stride comes from the depth-1 pixmap format and
        // fails if the reply lists none.
        return stride(width, 1);
    }

    @Override
    public int bitsPerPixel(int depth) {
        return getFormat(depth).getBitsPerPixel();
    }

    /**
     * Searches in list order and returns the first format whose depth matches, so a later
     * duplicate depth is never used.
     */
    private PixmapFormat getFormat(int depth)
    {
        for (PixmapFormat format : pixmapFormats)
        {
            if ( format.getDepth() == depth )
                return format;
        }
        throw new IllegalStateException("An unsupported depth was referenced");
    }

    /**
     * In the X protocol 0 means LSBFirst; every other value, including out-of-range ones, is
     * treated as MSBFirst.
     */
    private Order getOrderFromRaw(int rawOrder)
    {
        // X11 order values
        return rawOrder == 0 ? Order.LSBFirst : Order.MSBFirst;
    }
}
