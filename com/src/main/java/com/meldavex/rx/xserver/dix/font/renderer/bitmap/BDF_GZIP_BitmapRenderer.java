/*
 * Gives BitmapRenderer a BDF_GZip_Reader over one font stream; the inherited openBitmap and
 * getInfoBitmap then read through it.
 */
package com.meldavex.rx.xserver.dix.font.renderer.bitmap;

import com.meldavex.rx.xserver.dix.font.reader.BDF_GZip_Reader;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

public class BDF_GZIP_BitmapRenderer extends BitmapRenderer {

    public BDF_GZIP_BitmapRenderer( IFontStream theFontSource ) {
        super( new BDF_GZip_Reader( theFontSource ) );
    }

}
