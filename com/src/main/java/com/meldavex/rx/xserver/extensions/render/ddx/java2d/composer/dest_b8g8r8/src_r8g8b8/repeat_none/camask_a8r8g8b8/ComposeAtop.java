/*
 * Composites an r8g8b8 source picture onto a b8g8r8 destination surface through a per-channel mask
 * image, writing each result straight into the destination's int pixel array. The single compose
 * call first settles the clip: the whole destination is used when no clip is given. It then shifts
 * the origins so the source starts at a non-negative coordinate, and clamps every clip box to the
 * source's translated extent. For each covered pixel, each colour channel becomes mask*src +
 * (255-mask)*dst, rounded and divided by 255. The mask is addressed from the destination origin,
 * so it must cover the composite area.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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

public class ComposeAtop
    implements IComposer
{
    /**
     * Per-channel mask read through DataBufferInt, so it must be int-backed; its red, green and
     * blue bytes weight the matching channels and its top byte is not read.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture,
        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        // getData returns a copy of the raster, so the whole mask is copied once per call.
        final int[] maskRawStorage =
            ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        int srcix, dstix, maskix, dx1, dx2, dy1, dy2, x, y;

        if(dstClipOnSurface == null) {
            dstClipOnSurface =
                RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves the destination origin by the same amount: srcX -3 with
        // dstX 10 becomes srcX 0 with dstX 13.
        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

        // Offset from source to destination coordinates; in the example above toDestX is 13, so
        // box columns below 13 are dropped by the clamp that follows.
        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;

        for(Box box : dstClipOnSurface) {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            if(dx1 < srcX+toDestX) {
                dx1 = srcX+toDestX;
            }
            if(dy1 < srcY+toDestY) {
                dy1 = srcY+toDestY;
            }
            if(dx2 > srcX2+toDestX) {
                dx2 = srcX2+toDestX;
            }
            if(dy2 > srcY2+toDestY) {
                dy2 = srcY2+toDestY;
            }

            for(y = dy1; y < dy2; y++) {
                // Source and mask indices are derived once from the clamped start column, then
                // only incremented across the row.
                srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                dstix = y * dstStride + dx1;
                // Mask coordinates count from dstX and dstY, with rows maskStride ints long.
                maskix = (y-dstY) * maskStride + (dx1-dstX);

                for(x = dx1; x < dx2; x++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int dr,dg,db;
                    {
                    // fb = 1 - mask component
                    final int fbR = 255-((mv >>> 16) & 0xff);
                    final int fbG = 255-((mv >>>  8) & 0xff);
                    final int fbB = 255-((mv       ) & 0xff);

                    final int fbDiv = 255;

                        // solve color equation and round it
                        // c = c*alpha + c*(fb) + 0x7f
                        dr = (((mv >>> 16) & 0xff)*((sv >>> 16) & 0xff) + ((dv       ) & 0xff) * fbR + 0x7f) / fbDiv;
                        // Worked example for one channel: mask 128, source 200, destination 100
                        // gives (25600 + 12700 + 127) / 255 = 150; the largest possible sum, 65025
                        // + 127, still divides to 255.
                        if(dr > 255) dr = 255;
                        dg = (((mv >>>  8) & 0xff)*((sv >>>  8) & 0xff) + ((dv >>>  8) & 0xff) * fbG + 0x7f) / fbDiv;
                        if(dg > 255) dg = 255;
                        db = (((mv       ) & 0xff)*((sv       ) & 0xff) + ((dv >>> 16) & 0xff) * fbB + 0x7f) / fbDiv;
                        if(db > 255) db = 255;
                    }

                    // Repacks in destination order, blue in bits 16-23 and red in the low byte, so
                    // any top byte the destination pixel had is not kept.
                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
