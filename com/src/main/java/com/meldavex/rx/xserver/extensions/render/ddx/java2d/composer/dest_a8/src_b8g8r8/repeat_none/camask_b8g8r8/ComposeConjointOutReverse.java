/*
 * Writes zero into the 8-bit alpha of every destination pixel it visits, reaching that value
 * through a saturating per-pixel factor computed from the old alpha byte. compose first moves
 * negative source offsets onto the destination, clips each region box to the unrepeated source
 * footprint, and then rewrites those bytes row by row while a mask index advances alongside the
 * destination index.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        final int maskStride = maskImage.getWidth();

        // If no clipping is specified, create a region covering the entire drawable
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // TODO:  assumes SAME end of src and dst and mask, whenever they overlap
        //  Neither source nor destination is repeating, so if either off screen there's no overlap
        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // toDestX and toDestY convert source coordinates to destination coordinates; after the
        // normalization above, srcX + toDestX equals dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if(dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if(dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }

            if(dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if(dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {
                // dstix is a byte offset because the destination holds one byte per pixel, and
                // both indices step by one per column.
                int dstix = y * dstStride + dx1;
                // The mask origin sits at (dstX, dstY); clamping dx1 and dy1 to dstX and dstY
                // above keeps both mask offsets from going negative.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int fb;
                    int da;
                    {
                        int fbDiv = dv & 0xff;
                        // A zero destination alpha saturates the factor
                        fb = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * 255) / fbDiv;
                        fb = (fb > 0xff) ? 0 : 0xff - fb;
                        // With fb at 0 this reduces to (0 + 127) / 255 = 0, so every visited byte
                        // is written as 0; the + 127 rounds to the nearest value.
                        da = ((dv & 0xff) * fb + (255 >> 1)) / 255;
                    }
                    dstRawStorage[dstix] = (byte) da;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
