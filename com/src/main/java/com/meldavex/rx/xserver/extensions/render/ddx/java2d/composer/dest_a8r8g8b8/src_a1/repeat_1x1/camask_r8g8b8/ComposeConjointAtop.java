/*
 * Scales each destination color channel by a factor built from a one-bit source, a per-channel
 * mask and the destination's own alpha, rewriting packed 32-bit ARGB storage in place. compose
 * reads the source bit once, walks every clip box row by row and pairs each destination pixel with
 * the mask pixel offset by dstX, dstY. Alpha is kept, and each color factor is 255 minus 255 * sv
 * * mask / dva, set to 0 once that ratio passes 255. A destination alpha of 0 turns the pixel to
 * 0, and sv 0 leaves pixels of nonzero alpha unchanged.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

public class ComposeConjointAtop implements IComposer {
    /**
     * Int-backed; its red, green and blue bytes feed both factor sets, and its alpha byte is not
     * read.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only word 0 of the source is read; its top bit gives sv, 0 or 1.
        final int sv = srcRawStorage[0] >>> 31;

        // getData copies the mask raster on each call; the cast needs int-backed data.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        final Region finalClip = (dstClipOnSurface == null) ? RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()) : dstClipOnSurface;
        final Iterator<Box> ci = finalClip.iterator();

        while (ci.hasNext()) {
            final Box dstBox = ci.next();

            final int dx1 = dstBox.getX1();
            final int dy1 = dstBox.getY1();
            final int dx2 = dstBox.getX2();
            final int dy2 = dstBox.getY2();

            for (int y = dy1; y < dy2; y ++) {
                int dstix = (y * dstStride) + dx1;
                // Mask pixel (x - dstX, y - dstY) pairs with destination pixel (x, y), so every
                // clip pixel must map inside the mask.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x = dx1; x < dx2; x ++, dstix ++, maskix ++) {
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];
                    final int dva = dv >>> 24;

                    final int faDivA = 255;
                    final int faDivR = (mv >>> 16) & 0xFF;
                    final int faDivG = (mv >>> 8) & 0xFF;
                    final int faDivB = mv & 0xFF;
                    int faA = (255 * (dv >>> 24)) / faDivA;
                    // A zero mask channel takes Integer.MAX_VALUE in place of a division by zero,
                    // and the clamp below turns it into 255. With dva 100 and mask red 200, faR is
                    // 25500 / 200 = 127.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;
                    if (faA > 255) faA = 255;
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    final int fbDiv = dva;
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255*255*sv) / fbDiv;                    
                    // The zero check guards the division by dva. With sv 1, dva 200 and mask red
                    // 100, the ratio is 25500 / 200 = 127, which becomes fbR 128 below.
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * sv * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * sv * ((mv >>> 8) & 0xFF)) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * sv * (mv & 0xFF)) / fbDiv;                 
                    // Any ratio above 255, including the sentinel, yields 0. With sv 1, 65025 / dva is
                    // never below 255, so fbA ends up 0; with sv 0 it is 255 (0 for dva 0).
                    fbA = (fbA > 255) ? 0 : 255 - fbA;
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    final int fa = faA;
                    final int fr = faR;
                    final int fg = faG;
                    final int fb = faB;
                    final int fa0 = fbA;
                    final int fr0 = fbR;
                    final int fg0 = fbG;
                    final int fb0 = fbB;

                    // Alpha reduces to dva for either sv, rounded. Every term stays below 65025 +
                    // 65025, which int holds easily.
                    int da = ((sv * 255 * fa) + ((dv >>> 24) * fa0) + 127) / 255;
                    if (da > 255) da = 255;
                    // Color channels take only the destination term, scaled by the per-channel
                    // destination factor. With sv 1, fbR 128 on red 80 gives (10240 + 127) / 255 = 40.
                    final int dr = (((dv >>> 16) & 0xFF) * fr0 + 127) / 255;
                    final int dg = (((dv >>> 8) & 0xFF) * fg0 + 127) / 255;
                    final int db = ((dv & 0xFF) * fb0 + 127) / 255;

                    // Each channel is at most 255 before shifting, so the four bytes do not
                    // overlap.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
