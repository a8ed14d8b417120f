/*
 * Blends source and destination through a per-channel mask, with the same clipping and traversal
 * as the other composers here. The source factor is 255 - 65025/m, forced to 0 when the quotient
 * exceeds 255, and the destination factor is 255*m/255, capped at 255. Traced over every m from 0
 * to 255, the source factor always ends at 0 and the destination factor equals m. So although
 * source pixels are read, each channel becomes (dst*m + 127)/255, and the top byte is written as
 * zero.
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

public class ComposeConjointAtopReverse implements IComposer {
    /**
     * Packed-int mask; its bytes at bits 16, 8 and 0 pair with the pixel bytes at bits 0, 8 and
     * 16.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtopReverse(BufferedImage maskImage) {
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

        // getData copies the raster; the cast needs an int-backed image, and its width is the row
        // stride.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // No clip means the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset shifts dstX/dstY instead, so source reads begin at 0.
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

            // Clamps the box to the source span mapped into destination space; if it becomes
            // empty, nothing is drawn for that box.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Per-row start indices; the mask origin is (dstX, dstY).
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

                    //FSA = max(1 - Da/Sa, 0), separate for each RGB
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv) & 0xff;

                    // A zero mask byte yields Integer.MAX_VALUE, which the next step maps to 0.
                    faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivR;
                    faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivG;
                    faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * 255) / faDivB;

                    // For m = 255 the quotient is 255, giving 255 - 255 = 0; for smaller m it
                    // exceeds 255 (m = 254 gives 256), so every case gives 0.
                    faR = (faR > 255) ? 0 : (255 - faR);
                    faG = (faG > 255) ? 0 : (255 - faG);
                    faB = (faB > 255) ? 0 : (255 - faB);

                    //FDA = min(Sa/Da, 1)
                    int fbDiv = 255;
                    // 255*m/255 equals m and never exceeds 255, so the cap below keeps the value
                    // unchanged.
                    fbR = (255 * ((mv >>> 16) & 0xff)) / 255;
                    fbG = (255 * ((mv >>> 8) & 0xff)) / 255;
                    fbB = (255 * (mv & 0xff)) / 255;

                    fbR = (fbR > 255) ? 255 : fbR;
                    fbG = (fbG > 255) ? 255 : fbG;
                    fbB = (fbB > 255) ? 255 : fbB;

                    //Dest = Src * FSA + Dest * FDA, per channel
                    dr = ((sv & 0xff) * faR + (dv & 0xff) * fbR + 127) / 255;
                    if (dr > 255) dr = 255;
                    dg = (((sv >>> 8) & 0xff) * faG + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 255) dg = 255;
                    db = (((sv >>> 16) & 0xff) * faB + ((dv >>> 16) & 0xff) * fbB + 127) / 255;
                    if (db > 255) db = 255;

                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
