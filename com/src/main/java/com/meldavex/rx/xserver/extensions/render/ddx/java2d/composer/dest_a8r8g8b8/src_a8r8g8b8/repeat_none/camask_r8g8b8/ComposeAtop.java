/*
 * Composites a source picture onto a destination picture in place with the Atop operator and a
 * per-channel mask. Each pixel is a packed int, with alpha in the top byte and red, green and blue
 * below it. compose reads the raw int arrays of both buffers and of the mask, clips every
 * destination clip box to the source extents, and walks each row with source, destination and mask
 * indices advanced together.
 */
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

public class ComposeAtop implements IComposer {
    /**
     * The red, green and blue bytes of each mask pixel weight the matching colour channels. The
     * row stride is the image width, and the mask origin is aligned with dstX, dstY.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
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

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // With no clip region, the whole destination drawable extent is composited.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin is shifted onto the destination. For example, srcX -3 with dstX
        // 10 becomes srcX 0 and dstX 13.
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

        // Adding this offset to the source edges gives the source extent on the destination
        // surface.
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

            // A box outside the source leaves dy1 >= dy2 or dx1 >= dx2 after clipping, so nothing
            // is written for it.
            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //fa = Da, fb = 1 - Sa * mask component (alpha factor 1 - Sa)
                    int fa = dv >>> 24;
                    // Alpha gets factor 1 - Sa, so the result alpha stays Da. Each colour channel
                    // keeps the destination scaled by 1 minus Sa times that mask channel.
                    int fbA = 255 - (sv >>> 24);
                    // Sa 255 with a red mask of 128 gives (32640 + 127)/255 = 128, so fbR = 127
                    // and roughly half the destination red is kept.
                    int fbR = 255 - ((sv >>> 24) * (mv >>> 16 & 0xff) + 255 / 2) / 255;
                    int fbG = 255 - ((sv >>> 24) * (mv >>> 8 & 0xff) + 255 / 2) / 255;
                    int fbB = 255 - ((sv >>> 24) * (mv & 0xff) + 255 / 2) / 255;

                    // Sa*Da + Da*(255 - Sa) is 255*Da, so rounding returns the destination alpha
                    // unchanged.
                    int da = ((sv >>> 24) * fa + (dv >>> 24) * fbA + 255 / 2) / 255;
                    if (da > 255) da = 255;
                    // Colour can pass 255. For example, Sa 0, Sc 255, mask 255, Da 255 and Dc 255
                    // give 510 before the clamp.
                    int dr = (((sv >>> 16 & 0xff) * (mv >>> 16 & 0xff) + 255 / 2) / 255 * fa + (dv >>> 16 & 0xff) * fbR + 255 / 2) / 255;
                    if (dr > 255) dr = 255;
                    int dg = (((sv >>> 8 & 0xff) * (mv >>> 8 & 0xff) + 255 / 2) / 255 * fa + (dv >>> 8 & 0xff) * fbG + 255 / 2) / 255;
                    if (dg > 255) dg = 255;
                    int db = (((sv & 0xff) * (mv & 0xff) + 255 / 2) / 255 * fa + (dv & 0xff) * fbB + 255 / 2) / 255;
                    if (db > 255) db = 255;

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }


}
