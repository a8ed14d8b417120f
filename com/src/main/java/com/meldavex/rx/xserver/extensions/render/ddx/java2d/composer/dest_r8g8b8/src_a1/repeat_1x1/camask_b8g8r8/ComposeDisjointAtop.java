/*
 * Multiplies each destination channel inside a clip region by a factor taken from a mask image and
 * the top bit of a one-pixel source, rewriting the 24-bit pixels in place. When no clip is given,
 * the drawable's extents are used. Each box is walked row by row, with destination and mask
 * indices moving in step. The mask is placed with its origin at (dstX, dstY), so clip boxes must
 * lie within it.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Each destination channel is scaled by 255 minus the source bit times the matching mask channel.
 * Mask red is its low byte, destination red is bits 16-23.
 */
public class ComposeDisjointAtop implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // compose reads the mask as int pixels, with rows width ints apart, from the copy that
        // getData returns.
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // The top bit of the single source pixel is the source alpha, so sv is 0 or 1, and each
        // channel's source alpha is sv times its mask channel.
        final int sv = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // For example, dstY 2 and a box row at y 5 read mask row 3; the column offset is
                // dx1 - dstX.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = sv * maskRawStorage[maskix];
                    int faDivR = (mv & 0xFF);
                    int faDivG = ((mv >>> 8) & 0xFF);
                    int faDivB = ((mv >>> 16) & 0xFF);
                    //fa
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0x0 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0x0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0x0 / faDivB;
                    //fb
                    int fbDiv = 0xFF;
                    faR = faR > 0xFF ? 0 : 0xFF - faR;
                    faG = faG > 0xFF ? 0 : 0xFF - faG;
                    faB = faB > 0xFF ? 0 : 0xFF - faB;

                    // fbDiv * (255 - m) / 255 is exactly 255 - m for a mask byte m in 0..255, and
                    // the clamp below leaves that value as it is.
                    int fbR = (fbDiv * (0xFF - (mv & 0xFF))) / 0xFF;
                    int fbG = (fbDiv * (0xFF - ((mv >>> 8) & 0xFF))) / 0xFF;
                    int fbB = (fbDiv * (0xFF - ((mv >>> 16) & 0xFF))) / 0xFF;

                    fbR = fbR > 0xFF ? 0xFF : fbR;
                    fbG = fbG > 0xFF ? 0xFF : fbG;
                    fbB = fbB > 0xFF ? 0xFF : fbB;

                    // Rounded scaling: d 255 and m 128 give a factor of 127, and (255 * 127 + 127)
                    // / 255 = 127; with sv 0 every factor is 255 and d comes through unchanged.
                    int dr = ((((dv >>> 16) & 0xFF) * fbR) + 0x7F) / fbDiv;
                    int dg = ((((dv >>> 8) & 0xFF) * fbG) + 0x7F) / fbDiv;
                    int db = (((dv & 0xFF) * fbB) + 0x7F) / fbDiv;

                    //RGB storage
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
