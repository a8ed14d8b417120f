/*
 * Hands BitmapRenderer a PCF_Z_Reader over one font stream, which stays fixed in the final
 * fontReader field.
 */
package com.meldavex.rx.xserver.dix.font.renderer.bitmap;

import com.meldavex.rx.xserver.dix.font.reader.PCF_Z_Reader;
import com.meldavex.rx.xserver.dix.font.stream.IFontStream;

public class PCF_Z_BitmapRenderer extends BitmapRenderer {

    public PCF_Z_BitmapRenderer( IFontStream theFontSource ) {
        super( new PCF_Z_Reader( theFontSource ) );
    }

}
