/*
 * Rewrites each destination pixel that lies in both the destination clip and the source extent,
 * keeping its low three bytes and setting bits 24 to 31 to zero. After the destination and mask
 * buffers are fetched, a null clip becomes the drawable extent and a negative source origin is
 * moved onto the destination origin. Each clip box is trimmed to the source area, whose right and
 * bottom limits are the source drawable size plus its surface translation, and is then walked row
 * by row. The stored value depends only on the old destination pixel.
 */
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

public class ComposeConjointOverReverse implements IComposer {

    /**
     * Must be backed by a DataBufferInt for the cast in compose; its width is the mask row length.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        DataBufferInt maskDataBuffer = (DataBufferInt) maskImage.getData().getDataBuffer();
        final int[] maskRawStorage = maskDataBuffer.getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Clamping srcY -2 with dstY 5 gives srcY 0 and dstY 7, so the first destination row that
        // can be touched is 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // These offsets keep the trimmed box aligned to the source: the lower bound is
        // srcX+toDestX, which equals dstX.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clip the box to the source extent in destination coordinates
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY)dy2 = srcY2+toDestY;

            for (int y = dy1 ; y < dy2 ; y++) {
                // Destination and mask indices start at the box's left edge and then advance by
                // one per pixel.
                int dstix = (y*dstStride) + dx1;
                int maskix = ((y - dstY)*maskStride) + (dx1-dstX);

                for (int x = dx1 ; x < dx2 ; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = (mv) & 0xFF;

                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255*255)/faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255*255)/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255*255)/faDivB;

                    faR = faR > 255 ? 0 : 255-faR;
                    faG = faG > 255 ? 0 : 255-faG;
                    faB = faB > 255 ? 0 : 255-faB;

                    // The three channel bytes are unpacked and repacked in the same positions, so
                    // only the top byte changes.
                    int dr = dv&0xFF;
                    int dg = (dv >>> 8)&0xFF;
                    int db = (dv >>> 16)&0xFF;

                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
