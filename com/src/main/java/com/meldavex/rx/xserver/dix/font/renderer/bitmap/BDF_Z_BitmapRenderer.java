/*
 * Hands BitmapRenderer a BDF_Z_Reader over one font stream, which stays fixed in the final
 * fontReader field.
 */
package com.meldavex.rx.xserver.dix.font.renderer.bitmap;

import com.meldavex.rx.xserver.dix.font.reader.BDF_Z_Reader;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

public class BDF_Z_BitmapRenderer extends BitmapRenderer {

    public BDF_Z_BitmapRenderer( IFontStream theFontSource ) {
        super( new BDF_Z_Reader( theFontSource ) );
    }

}
