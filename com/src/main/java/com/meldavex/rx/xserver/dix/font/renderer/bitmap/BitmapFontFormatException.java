/*
 * Checked exception that carries a message and, through the second constructor, the causing
 * throwable for chained traces.
 */
package com.meldavex.rx.xserver.dix.font.renderer.bitmap;

public class BitmapFontFormatException extends Exception {
    public BitmapFontFormatException( String message ){
        super( message );
    }

    public BitmapFontFormatException( String message, Throwable e ){
        super( message, e );
    }
}
