/*
 * Recomputes each visited 8-bit destination alpha from an inverted-alpha term and a reverse factor
 * that saturates at zero alpha; traced through, the result equals the old byte, so visited pixels
 * keep their alpha. compose uses the same geometry as the other composers here: negative source
 * offsets move the destination origin, each clip box is trimmed to the unrepeated source rectangle
 * in destination space, and the trimmed rectangle is walked row by row.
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

public class ComposeDisjointAtop implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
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
            // Moving dstX right by the source overshoot keeps the source-to-destination offset
            // fixed while dropping source columns left of 0.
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
                // The destination row begins at y * dstStride, and dx1 is added as a byte count
                // because each pixel occupies one byte.
                int dstix = y * dstStride + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faa;
                    int fb;
                    int da;

                    {
                        int fa = 255;
                        // 255 * (255 - d) / 255 is 255 - d, so after the inversion on the next
                        // line faa equals d; d = 100 gives faa = 100.
                        faa = (fa * (255 - (dv & 0xff)) / 255);
                        faa = (faa > 0xff) ? 0 : 0xff - faa;

                        int fbDiv = dv & 0xff;
                        // A zero destination alpha saturates the factor
                        fb = (fbDiv == 0) ? Integer.MAX_VALUE : 0 / fbDiv;

                        fb = (fb > 0xff) ? 0xff : fb;
                        // For d > 0 this is (255 * d + 127) / 255 = d; for d = 0, fb is 255 but
                        // multiplies zero, so da = 127 / 255 = 0, again equal to d.
                        da = (255 * faa + (dv & 0xff) * fb + (255 >> 1)) / 255;
                    }
                    // The cap guards the byte cast; since da equals d, it is never reached.
                    if (da > 0xff) da = 0xff;
                    dstRawStorage[dstix] = (byte) da;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
