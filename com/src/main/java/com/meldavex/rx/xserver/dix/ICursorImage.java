/*
 * Describes a serializable cursor image that reports its size and hotspot, computes its extents
 * into a BoxWriter, fills a BufferedImage region from its raster samples and produces an AWT
 * Cursor. setCursorColors takes the three cfg components before the three cbg components.
 */
package com.meldavex.rx.xserver.dix;

import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.Serializable;

public interface ICursorImage extends Serializable {
    Dimension getBestCursorSize();

    Point getXHotspot();

    int getWidth();

    int getHeight();

    BoxWriter calcImageExtents();

    void fillRasterSamples(BufferedImage newImage, Box box);

    BufferedImage getDefinedImage();

    Point getDefinedHotspot();

    Cursor getJavaCursor();

    public void setCursorColors(int cfgRed, int cfgGreen, int cfgBlue, int cbgRed, int cbgGreen, int cbgBlue);
}
