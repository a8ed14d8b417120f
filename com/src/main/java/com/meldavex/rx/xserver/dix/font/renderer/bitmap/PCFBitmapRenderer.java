/*
 * Supplies BitmapRenderer with a PCFReader over one font stream; every other method comes from
 * BitmapRenderer.
 */
package com.meldavex.rx.xserver.dix.font.renderer.bitmap;

import com.meldavex.rx.xserver.dix.font.reader.PCFReader;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

public class PCFBitmapRenderer extends BitmapRenderer {

    public PCFBitmapRenderer( IFontStream theFontSource ) {
        super( new PCFReader( theFontSource ) );
    }

}
