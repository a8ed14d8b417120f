/*
 * Blends a source picture that keeps red in the low byte and blue in bits 16 to 23 into a 32-bit
 * ARGB destination buffer, writing the results in place. A per-channel mask image with the same
 * byte order weights the blend. compose moves negative source offsets onto the destination, clamps
 * every box of the destination clip to the translated source rectangle, then walks each row pixel
 * by pixel. The source weight is fixed at 255, and each destination weight comes from the mask
 * channel and the destination alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOver implements IComposer {

    /**
     * Its buffer must be a DataBufferInt or the cast in compose fails, and its width serves as the
     * row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int []) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int []) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole drawable extents are composited.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source offsets move onto the destination: srcX -3 and dstX 10 become 0 and 13.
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

        // dreadful pixel by pixel manipulation :(
        // todo: optimize, get 2 different cases: 32 bit drawble and 32 bit picture
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2(); // not included
            int dy2 = box.getY2(); // not included

            // Clamping to the mapped source rectangle keeps reads inside the source; a box outside
            // it leaves dx1 >= dx2 or dy1 >= dy2 and draws nothing.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y)
            {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // The mask is indexed relative to dstX, dstY, so it must cover the clipped area
                // starting there.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {

                    // all integer arithmetic!!

                    int sv = srcRawStorage[srcix];      // xbgr
                    int dv = dstRawStorage[dstix];      // argb
                    int mv = maskRawStorage[maskix];    // xbgr

                    // Each weight is 255*m/dstA inverted to 255 minus it, or 0 when that is above
                    // 255 or dstA is 0. Mask red 128 with dstA 255 gives fbR 127; 65025/dstA never
                    // drops below 255, so fbA is always 0.
                    int fbDiv = dv >>> 24;
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * 255) / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (mv & 0x000000ff)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * ((mv & 0x0000ff00) >>> 8)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * ((mv & 0x00ff0000) >>> 16)) / fbDiv;
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // actual compose

                    int da = (255 * 255 + (dv >>> 24) * fbA + 127) / 255;
                    // Since fbA is 0 and the first term alone gives 255, the output alpha is
                    // always 255.
                    if (da > 255) da = 255;

                    // Example: source red 100, destination red 200 and fbR 127 give (25500 + 25400
                    // + 127) / 255 = 200, where +127 rounds to nearest.
                    int dr = (255 * ((sv & 0x000000ff)) + ((dv & 0x00ff0000) >>> 16) * fbR + 127) / 255;
                    if (dr > 255) dr = 255;

                    int dg = (255 * ((sv & 0x0000ff00) >>> 8) + ((dv & 0x0000ff00) >>> 8) * fbG + 127) / 255;
                    if (dg > 255) dg = 255;

                    int db = (255 * ((sv & 0x00ff0000) >>> 16) + ((dv & 0x000000ff)) * fbB + 127) / 255;
                    if (db > 255) db = 255;

                    int result = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstRawStorage[dstix] = result;

                    // All three indices step one int per pixel.
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
