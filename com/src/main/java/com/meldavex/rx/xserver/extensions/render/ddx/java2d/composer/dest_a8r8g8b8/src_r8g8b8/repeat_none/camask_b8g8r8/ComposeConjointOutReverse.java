/*
 * Rewrites the destination pixels inside the clip and the source extents in place, multiplying
 * each channel by a factor built from a mask and the destination's own alpha. The source picture
 * only bounds the area through its size and surface translation. compose uses the whole
 * destination drawable when the clip is null, shifts a negative source origin onto the
 * destination, narrows every clip box, and steps through its rows with running destination and
 * mask indices.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOutReverse implements IComposer {
    /**
     * Mask pixels hold red in the low byte, green next and blue in bits 16 to 23, with mask (0,0)
     * aligned to destination (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Moving a negative source origin to 0 also shifts dstX and dstY, and with them the mask
        // origin used below.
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
            // Clamping keeps dx1 >= dstX and dy1 >= dstY so mask indices never go negative; a box
            // outside the source window ends empty and is skipped.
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

            for (int y = dy1; y < dy2; ++y) {
                int dstix = ((y * dstStride) + dx1);
                int maskix = (((y - dstY) * maskStride) + (dx1 - dstX));
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // FA_b = 1 - min(α_a / α_b, 1)

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The divisor is the destination alpha. When it is 0, every factor becomes
                    // Integer.MAX_VALUE and then 0 below, so the pixel is written as all zero.
                    int fbDiv = (dv >>> 24);

                    // 255*255 divided by any alpha from 1 to 255 is at least 255, so fbA always
                    // ends at 0 and the written alpha is 0.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : (((255*255) / (fbDiv)));
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (((255*((mv) & 0xFF)) / (fbDiv)));
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (((255*((mv >>> 8) & 0xFF)) / (fbDiv)));
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (((255*((mv >>> 16) & 0xFF)) / (fbDiv)));

                    // A value above 255 maps to 0, otherwise to 255 minus the value. Example:
                    // destination alpha 200 and mask red 100 give 127, so fbR is 128 and
                    // destination red 80 becomes (80*128+127)/255 = 40.
                    fbA = fbA > 255 ? 0 : 255 - fbA;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;

                    // The rounded multiply by factor/255 keeps every channel in 0 to 255, so the
                    // fields pack without masking.
                    int da = ((((dv>>>24) & 0xFF) * fbA) + 0x7F) / 0xFF;
                    int dr = ((((dv>>>16) & 0xFF) * fbR) + 0x7F) / 0xFF;
                    int dg = ((((dv>>>8) & 0xFF) * fbG) + 0x7F) / 0xFF;
                    int db = (((dv & 0xFF) * fbB) + 0x7F) / 0xFF;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | (db);
                }
            }
        }
    }
}
