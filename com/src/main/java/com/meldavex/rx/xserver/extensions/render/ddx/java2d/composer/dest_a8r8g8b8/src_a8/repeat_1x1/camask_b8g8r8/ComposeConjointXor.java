/*
 * Writes the conjoint Xor of a single source alpha byte onto a 32-bit ARGB destination under a
 * per-channel mask: D = (1 - min(1, Da/Sa)) * S + (1 - min(1, Sa/Da)) * D. compose reads the byte
 * once, uses the drawable's extents when no clip is given, and walks each clip box row by row.
 * Alpha combines both terms. Each colour channel is only the destination, scaled by a factor from
 * the source byte times that channel's mask byte.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointXor implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        // Only the first byte is read, and it serves as Sa for every pixel.
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // TODO multi pixel source
        byte sv = srcRawStorage[0];

        // ONLY the java Buffered image is supported right now

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Duplicate code here
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // No clipping here
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is indexed relative to dstX, dstY with its width as stride, so box
                // pixel (x, y) reads mask pixel (x - dstX, y - dstY).
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // CONJOINT:
                    // D(dst) = (1 - min(1, Da/Sa)) * S + (1 - min(1, Sa/Da)) * D

                    int faDivA = sv & 0xff;

                    int faDivR = mv & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv >>> 16) & 0xff;

                    // A zero Sa gives MAX_VALUE and so a factor of 0. For example, Sa 200 and Da
                    // 100 give 127, so faA becomes 128.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivA;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;

                    faA = faA > 255 ? 0: 255 - faA;
                    faR = faR > 255 ? 0: 255 - faR;
                    faG = faG > 255 ? 0: 255 - faG;
                    faB = faB > 255 ? 0: 255 - faB;


                    int fbDiv =  dv >>> 24;
                    // Sa 100 and Da 200 give 255*100/200 = 127 and an fbA of 128; a zero Da gives
                    // a factor of 0, as if Sa/Da were above one.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (sv & 0xff) / fbDiv;
                    // Sa times a mask byte is already on a 0..65025 scale, so it is divided by Da
                    // without another 255; the mask's lowest byte pairs with destination red in
                    // bits 16 to 23.
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * (mv & 0xff)/ fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * ((mv >>> 8) & 0xff)/ fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * ((mv >>> 16) & 0xff)/ fbDiv;

                    fbA = fbA > 255 ? 0: 255 - fbA;
                    fbR = fbR > 255 ? 0: 255 - fbR;
                    fbG = fbG > 255 ? 0: 255 - fbG;
                    fbB = fbB > 255 ? 0: 255 - fbB;

                    // For example, Sa 200 and Da 100 give faA 128 and fbA 0, so (200*128 + 0 +
                    // 127)/255 = 100; the clamp keeps the sum within one byte.
                    int da = (((sv & 0xff) * faA + (dv >>> 24) * (fbA)) + 127 ) / 255 ;
                    if (da > 255) {
                        da = 255;
                    }
                    int dr = ((((dv >>> 16) & 0xff) * (fbR)) + 127 ) / 255 ;
                    int dg = ((((dv >>> 8) & 0xff) * (fbG)) + 127 ) / 255 ;
                    int db = (((dv & 0xff) * (fbB)) + 127 ) / 255 ;

                    // Save in dest buffer
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;

                }
            }
        }
    }
}
