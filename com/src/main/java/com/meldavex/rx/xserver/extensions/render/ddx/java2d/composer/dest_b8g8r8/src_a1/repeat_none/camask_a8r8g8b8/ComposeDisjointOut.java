package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Disjoint Out with a per-channel mask on a destination that holds red in the low byte and blue in
 * bits 16-23. Every pixel inside both the clip and the shifted source rectangle is set to zero.
 */
public class ComposeDisjointOut implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointOut(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Get the destination drawable backbuffer
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // Get the direct pixel buffer
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The mask is read as packed int pixels with rows maskImage.getWidth() ints long. Mask
        // pixel (0,0) lines up with destination (dstX, dstY).
        final int maskStride = maskImage.getWidth();

        final Region clip;
        // A null clip means the whole destination drawable is composed.
        if (dstClipOnSurface == null)
        {
            // Create a clip around the drawable of the destination picture.
            clip = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        else
        {
            clip = dstClipOnSurface;
        }
        // If the source is out of bounds of the mask image, adjust.
        if (srcX < 0)
        {
            // Source and destination move together so the pixel mapping is kept. For example srcX
            // -3 and dstX 10 become srcX 0 and dstX 13, and destination columns 10 to 12 are not
            // written.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }
        // Calculate edges of surface in surface coordinates.
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Offset from source to destination coordinates.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        // srcX + toDestX equals dstX, so the left and top clips reduce to dstX and dstY. The right
        // and bottom clips map the source edges srcX2 and srcY2 into destination space.
        for (final Box box : clip)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Check if the destination is outside our source surface.
            if (dx1 < srcX + toDestX) // Clip box x to source left.
            {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) // Clip box y to source top.
            {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) // Clip box width to source right.
            {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) // Clip box height to source bottom.
            {
                dy2 = srcY2 + toDestY;
            }

            // If clipping leaves dy1 >= dy2 or dx1 >= dx2, this box writes nothing.
            for (int y = dy1; y < dy2; ++y)
            {
                int dstix = (y * dstStride) + dx1;
                // The mask index is relative to (dstX, dstY), not to the surface origin.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);
                for (int x = dx1; x < dx2; ++x)
                {
                    final int mv = maskRawStorage[maskix];

                    // -- Disjoint Out
                    // The destination is treated as opaque, so both factors are zero
                    // and the pixel is cleared.
                    dstRawStorage[dstix] = 0;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
