/*
 * Scales each destination channel down in place by a per-channel mask image: the weight is one
 * minus the ratio of the matching mask channel to the destination alpha, capped at zero. Only
 * destination and mask pixels are read. The source picture only supplies the bounds that limit
 * which destination pixels are touched. The mask is indexed from (dstX, dstY) after the
 * source-origin shift, so it must cover that area with rows exactly as wide as the image.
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

/** A {@link IComposer} that implements the CONJOINT_OUT_REVERSE operator, mask bytes are read from a mask image. */
public class ComposeConjointOutReverse implements IComposer {

    /** The source mask surface. */
    private final BufferedImage maskImage;

    /** Create the composer using the given mask image. */
    public ComposeConjointOutReverse(final BufferedImage maskImage) {

        // The mask must be backed by a DataBufferInt, because compose casts its raster's buffer to
        // one and fails with a ClassCastException otherwise.
        this.maskImage = maskImage;
    }

    /**
     * Walks every box of the clip region and narrows it to where the source rectangle lands, then
     * rewrites each destination pixel inside it. A box that narrows to nothing is skipped, because
     * its loops never run.
     */
    @Override
    public void compose(
        final Picture srcPicture,
        final Picture dstPicture,
        Region dstClipOnSurface,
        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast needs int-per-pixel storage; the shifts below read alpha from the top byte and
        // red, green and blue from the bytes under it.
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride(); // The scan line width

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, one region covering the whole destination drawable extent is used.
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Clip the src area
        if (srcX < 0) { dstX -= srcX; srcX = 0; }
        // A negative source origin is moved to zero and the destination origin is shifted by the
        // same amount, so the source and destination pixels stay paired. For example, srcX -5 with
        // dstX 10 becomes srcX 0 with dstX 15.
        if (srcY < 0) { dstY -= srcY; srcY = 0; }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The right and bottom edges of the source are its drawable size plus the surface
        // translation of the source picture.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // This offset maps a source coordinate to its destination coordinate. For example, srcX 2
        // and dstX 10 give 8, so a 50-wide source with zero translation limits boxes to x in [10,
        // 58).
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
                int dstix = y * dstStride + dx1;
                // Mask rows and columns are counted from (dstX, dstY), not from the source origin.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; x++,dstix++,maskix++) {

                    // Unpremultiply the destination pixel
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // A zero destination alpha takes the Integer.MAX_VALUE branch below, which the
                    // cap turns into a zero weight. So a fully transparent destination pixel
                    // becomes 0 in every channel, and the division never sees zero.
                    int fbDiv = dv >>> 24;

                    // Calculate the destination factor
                    int fbA = fbDiv==0 ? Integer.MAX_VALUE : (255 * (mv >>> 24)) / fbDiv;
                    int fbR = fbDiv==0 ? Integer.MAX_VALUE : (255 * ((mv >>> 16) & 0xFF)) / fbDiv;
                    int fbG = fbDiv==0 ? Integer.MAX_VALUE : (255 * ((mv >>>  8) & 0xFF)) / fbDiv;
                    int fbB = fbDiv==0 ? Integer.MAX_VALUE : (255 * ((mv >>>  0) & 0xFF)) / fbDiv;

                    // A ratio above 255 means the mask outweighs the destination alpha, so the
                    // weight is clamped to 0 instead of going negative.
                    fbA = fbA > 0xFF ? 0 : 0xFF - fbA;
                    fbR = fbR > 0xFF ? 0 : 0xFF - fbR;
                    fbG = fbG > 0xFF ? 0 : 0xFF - fbG;
                    fbB = fbB > 0xFF ? 0 : 0xFF - fbB;

                    // Multiply the destination pixel by the destination factor.
                    int da = (((dv >>> 24) * fbA) + 0x7F) / 0xFF;
                    // Adding 0x7F before dividing by 0xFF rounds the product back into 0..255. For
                    // example, alpha 200 with mask alpha 100 gives a weight of 255 - 25500 / 200 =
                    // 128, and (200 * 128 + 127) / 255 = 100.
                    int dr = (((dv >>> 16 & 0xFF) * fbR) + 0x7F) / 0xFF;
                    int dg = (((dv >>> 8  & 0xFF) * fbG) + 0x7F) / 0xFF;
                    int db = (((dv        & 0xFF) * fbB) + 0x7F) / 0xFF;

                    // Copy back the result to the dest surface
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }
            }
        }
    }
}
