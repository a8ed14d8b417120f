/*
 * Supplies the server's image layout: least-significant-first byte and bit order, a 32-bit
 * scanline unit and pad, and a fixed set of six pixmap formats. The constructor builds that list
 * and indexes it by depth, so stride and bitsPerPixel can look a depth up directly. getImageFormat
 * picks, per session, the shared instance of this class or of its MSB subclass.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.identifiable.definition.ImageByteOrderType;
import com.meldavex.rx.identifiable.definition.XSessionElement;
import com.meldavex.rx.xserver.dix.XServer;
import com.meldavex.rx.xserver.protocol.Order;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;
import com.meldavex.rx.xserver.protocol.imageformats.PixmapFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ServerImageFormats implements IImageFormats
{
    @NotNull
    public static final ServerImageFormats instance = new ServerImageFormats();
    /**
     * Computed from the instance created on the line above, so the order of these static fields
     * matters; with a 32-bit pad the value is 4 bytes.
     */
    public static final int GLYPH_PAD_BYTES = ServerImageFormats.instance.getBitmapScanlinePad() / 8;
    public static final int BITMAP_SCANLINE_UNIT = ServerImageFormats.instance.getBitmapScanlineUnit();
    public static final int BITMAP_SCANLINE_PAD = ServerImageFormats.instance.getBitmapScanlinePad();
    private static final int MAX_DEPTH = 32;


    @NotNull
    protected final List<PixmapFormat> pixmapFormats;

    @NotNull
    private final PixmapFormat[] pixmapFormatArray;


    /**
     * Calls the overridable scanline getters during construction, so a subclass that overrides
     * them must not depend on its own fields, which are not yet set at that point.
     */
    protected ServerImageFormats()
    {
        List<PixmapFormat> temp = new ArrayList<PixmapFormat>();
        temp.add(new PixmapFormat( 1,  1, 32, getBitmapScanlineUnit(), getBitmapScanlinePad()));
        temp.add(new PixmapFormat( 4,  4, 32, getBitmapScanlineUnit(), getBitmapScanlinePad()));
        temp.add(new PixmapFormat( 8,  8, 32, getBitmapScanlineUnit(), getBitmapScanlinePad()));
        temp.add(new PixmapFormat(16, 16, 32, getBitmapScanlineUnit(), getBitmapScanlinePad()));
        temp.add(new PixmapFormat(24, 32, 32, getBitmapScanlineUnit(), getBitmapScanlinePad()));
        temp.add(new PixmapFormat(32, 32, 32, getBitmapScanlineUnit(), getBitmapScanlinePad()));
        pixmapFormats = Collections.unmodifiableList(temp);

        // Holds slots 0 through 32, indexed by depth; depths without a format stay null.
        pixmapFormatArray = new PixmapFormat[MAX_DEPTH+1];
        for (PixmapFormat pf : pixmapFormats)
        {
            pixmapFormatArray[pf.getDepth()] = pf;
        }
    }

    public List<PixmapFormat> getPixmapFormats()
    {
        return Collections.unmodifiableList(pixmapFormats);
    }

    @Override
    @NotNull
    public Order getImageByteOrder()
    {
        return Order.LSBFirst;
    }

    public int getBitmapScanlineUnit()
    {
        return 32;
    }

    public int getBitmapScanlinePad()
    {
        return 32;
    }

    @Override
    @NotNull
    public Order getBitmapBitOrder()
    {
        return Order.LSBFirst;
    }

    /**
     * Derive an instance of IImageFormats based on the image order of the supplied XServer.
     */
    public static IImageFormats getImageFormat(XServer server)
    {
        return getImageFormat(server.getSettings());
    }

    public static IImageFormats getImageFormat(XSessionElement sessionElement)
    {
        // Any byte order other than MSB, including null, falls back to the LSB defaults.
        return (sessionElement.getImageByteOrder() == ImageByteOrderType.MSB)
            ? ServerImageFormatsMSB.instance : ServerImageFormats.instance;
    }

    @Override
    public int stride(int width, int depth)
    {
        // A depth whose slot is null, or one outside 0..32, raises NullPointerException or
        // ArrayIndexOutOfBoundsException, which is caught and rethrown as IllegalStateException;
        // exceptions from PixmapFormat.stride are wrapped the same way.
        try
        {
            return pixmapFormatArray[depth].stride(width);
        }
        catch (Exception e)
        {
            throw new IllegalStateException("An unsupported depth was referenced: "+depth, e);
        }
    }

    @Override
    public int bitmapStride(int width)
    {
        return this.stride(width, 1);
    }

    public int bitsPerPixel(int depth)
    {
        try
        {
            return pixmapFormatArray[depth].getBitsPerPixel();
        }
        catch (Exception e)
        {
            throw new IllegalStateException("An unsupported depth was referenced: "+depth, e);
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServerImageFormats that = (ServerImageFormats) o;

        // Because of the getClass check, this class and ServerImageFormatsMSB never compare equal,
        // even though their formats match.
        return pixmapFormats.equals(that.pixmapFormats) && Arrays.equals(pixmapFormatArray, that.pixmapFormatArray);
    }

    @Override
    public int hashCode()
    {
        int result = pixmapFormats.hashCode();
        result = 31 * result + Arrays.hashCode(pixmapFormatArray);
        return result;
    }
}
