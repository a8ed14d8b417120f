/*
 * Keeps the base class's pixmap formats, scanline unit and pad but reports most-significant-first
 * byte and bit order; getImageFormat returns its singleton for MSB sessions.
 */
package com.meldavex.rx.xserver.dix.structures;

import com.meldavex.rx.xserver.protocol.Order;

import org.jetbrains.annotations.NotNull;

public class ServerImageFormatsMSB extends ServerImageFormats
{
    @NotNull
    public static final ServerImageFormatsMSB instance = new ServerImageFormatsMSB();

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
