/*
 * Multiplies each colour channel of a 32-bit destination surface, inside the clip region, by the
 * product of a 1-bit source pixel and the matching channel of a per-component mask. compose first
 * reads the raw int arrays and strides of the destination, source and mask. It then moves negative
 * source offsets onto the destination and narrows each clip box to the source rectangle placed on
 * the destination. Each pixel in the box is read, scaled and written back in place, so the
 * destination array is both input and output. The mask is indexed from the destination origin
 * (dstX, dstY), so it must cover every pixel written.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_b8g8r8;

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
 * Renders a Conjoint In Reverse operation with a component alpha mask: each destination channel is
 * scaled by the source bit times the matching mask channel.
 */
public class ComposeConjointInReverse implements IComposer
{
    /**
     * The per-component mask, whose raster must be backed by a DataBufferInt; each int is read as
     * red in bits 0-7, green in 8-15 and blue in 16-23.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(final BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
                        int dstX, int dstY)
    {
        // Assume b8g8r8:
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Shifting left by 5 turns the source row stride from ints into bits, because one source
        // pixel is one bit; a stride of 4 ints gives 128 pixels per row.
        int srcStride = srcBuffer.getStorageStride()<<5;
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source offset moves the destination start by the same amount, so the two stay
        // aligned; e.g. srcX -3 with dstX 10 becomes srcX 0 and dstX 13.
        if (srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + (translation.x);
        final int srcY2 = srcPicture.getDrawable().getHeight() + (translation.y);

        // Adding toDestX to a source column gives its destination column; the step above
        // guarantees srcX is not negative here.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // These checks narrow the box to the source area placed on the destination, from
            // (dstX, dstY) to (srcX2 + toDestX, srcY2 + toDestY); a box wholly outside ends with
            // x1 >= x2 or y1 >= y2, and its loops then run zero times.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;
            for (int y = dy1; y < dy2; ++y)
            {
                // The destination index counts one int per pixel, and the mask index starts at row
                // y - dstY and column dx1 - dstX; both advance by one per pixel.
                int dstix = y * dstStride + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x, ++(dstix), ++(maskix))
                {
                    final int dv = dstRawStorage[dstix];

                    final int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    // The factor equals the source bit times the mask channel, 0..255; e.g. m 128
                    // under a set bit gives 128.
                    int fbR = (255 * sv * (mv & 0xFF)) / 255;
                    int fbG = (255 * sv * ((mv >>> 8) & 0xFF)) / 255;
                    int fbB = (255 * sv * ((mv >>> 16) & 0xFF)) / 255;
                    if (fbR > 255)
                        fbR = 255;
                    if (fbG > 255)
                        fbG = 255;
                    if (fbB > 255)
                        fbB = 255;

                    // Adding 127 before dividing by 255 rounds to the nearest value: channel 200
                    // with factor 128 gives (25600 + 127) / 255 = 100.
                    final int dr = (((dv & 0xFF) * fbR) + 127) / 255;
                    final int dg = (((dv >>> 8) & 0xFF) * fbG + 127) / 255;
                    final int db = (((dv >>> 16) & 0xFF) * fbB + 127) / 255;
                    // Red goes back into bits 0-7, green into 8-15 and blue into 16-23, and the
                    // top byte is written as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
}
