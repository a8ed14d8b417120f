/*
 * Scales each destination channel in place by the matching mask channel, over every box of the
 * clip region trimmed to the source's extent. The source picture supplies only its size, its
 * surface translation and the srcX/srcY offsets; its pixels are never read. Negative source
 * offsets are first moved onto the destination offsets. The mask is then anchored at (dstX, dstY)
 * in destination coordinates and read in step with the destination along each row.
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

public class ComposeDisjointInReverse implements IComposer {

    /**
     * Must be backed by a DataBufferInt; its channels are read with red in the low byte.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        // dest
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // mask
        int maskRawStorage[] = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The mask width serves as its row stride, so mask rows are taken as exactly that many
        // ints.
        int maskStride = maskImage.getWidth();

        // A null clip means the destination drawable's full extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // For srcX = -2, dstX = 5 this gives srcX 0, dstX 7, so destination columns 5-6 fall
        // outside the clamp below and stay untouched.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The right and bottom limits on source columns and rows are the drawable size plus the
        // surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // A box trimmed to zero or negative width or height writes nothing.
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

                int dstix = y * dstStride + dx1;
                // dx1 >= dstX and y >= dstY after clamping, so the mask row and column start at 0
                // or more.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    int mR = (mv & 0x000000FF);
                    int mG = (mv & 0x0000FF00) >>> 8;
                    int mB = (mv & 0x00FF0000) >>> 16;

                    // 0xFF*(0xFF - m) is divisible by 0xFF, so fb is exactly 0xFF - m, and the
                    // next step turns it back into m; for m = 128, fb is 127, then 128.
                    int fbR = (0xFF * (0xFF - mR) / 0xFF);
                    int fbG = (0xFF * (0xFF - mG) / 0xFF);
                    int fbB = (0xFF * (0xFF - mB) / 0xFF);
                    // fr=0
                    fbR = (fbR > 0xFF ? 0 : 0xFF - fbR);
                    fbG = (fbG > 0xFF ? 0 : 0xFF - fbG);
                    fbB = (fbB > 0xFF ? 0 : 0xFF - fbB);

                    // split channels (dest is b8g8r8)
                    int dR = (dv & 0x000000FF);
                    int dG = (dv & 0x0000FF00) >>> 8;
                    int dB = (dv & 0x00FF0000) >>> 16;

                    // out
                    int dr = ((dR * fbR) + 0x7F) / 0xFF;
                    int dg = ((dG * fbG) + 0x7F) / 0xFF;
                    int db = ((dB * fbB) + 0x7F) / 0xFF;

                    // store
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    // next
                    dstix++;
                    // Both indices are rebuilt from y at each row start, so padding beyond a row's
                    // end in either buffer is skipped.
                    maskix++;
                }
            }
        }
    }
}
