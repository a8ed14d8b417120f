/*
 * Applies a per-channel mask to a b8g8r8 destination surface, scaling each destination channel by
 * the matching mask byte over 255; source pixels are never read. The source picture still bounds
 * the covered area: negative source origins shift the destination origin, and every clip box is
 * clamped to the source's translated width and height. With no clip region the destination
 * drawable's extents are used.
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

public class ComposeAtopReverse
    implements IComposer
{
    /**
     * Mask with one weight per channel in its red, green and blue bytes, read as an int array with
     * a stride equal to its width.
     */
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture,
        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final int[] maskRawStorage =
            ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        int dstix, maskix, dx1, dx2, dy1, dy2, x, y;

        if(dstClipOnSurface == null) {
            dstClipOnSurface =
                RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }

        // Keeps only the part of the source area at non-negative coordinates, moving dstX by the
        // same distance so the mask origin follows.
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

        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;

        for(Box box : dstClipOnSurface) {
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();

            // Clamping each clip box to the translated source rectangle limits the writes to the
            // area a source of that size would cover.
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
                dstix = y * dstStride + dx1;
                // The mask index counts from dstX and dstY, not from the surface origin.
                maskix = (y-dstY) * maskStride + (dx1-dstX);

                for(x = dx1; x < dx2; x++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int dr,dg,db;
                    {
                    final int fbR = ((mv >>> 16) & 0xff);
                    final int fbG = ((mv >>>  8) & 0xff);
                    final int fbB = ((mv       ) & 0xff);

                    // Worked values: mask 255 leaves a channel unchanged, since (d*255 + 127)/255
                    // = d; mask 0 gives 0; mask 128 with d 200 gives (25600 + 127)/255 = 100.
                    final int fbDiv = 255;

                        // solve color equation and round it
                        // c = c*(fb) + 0x7f
                        dr = (((dv       ) & 0xff) * fbR + 0x7f) / fbDiv;
                        dg = (((dv >>> 8 ) & 0xff) * fbG + 0x7f) / fbDiv;
                        db = (((dv >>> 16) & 0xff) * fbB + 0x7f) / fbDiv;
                    }

                    // Writes back in b8g8r8 order; each product stays at most 255, so no clamp is
                    // needed.
                    dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
