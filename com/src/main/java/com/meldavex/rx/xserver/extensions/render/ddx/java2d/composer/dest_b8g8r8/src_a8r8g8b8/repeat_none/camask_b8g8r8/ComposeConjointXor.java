/*
 * Blends a 32-bit source picture, with alpha in the top byte, into a 24-bit destination surface
 * through a per-component mask image kept from construction, using both a source and a destination
 * factor per channel. compose takes the raw int arrays of both drawables' buffers and of the mask.
 * It trims each destination clip box to the source rectangle placed in destination space, then
 * visits the pixels of the trimmed box row by row. For each pixel it derives fa from the mask
 * channel alone and fb from the source alpha and the mask channel. It mixes source and destination
 * with these factors and writes the rounded, clamped result back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointXor implements IComposer {

    /**
     * Per-component mask with the red weight in the low byte, green in bits 8 to 15 and blue in
     * bits 16 to 23; it holds one int per pixel, with the image width as the stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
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

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the full extents of the destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Both origins shift by the same amount, so toDestX is unchanged while the source start
        // becomes 0.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // figure out what src to dst translation is needed
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Right and bottom source edges, offset by the surface translation of the source picture.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clamping to the source rectangle in destination space keeps srcix inside the
            // picture; if a box lies outside it, dx1 >= dx2 or dy1 >= dy2 and nothing is drawn.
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

            int srcix, dstix, maskix;
            int sv, dv, mv;
            // values of: Fa for R,G,B
            int faDivR, faDivG, faDivB, faR, faG, faB;
            // values of: Fb
            int fbDiv, fbR, fbG, fbB;
            int dr, dg, db;
            for (int y = dy1; y < dy2; ++y) {
                // Row start positions: the source index undoes toDestX/toDestY, and the mask is
                // addressed relative to (dstX, dstY).
                srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                dstix = y * dstStride + dx1;
                maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {
                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];

                    // fa = Fa1 * minD/Sa
                    // faR--Fa for R, faG--Fa for G, faB--Fa for B         !!!
                    faDivR = mv & 0xff;
                    faDivG = (mv>>>8) & 0xff;
                    faDivB = (mv>>>16) & 0xff;

                    // fa reaches 0 for every mask value. m 255 gives 65025/255 = 255 and then 0;
                    // any smaller non-zero m gives more than 255 (m 64 gives 1016) and then 0; m 0
                    // goes through Integer.MAX_VALUE to 0.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : (255*255) / faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : (255*255) / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : (255*255) / faDivB;
                    faR = faR > 0xff ? 0 : 0xff - faR;
                    faG = faG > 0xff ? 0 : 0xff - faG;
                    faB = faB > 0xff ? 0 : 0xff - faB;

                    // fb = Fb1 * (1 - minS/Da)
                    // fbR--Fb for R, fbG--Fb for G, fbB--Fb for B
                    fbDiv = 0xff;
                    // Multiplying by the source alpha and dividing by 0xff, fb ends as 255 minus
                    // that product: mask 0 keeps the destination and mask 255 under an opaque
                    // source clears it.
                    fbR = ((sv >>> 24) * (mv & 0xff)) / 0xff;
                    fbG = ((sv >>> 24) * ((mv>>>8) & 0xff)) / 0xff;
                    fbB = ((sv >>> 24) * ((mv>>>16) & 0xff)) / 0xff;
                    fbR = fbR > 0xff ? 0 : 0xff - fbR;
                    fbG = fbG > 0xff ? 0 : 0xff - fbG;
                    fbB = fbB > 0xff ? 0 : 0xff - fbB;

                    // dst = fa * src + fb * dst
                    dr = ((sv >>> 16 & 0xff) * faR + (dv & 0xff) * fbR + 127) / 0xff;
                    // With fa 0 each channel reduces to its destination term: dest 200 with fb 128
                    // gives (25600 + 127)/255 = 100. The +127 rounds to nearest, and the clamp
                    // caps the result at 255.
                    dr = dr > 0xff ? 0xff : dr;
                    dg = ((sv >>> 8 & 0xff) * faG + ((dv >>> 8) & 0xff) * fbG + 127) / 0xff;
                    dg = dg > 0xff ? 0xff : dg;
                    db = ((sv & 0xff) * faB + ((dv >>> 16) & 0xff) * fbB + 127) / 0xff;
                    db = db > 0xff ? 0xff : db;

                    // Written as blue in bits 16 to 23, green in bits 8 to 15 and red in the low
                    // byte, with the top byte zero.
                    dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
