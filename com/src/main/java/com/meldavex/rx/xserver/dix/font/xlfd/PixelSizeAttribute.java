/*
 * Pixel size kinds; completeXLFD turns SCALAR into SCALAR_NORMALIZED.
 */
package com.meldavex.rx.xserver.dix.font.xlfd;

public enum PixelSizeAttribute {
    UNDEFINED, SCALAR, ARRAY, SCALAR_NORMALIZED
}
