/*
 * Blends source pixels into the destination in place, per channel, with the mask channel as the
 * weight, over every box of the clip region trimmed to the source's extent. compose moves negative
 * source offsets onto the destination offsets and maps each source column c to destination column
 * c + (dstX - srcX). The mask is anchored at (dstX, dstY). Each row is then walked with running
 * indices into the source, destination and mask int arrays.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_b8g8r8;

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
 * Composer for a b8g8r8 destination: per channel, out = (source * mask + destination * (0xFF -
 * mask)) / 0xFF, clamped to 0xFF. The source is r8g8b8, so red comes from bits 16-23 of the source
 * and bits 0-7 of the destination.
 */
public class ComposeDisjointOver implements IComposer {

    /**
     * Must be backed by a DataBufferInt; its width is used as its row stride and its channels are
     * read with red in the low byte.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        // dest
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both pixel buffers must be int-backed, or these casts throw a ClassCastException.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // src
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // mask
        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the destination drawable's full extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // For srcX = -3, dstX = 10 this gives srcX 0, dstX 13; the source/destination offset stays
        // 13, and destination columns 10-12 fall outside the clamp and are left as they were.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Source columns and rows read are kept below the drawable size plus the surface
        // translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // A box that the clamp leaves empty writes nothing.
        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // clamp src box to srcPicture
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {

                // The source index is the destination position minus toDestX and toDestY; the mask
                // index is relative to (dstX, dstY), which the clamp keeps at 0 or more.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    // The destination pixel is read before the same slot is overwritten below, so
                    // the blend uses its earlier value.
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    int mR = (mv & 0x000000FF);
                    int mG = (mv & 0x0000FF00) >>> 8;
                    int mB = (mv & 0x00FF0000) >>> 16;

                    // This is exactly 0xFF - m, since 0xFF*(0xFF - m) divides by 0xFF.
                    int fbR = (0xFF * (0xFF - mR) / 0xFF);
                    int fbG = (0xFF * (0xFF - mG) / 0xFF);
                    int fbB = (0xFF * (0xFF - mB) / 0xFF);
                    // fr=1
                    if (fbR > 0xFF) {
                        fbR = 0xFF;
                    }
                    if (fbG > 0xFF) {
                        fbG = 0xFF;
                    }
                    if (fbB > 0xFF) {
                        fbB = 0xFF;
                    }

                    // split channels (dest is b8g8r8)
                    int fR = mR;
                    int fG = mG;
                    int fB = mB;
                    int sR = (sv & 0x00FF0000) >>> 16;
                    int sG = (sv & 0x0000FF00) >>> 8;
                    int sB = (sv & 0x000000FF);
                    int dR = (dv & 0x000000FF);
                    int dG = (dv & 0x0000FF00) >>> 8;
                    int dB = (dv & 0x00FF0000) >>> 16;

                    // out
                    int dr = ((fR * sR + dR * fbR) + 0x7F) / 0xFF;
                    if (dr > 0xFF) {
                        dr = 0xFF;
                    }
                    int dg = ((fG * sG + dG * fbG) + 0x7F) / 0xFF;
                    if (dg > 0xFF) {
                        dg = 0xFF;
                    }
                    int db = ((fB * sB + dB * fbB) + 0x7F) / 0xFF;
                    if (db > 0xFF) {
                        db = 0xFF;
                    }

                    // store
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    // next
                    dstix++;
                    srcix++;
                    // All three indices are rebuilt from y at the start of the next row.
                    maskix++;
                }
            }
        }
    }
}
