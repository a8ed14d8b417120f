package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Reverse atop composite of an ARGB source onto an ARGB destination through a per-channel mask,
 * with no source repeat.
 */
public class ComposeAtopReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The mask must be int-packed with rows exactly getWidth() long, or this cast fails.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Shifting dstX by the same amount keeps toDestX fixed, so source and destination stay
        // aligned. The mask origin moves with dstX.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //Clip the box to the source extents
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            // If the box misses the source entirely, the clipped bounds cross and no rows are
            // visited.
            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // The mask is indexed from the destination origin (dstX, dstY), not from the
                // source.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The source, weighted by the mask, is weighted by 1 - Da, so an opaque
                    // destination (Da 255) takes nothing from the source. Alpha keeps the
                    // destination scaled by Sa (fbA), while colour keeps it scaled by Sa times the
                    // matching mask channel.
                    int fa = 255 - (dv >>> 24);
                    int fbA = sv >>> 24;
                    int fbR = ((sv >>> 24) * (mv >>> 16 & 0xff) + 255 / 2) / 255;
                    int fbG = ((sv >>> 24) * (mv >>> 8 & 0xff) + 255 / 2) / 255;
                    int fbB = ((sv >>> 24) * (mv & 0xff) + 255 / 2) / 255;

                    /**
                     * (Composite operator: ATOP reverse)
                     *
                     * fa = 1 - Da
                     * fb = Sa * mask component (alpha factor Sa)
                     *
                     *Da = (1 - Da) * Sa + Sa * Da
                     *Dc = (1 - Da) * Sc * mask + Sa * mask * Dc
                     *
                     */

                    int da = ((sv >>> 24) * fa + (dv >>> 24) * fbA + 255 / 2) / 255;
                    // Sa*(255-Da) + Da*Sa never exceeds 255*255, so alpha stays within 255 after
                    // rounding.
                    if (da > 255) da = 255;
                    // Colour can reach 510. For example, Sc 255, Sa 255, Da 0, Dc 255 and mask 255
                    // give (65025 + 65025 + 127)/255, which is then clamped to 255.
                    int dr = (((sv >>> 16 & 0xff) * (mv >>> 16 & 0xff) + 255 / 2) / 255 * fa + (dv >>> 16 & 0xff) * fbR + 255 / 2) / 255;
                    if (dr > 255) dr = 255;
                    int dg = (((sv >>> 8 & 0xff) * (mv >>> 8 & 0xff) + 255 / 2) / 255 * fa + (dv >>> 8 & 0xff) * fbG + 255 / 2) / 255;
                    if (dg > 255) dg = 255;
                    int db = (((sv & 0xff) * (mv & 0xff) + 255 / 2) / 255 * fa + (dv & 0xff) * fbB + 255 / 2) / 255;
                    if (db > 255) db = 255;

                    //Store back
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;


                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
