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
 * In Reverse is a relatively simple compose. The source colour is ignored; the source bit only
 * serves as a transparency mask on the image that did exist before, so the source bit times the
 * mask value per channel scales the destination R,G,B values.
 */
public class ComposeInReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeInReverse(final BufferedImage maskImage)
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
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source rows are addressed in bits: the stride in ints times 32.
        int srcStride = srcBuffer.getStorageStride()<<5;

        // Get the direct pixel buffer
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask is read as packed ints with rows maskImage.getWidth() long. Mask (0,0) sits at
        // destination (dstX, dstY).
        final int maskStride = maskImage.getWidth();

        final Region clip;
        // A null clip composes over the whole destination drawable.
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
            // Moves both origins by the same amount, so every destination pixel keeps its mask
            // pixel.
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
        // srcX + toDestX equals dstX, so the left and top clips land on the destination origin.
        final int toDestY = dstY - srcY;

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

            // Clipping may leave the box empty, and then nothing is written.
            for (int y = dy1; y < dy2; ++y)
            {
                int dstix = (y * dstStride) + dx1;
                // The mask index is relative to (dstX, dstY).
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x)
                {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    // In reverse ignores source-color values; the mask scales the destination.
                    final int fbR = sv * ((mv >>> 16) & 0xFF);
                    final int fbG = sv * ((mv >>> 8) & 0xFF);
                    final int fbB = sv * (mv & 0xFF);

                    // Scales by mask/255 with rounding. With the source bit set, destination 200
                    // with mask 128 gives (200*128+127)/255 = 100. Mask 255 keeps the channel and
                    // mask 0 clears it; a clear bit clears it too.
                    final int dr = (((dv) & 0xFF) * fbR + 0x7F) / 0xFF;
                    final int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
                    final int db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 0xFF;

                    // Red is in the low byte; bits 24-31 are cleared.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
