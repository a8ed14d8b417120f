/*
 * Paints an opaque source over a destination that stores one alpha byte per pixel, weighting the
 * source by the alpha byte of each mask int. compose reads the destination's raw bytes and stride
 * and treats a null clip as the drawable's extents. It folds a negative source origin into the
 * destination origin and clamps each clip box to the source rectangle moved to destination space.
 * Each covered byte is then replaced in place by the mask alpha plus the existing alpha scaled by
 * the remaining weight. Source pixel values are never read, only the source's width, height and
 * surface translation.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeOver implements IComposer {
    /**
     * The mask's width serves as its row stride, and compose requires an int-backed data buffer.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // One byte per pixel, addressed y * dstStride + x.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // No clip means the drawable's whole extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // srcX -3 with dstX 10 becomes srcX 0 and dstX 13, so destination and mask start past the
        // missing source columns.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        // Source extents, used to clip each destination box; mask rows are indexed relative to dstX/dstY.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+ translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // srcX + toDestX equals dstX, so boxes are clamped to [dstX, srcX2 + toDestX). A box
            // outside that range becomes empty and its loops do not run.
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask index is the offset from the adjusted destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // Weight left over for the existing destination alpha.
                    int fbA = 255 - (mv >>> 24);

                    // The first term is the opaque source weighted by the mask alpha. For example,
                    // dv 100 with mask alpha 0 gives (0 + 25500 + 127)/255 = 100, unchanged.
                    int da = ((mv >>> 24) * 255 + (dv & 0xFF) * fbA + 127) / 255;
                    // With dv 100 and mask alpha 200, (51000 + 5500 + 127)/255 = 222. Because the
                    // two weights add up to 255, the result stays within 0..255.
                    if (da > 255) {
                        da = 255;
                    }
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
    
}
