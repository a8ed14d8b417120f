/*
 * Multiplies each destination pixel in place by per-channel factors fb, over the clip boxes or the
 * whole drawable when no clip is given. For alpha, fb is 255*(255 - source alpha)/dest alpha. For
 * each colour it is (255*255 - source alpha times mask channel)/dest alpha, capped at 255. Each
 * component is then multiplied by its fb with rounded division by 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_r8g8b8;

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
 * Disjoint-out-reverse scales the destination per channel by the source alpha, the mask and the
 * dest alpha; only the source alpha is read.
 */
public class ComposeDisjointOutReverse implements IComposer {
    /**
     * Per-colour coverage mask; compose casts its data buffer to DataBufferInt, so it must use
     * packed int pixels.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Only the single source alpha byte is read.
        byte sv = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // A null clip means the whole destination drawable is processed.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask index is the destination position minus dstX and dstY, with the mask
                // width as stride; boxes must stay inside that window.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // A transparent destination gives MAX_VALUE for every ratio, which is capped
                    // to 255 below, so the pixel is left unchanged.
                    int fbDiv = dv >>> 24,
                            fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (sv & 0xFF)))/fbDiv,
                            fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv & 0xFF) * (mv >>> 16 & 0xff)))/fbDiv,
                            fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv & 0xFF) * (mv >>> 8 & 0xff)))/fbDiv,
                            fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv & 0xFF) * (mv & 0xff)))/fbDiv;
                    // fb is capped at 255. Example: dest alpha 128, source 255 and mask blue 200
                    // give 255*55/128 = 109; mask 0 gives 508, clamped to 255.
                    if (fbA > 255) {
                        fbA = 255;
                    }
                    if (fbR > 255) {
                        fbR = 255;
                    }
                    if (fbG > 255) {
                        fbG = 255;
                    }
                    if (fbB > 255) {
                        fbB = 255;
                    }
                    // Source alpha 0 also makes every fb 255, since 65025/dest alpha is at least
                    // 255, so the pixel stays the same. Source 255 over dest alpha 255 gives fbA
                    // 0, so alpha becomes 0, and fbR = 255 - mask red.
                    int da = ((dv >>> 24) * fbA + 0x7f) / 0xff;
                    int dr = ((dv >>> 16 & 0xff) * fbR + 0x7f) / 255;
                    int dg = ((dv >>> 8 & 0x0ff) * fbG + 0x7f) / 255;
                    int db = ((dv & 0x0ff) * fbB + 0x7f) / 255;
                    // Each component stays within 0..255, so the packed fields do not overlap.
                    dstRawStorage[dstix] = da << 24 | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
