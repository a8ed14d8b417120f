/*
 * Blends a constant alpha-only source into an ARGB destination through a per-colour coverage mask
 * and updates the destination's int array in place. It walks the clip boxes, or the drawable's
 * extents when there is no clip, row by row, and offsets the mask by dstX and dstY. For each
 * pixel, fa is 255*(255 - dest alpha)/divisor capped at 255. fb is 255 minus the ratio of (255*255
 * - source alpha times mask channel) to dest alpha, floored at 0. The output alpha sums both
 * terms; colours come from the destination alone, scaled by fb.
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

public class ComposeDisjointAtopReverse implements IComposer {
    /**
     * Per-colour coverage mask; it is read through a DataBufferInt cast on each call, so its
     * pixels must be packed ints.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtopReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // The source is a repeating 1x1 alpha-only picture, so its single value applies everywhere
        byte sv = srcRawStorage[0];
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // A null clip means the whole destination drawable is composited.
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
                // The mask pixel for destination (x, y) is at (x - dstX, y - dstY), with the mask
                // width as stride; boxes must fall inside that window.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int faDivA = (sv & 0xff), faDivR = (mv >>> 16 & 0xff), faDivG = (mv >>> 8 & 0xff), faDivB = (mv & 0xff);
                    // A transparent destination makes each ratio at least 255, and a zero divisor
                    // gives 255 or MAX_VALUE, so all of these end up capped at 255.
                    int faA = faDivA == 0 ? 255   : (255 * (255 - (dv >>> 24)))/faDivA,
                            faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24)))/faDivR,
                            faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24)))/faDivG,
                            faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24)))/faDivB;
                    // fa is capped here, not inverted: dest alpha 128 and source 200 give faA =
                    // 255*127/200 = 161.
                    if (faA > 255) {
                        faA = 255;
                    }
                    if (faR > 255) {
                        faR = 255;
                    }
                    if (faG > 255) {
                        faG = 255;
                    }
                    if (faB > 255) {
                        faB = 255;
                    }
                    // A zero dest alpha makes every ratio MAX_VALUE, which the inversion below
                    // turns into fb 0. Continuing the example, the alpha ratio is 255*55/128 =
                    // 109.
                    int fbDiv = dv >>> 24,
                            fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (sv & 0xff)))/fbDiv,
                            fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv & 0xff) * (mv >>> 16 & 0xff)))/fbDiv,
                            fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv & 0xff) * (mv >>> 8 & 0xff)))/fbDiv,
                            fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv & 0xff) * (mv & 0xff)))/fbDiv;
                    // fb is 255 minus the ratio, floored at 0. Example: dest alpha 255, source 255
                    // and mask green 128 give 127, so fbG = 128.
                    fbA = fbA > 255? 0 : 255 - fbA;
                    fbR = fbR > 255? 0 : 255 - fbR;
                    fbG = fbG > 255? 0 : 255 - fbG;
                    fbB = fbB > 255? 0 : 255 - fbB;
                    // Continuing, fbA = 146 and (200*161 + 128*146 + 127)/255 = 200. For a
                    // transparent destination, fa is 255 and fb is 0, so the result equals the
                    // source alpha.
                    int da = ((sv & 0xff) * faA + (dv >>> 24) * fbA + 0x7f) / 0xff;
                    if (da > 255) {
                        da = 255;
                    }
                    // Colours use only the destination and fb; with a transparent destination fb
                    // is 0, so they become 0.
                    int dr = ((dv >>> 16 & 0xff) * fbR + 0x7f) / 255;
                    int dg = ((dv >>> 8 & 0x0ff) * fbG + 0x7f) / 255;
                    int db = ((dv & 0x0ff) * fbB + 0x7f) / 255;
                    // All components lie in 0..255, so the shifted fields do not overlap.
                    dstRawStorage[dstix] = da << 24 | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
