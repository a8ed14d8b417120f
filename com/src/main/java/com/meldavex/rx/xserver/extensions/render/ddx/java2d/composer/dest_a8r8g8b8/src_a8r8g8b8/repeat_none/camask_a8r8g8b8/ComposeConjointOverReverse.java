/*
 * Composites a source picture under the destination surface in place through a per-channel mask
 * image. The destination is kept at full weight. Each source channel is added with a weight of one
 * minus the ratio of the destination alpha to the matching mask channel, capped at zero, and the
 * sums are clamped to 255. Clip boxes are narrowed to where the source rectangle lands. The mask
 * is indexed from (dstX, dstY), so it must cover that area with rows exactly as wide as the image.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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

/** A {@link IComposer} that implements the CONJOINT_OVER_REVERSE operator, mask bytes are read from a mask image. */
public class ComposeConjointOverReverse implements IComposer {

    /** The source mask surface. */
    private final BufferedImage maskImage;

    /** Create the composer using the given mask image. */
    public ComposeConjointOverReverse(final BufferedImage maskImage) {

        // The mask must be int-backed, because compose casts its raster's buffer to DataBufferInt.
        this.maskImage = maskImage;
    }

    /**
     * Reads one source, one destination and one mask pixel per covered position and writes the
     * blend straight back into the destination storage array.
     */
    @Override
    public void compose(
        final Picture srcPicture,
        final Picture dstPicture,
        Region dstClipOnSurface,
        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride(); // The scan line width

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // The source and destination strides can differ, so each array keeps its own running
        // index.
        int srcStride = srcBuffer.getStorageStride(); // The scan line width

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, one region covering the whole destination drawable extent is used.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Clip the src area
        if (srcX < 0) { dstX -= srcX; srcX = 0; }
        // A negative source origin is moved to zero and the destination origin is shifted to
        // match. For example, srcX -5 with dstX 10 becomes srcX 0 with dstX 15.
        if (srcY < 0) { dstY -= srcY; srcY = 0; }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source edges are the drawable size plus the surface translation of the source
        // picture.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // This offset maps source coordinates to destination ones and bounds each box. For
        // example, srcX 2 and dstX 10 give 8, so a 50-wide source limits boxes to x in [10, 58).
        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;

        for(final Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip the box to the src picture area
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for(int y=dy1; y<dy2;y++) {
                // The source position is the destination position minus the offset, so with an
                // offset of 8, destination x 10 reads source x 2.
                int srcix = (y-toDestY) * srcStride + (dx1-toDestX);
                int dstix = y * dstStride + dx1;
                // Mask rows and columns are counted from (dstX, dstY), not from the source origin.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; x++,srcix++,dstix++,maskix++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Calculate the source factor
                    int faDivA = (mv >>> 24);
                    // A zero mask channel selects Integer.MAX_VALUE below, and the cap turns that
                    // into a zero source weight. That destination channel is then left unchanged,
                    // since (255 * d + 127) / 255 = d.
                    int faDivR = ((mv >>> 16) & 0xFF);
                    int faDivG = ((mv >>> 8) & 0xFF);
                    int faDivB = ((mv >>> 0) & 0xFF);

                    // Every channel's numerator is the destination alpha, not that channel's
                    // destination value; only the divisor changes per channel.
                    int faA = faDivA==0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivA;
                    int faR = faDivR==0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivR;
                    int faG = faDivG==0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivG;
                    int faB = faDivB==0 ? Integer.MAX_VALUE : (255 * (dv >>> 24)) / faDivB;

                    // A ratio above 255 means the destination alpha outweighs the mask channel, so
                    // the source weight is clamped to 0 instead of turning negative.
                    faA = faA > 0xFF ? 0 : 0xFF - faA;
                    faR = faR > 0xFF ? 0 : 0xFF - faR;
                    faG = faG > 0xFF ? 0 : 0xFF - faG;
                    faB = faB > 0xFF ? 0 : 0xFF - faB;

                    // Add the src and destination pixel multiplied by the factors.
                    int da = ((sv >>> 24) * faA + 255 * (dv >>> 24) + 0x7F) / 0xFF;
                    // With destination alpha 100, mask alpha 200 and source alpha 200, the weight
                    // is 255 - 25500 / 200 = 128, and alpha becomes (25600 + 25500 + 127) / 255 =
                    // 200. The clamp caps sums that run past 255.
                    if (da > 0xFF) da = 0xFF;
                    int dr = ((sv >>> 16 & 0xFF) * faR + 255 * (dv >>> 16 & 0xFF) + 0x7F) / 0xFF;
                    if (dr > 0xFF) dr = 0xFF;
                    int dg = ((sv >>> 8  & 0xFF) * faG + 255 * (dv >>> 8 & 0xFF) + 0x7F) / 0xFF;
                    if (dg > 0xFF) dg = 0xFF;
                    int db = ((sv & 0xFF) * faB + 255 * (dv & 0xFF) + 0x7F) / 0xFF;
                    if (db > 0xFF) db = 0xFF;

                    // Copy back the result to the dest surface
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
