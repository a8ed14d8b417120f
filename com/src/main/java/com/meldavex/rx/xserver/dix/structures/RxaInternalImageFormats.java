package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.protocol.Order;

import org.jetbrains.annotations.NotNull;

/** 
 * Defines the image formats, etc used by the server.  This is intended to be 
 * mostly hardware-agnostic.  Implementations which provide hardware 
 * support (framebuffer) may extend this class (as necessary) to override the
 * defaults which are defined here.
 */
public class RxaInternalImageFormats extends ServerImageFormats
{
    /**
     * A separate instance from ServerImageFormats.instance. The base class constants are still
     * read from the base instance.
     */
    @NotNull
    public static final RxaInternalImageFormats instance = new RxaInternalImageFormats();

    @Override
    @NotNull
    public Order getImageByteOrder()
    {
        return Order.MSBFirst;
    }

    @Override
    @NotNull
    public Order getBitmapBitOrder()
    {
        return Order.MSBFirst;
    }

}
