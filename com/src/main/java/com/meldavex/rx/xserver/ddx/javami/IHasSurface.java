/*
 * Declares access to a drawing surface: acquire and release calls, a non-null surface buffer, and
 * image, buffered-image and Graphics2D views, each taking an optional color model argument.
 */
package com.meldavex.rx.xserver.ddx.javami;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface IHasSurface {
    public void acquireDrawingSurface();
    public void releaseDrawingSurface();

    @NotNull
    public ISurfaceBuffer getBuffer();

    Image getImage(@Nullable ColorModel pMask);
    BufferedImage getBufferedImage(@Nullable ColorModel pMask);
    Graphics2D  getGraphics2D(@Nullable ColorModel pMask);
}
