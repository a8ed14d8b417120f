/*
 * Supplies BitmapRenderer with a BDFReader over one font stream; every other method comes from
 * BitmapRenderer.
 */
package com.meldavex.rx.xserver.dix.font.renderer.bitmap;

import com.meldavex.rx.xserver.dix.font.reader.BDFReader;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

public class BDFBitmapRenderer extends BitmapRenderer {

    public BDFBitmapRenderer( IFontStream theFontSource ) {
        super( new BDFReader( theFontSource ) );
    }

}
