/*
 * Exposes XRGB.scaledProtocolColor through the IXRGB interface as one shared instance; the private
 * constructor keeps it the only one.
 */
package com.meldavex.rx.xserver.dix.colormap;

import com.meldavex.rx.awtboot.dependencies.IXRGB;

public class XRGBAdapter implements IXRGB {
    public static final IXRGB INSTANCE = new XRGBAdapter();
    private XRGBAdapter() {
    }

    @Override
    public int scaledProtocolColor( int displayColor ) {
        return XRGB.scaledProtocolColor( displayColor );
    }
}
