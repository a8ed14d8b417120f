/*
 * Blends a source picture of 32-bit pixels, with alpha in the top byte, into a destination surface
 * of 24-bit pixels, weighting each colour channel by the matching channel of a per-component mask
 * image kept from construction. compose reads the raw int arrays of both drawables' buffers and of
 * the mask. It cuts each box of the destination clip region to the source rectangle placed in
 * destination space, then walks the covered pixels row by row with three running indices. The
 * destination factor is fixed at one, and as traced below the source factor comes out zero for
 * every mask value.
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

public class ComposeConjointOverReverse implements IComposer {

    /**
     * Mask image whose low byte weights red, bits 8 to 15 green and bits 16 to 23 blue; its width
     * is used as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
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

        // With no clip region, the whole extent of the destination drawable is covered.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved onto the destination instead, keeping the pixel
        // pairing: srcX -3 with dstX 10 becomes srcX 0 with dstX 13, and toDestX is 13 either way.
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
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding toDestX/toDestY to a source coordinate gives the destination coordinate that
        // receives it.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Each box is cut to the source rectangle in destination space so that source reads
            // stay inside it; a box with no overlap leaves the loops empty.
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
            int dr, dg, db;
            for (int y = dy1; y < dy2; ++y) {
                // Indices are rebuilt per row because the three buffers have different strides;
                // srcix maps the destination pixel back into the source, and maskix counts from
                // (dstX, dstY).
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

                    // For mask value m, 65025/m is exactly 255 only when m is 255, and above 255
                    // for any smaller non-zero m (m 128 gives 508); m 0 is forced to
                    // Integer.MAX_VALUE. The next step turns 255 into 255 - 255 = 0 and anything
                    // above 255 into 0, so fa is 0 for every mask value.
                    faR = faDivR == 0 ? Integer.MAX_VALUE : (255*255) / faDivR;
                    faG = faDivG == 0 ? Integer.MAX_VALUE : (255*255) / faDivG;
                    faB = faDivB == 0 ? Integer.MAX_VALUE : (255*255) / faDivB;
                    faR = faR > 0xff ? 0 : 0xff - faR;
                    faG = faG > 0xff ? 0 : 0xff - faG;
                    faB = faB > 0xff ? 0 : 0xff - faB;

                    // Fb is 1 for every channel.
                    // dst = fa * src + fb * dst
                    dr = ((sv >>> 16 & 0xff) * faR + (dv & 0xff) * 0xff + 127) / 0xff;
                    // With fa 0 the sum is dest*255 + 127, and dividing by 255 rounds back to the
                    // destination channel: 200*255 + 127 = 51127, and 51127/255 = 200.
                    dr = dr > 0xff ? 0xff : dr;
                    dg = ((sv >>> 8 & 0xff) * faG + ((dv >>> 8) & 0xff) * 0xff + 127) / 0xff;
                    dg = dg > 0xff ? 0xff : dg;
                    db = ((sv & 0xff) * faB + ((dv >>> 16) & 0xff) * 0xff + 127) / 0xff;
                    db = db > 0xff ? 0xff : db;

                    // Channels are packed with red in the low byte and blue in bits 16 to 23; the
                    // top byte is left zero.
                    dstRawStorage[dstix] = (db << 16 | dg << 8 | dr);

                    // All three indices advance together, so source, mask and destination stay on
                    // the same pixel along the row.
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
