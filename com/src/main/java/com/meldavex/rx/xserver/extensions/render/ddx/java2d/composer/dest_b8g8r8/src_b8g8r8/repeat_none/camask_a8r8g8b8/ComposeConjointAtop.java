/*
 * Blends a source picture into a destination through a per-channel mask, using the same clipping
 * and traversal as the other composers here. For each channel it computes a source factor of
 * min(65025/m, 255) scaled by m/255 and a destination factor of 255 minus 255*m/255, where m is
 * the mask byte. Traced over every m from 0 to 255, the source factor ends equal to m and the
 * destination factor equals 255 - m. Each pixel therefore becomes m*src + (255-m)*dst, rounded,
 * with the destination's top byte written as zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeConjointAtop implements IComposer {
    /**
     * Packed-int mask whose bytes at bits 16, 8 and 0 weight the pixel bytes at bits 0, 8 and 16;
     * its top byte is unused.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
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

        // getData copies the raster; the cast requires an int-backed mask, and its width serves as
        // the stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip is replaced by the destination drawable's full extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is moved onto the destination; srcX = -2, dstX = 5 becomes srcX
        // = 0, dstX = 7.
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

            // Clamps the box to the source span in destination coordinates; an empty result means
            // no row is drawn.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Row start indices; the mask is indexed from (dstX, dstY).
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faR, faG, faB;
                    int fbR, fbG, fbB;
                    int dr, dg, db;

                    //FSA = min(Da/Sa, 1), separate for each RGB
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv) & 0xff;

                    // A zero mask byte yields Integer.MAX_VALUE; for m in 1..255, 65025/m is at
                    // least 255, so after the clamp each factor is 255.
                    faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivR;
                    faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivG;
                    faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivB;

                    // Clamping must come before the multiply below, since Integer.MAX_VALUE times
                    // a mask byte would overflow.
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    //FDA = max(1 - Sa/Da, 0)
                    int fbDiv = 255;
                    // 255*m/255 is m itself and at most 255, so the next step always takes 255 -
                    // m; m = 64 gives 191.
                    fbR = (255 * ((mv >>> 16) & 0xff)) / 255;
                    fbG = (255 * ((mv >>> 8) & 0xff)) / 255;
                    fbB = (255 * (mv & 0xff)) / 255;

                    fbR = (fbR > 255) ? 0 : (fbDiv - fbR);
                    fbG = (fbG > 255) ? 0 : (fbDiv - fbG);
                    fbB = (fbB > 255) ? 0 : (fbDiv - fbB);

                    //Dest = Src * FSA + Dest * FDA, per channel
                    dr = ((sv & 0xff) * faR + (dv & 0xff) * fbR + 127) / 255;
                    if (dr > 255) dr = 255;
                    dg = (((sv >>> 8) & 0xff) * faG + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 255) dg = 255;
                    db = (((sv >>> 16) & 0xff) * faB + ((dv >>> 16) & 0xff) * fbB + 127) / 255;
                    if (db > 255) db = 255;

                    // The alpha byte is dropped and written as zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
