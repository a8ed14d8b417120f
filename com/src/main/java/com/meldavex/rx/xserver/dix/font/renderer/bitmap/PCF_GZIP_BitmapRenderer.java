/*
 * Gives BitmapRenderer a PCF_GZip_Reader over one font stream; the inherited openBitmap and
 * getInfoBitmap then read through it.
 */
package com.meldavex.rx.xserver.dix.font.renderer.bitmap;

import com.meldavex.rx.xserver.dix.font.reader.PCF_GZip_Reader;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

public class PCF_GZIP_BitmapRenderer extends BitmapRenderer {

    public PCF_GZIP_BitmapRenderer( IFontStream theFontSource ) {
        super( new PCF_GZip_Reader( theFontSource ) );
    }

}
