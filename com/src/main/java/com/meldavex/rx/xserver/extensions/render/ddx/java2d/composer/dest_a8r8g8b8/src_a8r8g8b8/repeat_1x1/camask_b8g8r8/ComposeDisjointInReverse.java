/*
 * Rewrites a clip region of an ARGB destination surface in place, walking each box row by row with
 * a destination index and a mask index that move together. Each color channel's factor is 255
 * minus (65025 minus source alpha times that mask byte) over dest alpha, floored at 0. The alpha
 * factor uses 255 times (255 minus source alpha) instead. Example: source alpha 0 over dest alpha
 * 255 gives quotients of 255 and factors of 0, clearing the pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Scales the destination by factors from the source alpha and the mask; only the source alpha is
 * read.
 */
public class ComposeDisjointInReverse implements IComposer {
    /**
     * Per-channel mask with red in the low byte, green next and blue in bits 16 to 23. Its
     * top-left pixel lines up with (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        // Only the alpha of the single source pixel is read.
        final int sa = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip composes over the drawable's full extents.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box b : dstClipOnSurface) {
            final int dx1 = b.getX1();
            final int dy1 = b.getY1();
            final int dx2 = b.getX2();
            final int dy2 = b.getY2();
            for(int y = dy1; y < dy2; ++ y) {
                int dstix = y * dstStride + dx1;

                // Example: dstX 10, dstY 5 and pixel (12, 7) read mask index 2 times maskStride
                // plus 2.
                final int mask1y = y - dstY;
                int maskix = mask1y * maskStride + (dx1 - dstX);
                for(int x = dx1; x < dx2; ++ x) {
                    // NOTE only the source alpha is read
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int fbDiv = dv >>> 24;
                    // The alpha factor takes source alpha without the mask, while the color
                    // factors take it times each mask byte.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - sa) / fbDiv;
                    // Example: dest alpha 255 with source alpha and mask red 255 gives 0, so fbR =
                    // 255 and red is kept. Mask red 0 gives 255, so red is cleared. Dest alpha 0
                    // clears the whole pixel.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - sa * (mv & 0xFF)) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - sa * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - sa * ((mv >>> 16) & 0xFF)) / fbDiv;
                    // 255 minus the quotient, floored at 0, so a quotient of 255 or more removes
                    // that channel.
                    fbA = (fbA > 255) ? 0 : 255 - fbA;
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // Only the dest term is left. It is at most (65025 + 127) / 255 = 255, so no
                    // clamp is needed.
                    int da = (((dv >>> 24) * fbA) + 0x7F) /
                            0xFF;
                    int dr = (((dv >>> 16 & 0xFF) * fbR) + 0x7F) /
                            0xFF;
                    int dg = (((dv >>> 8 & 0xFF) * fbG) + 0x7F) /
                            0xFF;
                    int db = (((dv & 0xFF) * fbB) + 0x7F) /
                            0xFF;

                    // Repacks alpha, red, green and blue from the top byte down.
                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;
                    ++ dstix;
                    ++ maskix;
                }
            }
        }
    }
}
