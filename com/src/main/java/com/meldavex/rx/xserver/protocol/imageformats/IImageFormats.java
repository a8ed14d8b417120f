/*
 * Contract for server image layout: pixmap formats, row stride and bits-per-pixel calculations,
 * image byte order, and bitmap scanline unit, pad and bit order.
 */
package com.meldavex.rx.xserver.protocol.imageformats;

import com.meldavex.rx.xserver.protocol.Order;

import java.io.Serializable;
import java.util.List;

public interface IImageFormats extends Serializable
{
    List<PixmapFormat> getPixmapFormats();

    int stride(int width, int planes);
    int bitmapStride(int unitedWidth);

    int bitsPerPixel(int depth);

    Order getImageByteOrder();
    int getBitmapScanlineUnit();
    int getBitmapScanlinePad();

    Order getBitmapBitOrder();
}
