/*
 * Composites a B8G8R8 source through an R8G8B8 component mask onto an A8R8G8B8 destination using
 * conjoint Xor, overwriting destination pixels in place. compose resolves the clip and the
 * source-to-destination offset. For every clipped row it reads one source, destination and mask
 * pixel per column. It computes a source factor Fa from the destination alpha divided by the mask,
 * and a destination factor Fb from the mask divided by the destination alpha. The destination
 * channels are then rebuilt from both terms, each rounded and clamped to 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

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
     * Component mask used on every call. Its data buffer must be a DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage mskImage) {
        this.maskImage = mskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination is read and written through the same int array, so results show up in
        // the surface directly.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip is replaced by a region covering the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents()
            );
        }

        // Moves negative source coordinates to zero and moves the destination origin the other
        // way, keeping the pairing of pixels the same.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source's far edges include the surface translation that PictureComposeJ2D reports
        // for the source picture.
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

            // Clips each box to the source's extent as placed in the destination. Inverted bounds
            // leave the loops empty.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y) * dstStride + (dx1);
                // The three indices are set once per row and then advance together across it.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // faDivA stays 255, so faA = 255 - destination alpha. A zero mask channel
                    // takes the MAX_VALUE branch and gives Fa 0.
                    int faDivA = 0xff;
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv & 0xff);
                    int sa = 1, sr = 1, sg = 1, sb = 1;


                    int faA = (sa * 255 * ((dv >>> 24) & 0xff)) / faDivA;
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (sr * 255 * ((dv >>> 24) & 0xff)) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (sg * 255 * ((dv >>> 24) & 0xff)) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (sb * 255 * ((dv >>> 24) & 0xff)) / faDivB;

                    // A quotient above 255 gives 0, otherwise 255 minus it. For example,
                    // destination alpha 0 gives faR 255 whenever the mask channel is nonzero.
                    faA = (faA > 255) ? 0 : (0xff - faA);
                    faR = (faR > 255) ? 0 : (0xff - faR);
                    faG = (faG > 255) ? 0 : (0xff - faG);
                    faB = (faB > 255) ? 0 : (0xff - faB);


                    // The s multipliers are reset to 1 before the Fb terms. Only the destination
                    // alpha is the divisor here.
                    int fbDiv = (dv >>> 24) & 0xff;
                    sa = 1;
                    sr = 1;
                    sg = 1;
                    sb = 1;

                    // Fb per channel is mask*255/destAlpha, and a zero destination alpha takes the
                    // MAX_VALUE branch.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (sa * 255 * 255) / fbDiv;
                    int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : (sr * ((mv >>> 16) & 0xff) * 255) / fbDiv;
                    int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : (sg * ((mv >>> 8) & 0xff) * 255) / fbDiv;
                    int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : (sb * (mv & 0xff) * 255) / fbDiv;

                    // Fb is complemented the same way: a quotient above 255 gives 0. For example,
                    // mask blue 51 under destination alpha 255 gives 51, so fbB is 204.
                    fbA = (fbA > 255) ? 0 : (0xff - fbA);
                    fbR = (fbR > 255) ? 0 : (0xff - fbR);
                    fbG = (fbG > 255) ? 0 : (0xff - fbG);
                    fbB = (fbB > 255) ? 0 : (0xff - fbB);

                    // fbA comes out 0 for every destination alpha, so da reduces to faA, which is
                    // 255 minus the destination alpha.
                    int da = (255 * faA + fbA * ((dv >>> 24) & 0xff) + 127) / 255;
                    if (da > 255) da = 255;
                    // The source's low byte is red, scaled by its mask channel. E.g. src red 200
                    // under mask 255, faR 255, fbR 100 and dest red 200 give (51000 + 20000 +
                    // 127)/255 = 278, which is clamped to 255.
                    int dr = ((((sv & 0xff) * faDivR + 127) / 255) * faR + fbR * ((dv >>> 16) & 0xff) + 127) / 255;
                    if (dr > 255) dr = 255;
                    int dg = (((((sv >>> 8) & 0xff) * faDivG + 127) / 255) * faG + fbG * ((dv >>> 8) & 0xff) + 127) / 255;
                    if (dg > 255) dg = 255;
                    int db = (((((sv >>> 16) & 0xff) * faDivB + 127) / 255) * faB + fbB * (dv & 0xff) + 127) / 255;
                    if (db > 255) db = 255;

                    // Stores the packed ARGB result and advances the source, destination and mask
                    // indices.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    srcix++; dstix++; maskix++;
                }
            }
        }
    }
}
