/*
 * Composites a B8G8R8 source through an R8G8B8 component mask onto an A8R8G8B8 destination using
 * conjoint OverReverse, changing the destination int array in place. compose builds a clip from
 * the destination extent when none is given, moves negative source origins to zero, and maps the
 * source bounds into destination space. For every clip box it then walks the rows, with the
 * source, destination and mask indices advancing together. Only the destination alpha and the mask
 * feed the per-channel factors, because the source has no alpha byte.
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

/**
 * Conjoint OverReverse for the same formats and mask. The destination keeps full weight, and the
 * source is scaled per channel by the mask and by Fa = 1 - min(1, destAlpha/mask).
 */
public class ComposeConjointOverReverse implements IComposer {
    /**
     * Component mask read on every compose call. Its int pixels hold red, green and blue coverage
     * at bits 16, 8 and 0.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage mskImage) {
        this.maskImage = mskImage;
    }

    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // The mask stride is the image width, so each mask row is taken to be exactly that many
        // ints.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the full destination extent is composited.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                dstPicture.getDrawable().getDrawableExtents()
            );
        }

        // A negative source origin shifts the destination origin the other way. For example, srcY
        // -2 with dstY 5 becomes srcY 0 and dstY 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // srcX2 and srcY2 are the source's right and bottom edges: the drawable size plus the
        // surface translation.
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

            // Limits each clip box to the source rectangle mapped into the destination. An empty
            // result skips the box.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                // Source and destination rows start at the box's left edge. The mask row is
                // measured from dstX and dstY.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y) * dstStride + (dx1);
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // faDivA is fixed at 255, so faA never divides by zero and reduces to the
                    // destination alpha. A zero mask channel yields MAX_VALUE, which becomes a
                    // factor of 0.
                    int faDivA = 0xff;
                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = (mv & 0xff);
                    int sa = 1, sr = 1, sg = 1, sb = 1;


                    int faA = (sa * 255 * ((dv >>> 24) & 0xff)) / faDivA;
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (sr * 255 * ((dv >>> 24) & 0xff)) / faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (sg * 255 * ((dv >>> 24) & 0xff)) / faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (sb * 255 * ((dv >>> 24) & 0xff)) / faDivB;

                    // For example, destination alpha 128 under mask red 255 gives faR =
                    // 255*128/255 = 128, and then 255 - 128 = 127.
                    faA = (faA > 255) ? 0 : (0xff - faA);
                    faR = (faR > 255) ? 0 : (0xff - faR);
                    faG = (faG > 255) ? 0 : (0xff - faG);
                    faB = (faB > 255) ? 0 : (0xff - faB);

                    // faA equals 255 minus the destination alpha, so this sum is always 255 and
                    // the clamp never changes it.
                    int da = faA + ((dv >>> 24) & 0xff);
                    if (da > 255) da = 255;
                    // The destination carries weight 255, and adding 127 rounds the divide. The
                    // source's low byte is red, and each source channel is scaled by its mask.
                    int dr = ((((sv & 0xff) * faDivR + 127) / 255) * faR + 255 * ((dv >>> 16) & 0xff) + 127) / 255;
                    // For example, source red 200, mask 255, faR 127 and destination red 100: the
                    // inner term is 51127/255 = 200, then (25400 + 25500 + 127)/255 = 200.
                    if (dr > 255) dr = 255;
                    int dg = (((((sv >>> 8) & 0xff) * faDivG + 127) / 255) * faG + 255 * ((dv >>> 8) & 0xff) + 127) / 255;
                    if (dg > 255) dg = 255;
                    int db = (((((sv >>> 16) & 0xff) * faDivB + 127) / 255) * faB + 255 * (dv & 0xff) + 127) / 255;
                    if (db > 255) db = 255;


                    // Writes the ARGB result back over the pixel that was read, then steps all
                    // three indices.
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    srcix++; dstix++; maskix++;
                }
            }
        }
    }


}
