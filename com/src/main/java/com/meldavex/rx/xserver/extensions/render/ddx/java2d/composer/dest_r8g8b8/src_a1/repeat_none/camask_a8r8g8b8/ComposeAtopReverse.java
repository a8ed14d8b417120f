package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * Composes onto a 0xRRGGBB destination with a per-channel 0xAARRGGBB mask. The source is read only
 * for its alpha; its size only bounds the written area.
 */
public class ComposeAtopReverse implements IComposer {
    final private BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        // dst
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        //mask
        final int[] maskRawStorage =  ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The stride is the image width, so mask rows must be unpadded, and the mask must be
        // backed by DataBufferInt or the cast above fails.
        final int maskStride = maskImage.getWidth();

        int dv, mv;
        int fbR, fbG, fbB;
        int dr, dg, db;

        // if clip not specified, assume surface size
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // make sure we start from positive coords
        if (srcX < 0) {
            // Moving dstX by the same amount keeps pixels aligned and shifts the mask origin too.
            // For example, srcX -2 and dstX 5 become 0 and 7.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // XRender axis related to drawable origin, so need to compensate to
        // user axis
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // make sure we don't access "out of source"
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // The source is one bit per pixel, most significant bit first; its stride is counted in bits.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride() << 5;
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if (dx1 < srcX +toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY +toDestY) {
                dy1 = srcY +toDestY;
            }

            if (dx2 > srcX2 +toDestX) {
                dx2 = srcX2 +toDestX;
            }
            if (dy2 > srcY2 +toDestY) {
                dy2 = srcY2 +toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                // calc indices
                int dstix = y * dstStride + dx1;
                // The mask is indexed relative to dstX, dstY and must cover every clamped pixel,
                // since this index is not range-checked.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {

                    // destination and mask values
                    dv = dstRawStorage[dstix];
                    // Source bit; sv times the mask is each channel's source alpha.
                    int srcix = (y - toDestY) * srcStride + (x - toDestX);
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    mv = sv * maskRawStorage[maskix];

                    // Each channel is scaled by the mask channel itself and rounded to nearest.
                    // Channel 200 with mask 64 gives (200 * 64 + 127) / 255 = 50. Mask 0 clears
                    // the channel, mask 255 keeps it, and the top byte is written as zero.
                    fbR = (mv >>> 16 & 0xff);
                    fbG = (mv >>> 8 & 0xff);
                    fbB = (mv & 0xff);

                    // calc result
                    dr = (((dv >>> 16 & 0xff) * fbR) + 0x7f) / 0xff;
                    dg = (((dv >>> 8 & 0xff) * fbG) + 0x7f) / 0xff;
                    db = (((dv & 0xff) * fbB) + 0x7f) / 0xff;

                    // modify destination
                    dstRawStorage[dstix] = dr << 16 | dg << 8 | db;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
