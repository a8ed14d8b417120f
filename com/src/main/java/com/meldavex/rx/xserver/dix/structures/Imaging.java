/*
 * Lists the three X image formats, XYBitmap, XYPixmap and ZPixmap.
 */
package com.meldavex.rx.xserver.dix.structures;

public enum Imaging {
   XYBitmap,
   XYPixmap,
   ZPixmap
}
