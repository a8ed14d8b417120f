/*
 * Walks the clip region, or the drawable extents when none is given, box by box, with the mask
 * indexed relative to (dstX, dstY). Each destination channel is scaled in place by a factor fb. fb
 * is built from the source and destination alphas and, for colour, the matching mask channel. Only
 * the alpha of the first source int is read, so the source colour never reaches the output.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Composes through a per-channel a8r8g8b8 mask onto an a8r8g8b8 destination, in place. The result
 * depends on the destination, the mask and the alpha of the single source pixel.
 */
public class ComposeDisjointInReverse implements IComposer {

    /**
     * Read as int-backed data with its width as row stride. Its origin lines up with (dstX, dstY).
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture,
                        final Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        final int dstX,
                        final int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        // Keeps only the alpha byte of the first source int. The unsigned shift leaves it in 0 to
        // 255.
        final int sa = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
        // With no clip given, the whole drawable extents are composed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Box x2 and y2 are exclusive. Example: stride 640, mask width 20, y 10, dx1 5,
                // dstX 3 and dstY 8 give dstix 6405 and maskix 42.
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    final int dv = dstRawStorage[dstix];  //destination pixel value
                    final int mv = maskRawStorage[maskix];  //mask pixel value
                    int fbA;
                    int fbR;
                    int fbG;
                    int fbB;

                    int fbDiv = dv >>> 24;
                    // fbA uses the src alpha in place of the mask channel.
                    fbA = ((fbDiv == 0) ? Integer.MAX_VALUE : (0xFF * (0xFF - sa)) / fbDiv);
                    // The colour channels end as 255 - min(255, (255*255-srcAlpha*maskChannel)/
                    // dstAlpha), and as 0 when dst alpha is 0. Example: src and dst alpha 255 with
                    // mask red 155 gives 100, so fbR is 155.
                    fbR = ((fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - sa * (mv >>> 16 & 0xff)) / fbDiv));
                    fbG = ((fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - sa * (mv >>> 8 & 0xff)) / fbDiv));
                    fbB = ((fbDiv == 0) ? Integer.MAX_VALUE : ((65025 - sa * (mv & 0xff)) / fbDiv));
                    // fbA example: src alpha 128 and dst alpha 128 give 255*127/128 = 253, so fbA
                    // is 2.
                    fbA = fbA > 0xFF ? 0 : 0xFF - fbA;
                    fbR = fbR > 0xFF ? 0 : 0xFF - fbR;
                    fbG = fbG > 0xFF ? 0 : 0xFF - fbG;
                    fbB = fbB > 0xFF ? 0 : 0xFF - fbB;
                    // Each product is at most 255*255, so no clamp is needed. Example: src and dst
                    // alpha 255 give fbA 255 and da 255. Dst red 100 with fbR 155 gives
                    // (15500+127)/255 = 61.
                    int da = ((dv >>> 24) * fbA + 0x7F) / 0xFF;
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
                    int dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
                    int db = ((dv & 0xFF) * fbB + 0x7F) / 0xFF;
                    // Writes the scaled channels back over the same destination pixel.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
