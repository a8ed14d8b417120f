/*
 * Composites an r8g8b8 source picture onto a b8g8r8 destination surface in place, weighting each
 * colour channel by the matching channel of a mask image. compose gets the three pixel arrays and
 * clamps negative source offsets. It falls back to the destination drawable's extents when no clip
 * is given, trims each clip box to the source's footprint in destination space, then walks the box
 * with three running indices. Per channel, the source factor is 255 where the mask channel is 0
 * and 0 elsewhere, the destination factor is 255 minus the mask channel, and the rounded sum is
 * clamped to 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_r8g8b8.repeat_none.camask_r8g8b8;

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
 * Disjoint Xor: Fa<b>Fa = min(1, (1-Da)/Sa)</b> Ba<b>Fb = min(1, (1-Sa)/Da)</b>
 */
public class ComposeDisjointXor implements IComposer
{
    /**
     * Mask read once per compose call; its pixels are indexed relative to (dstX, dstY), so it must
     * cover every destination pixel the trimmed clip boxes can reach.
     */
    private final BufferedImage maskImage;


    public ComposeDisjointXor(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // getData returns a full copy of the raster on each call; the cast needs an int-backed
        // image, and the stride treats rows as exactly width ints apart.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable, so a fresh region is built from its
        // extents.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0 and the destination is shifted by the same amount
        // so the pairing holds: srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // srcX2 and srcY2 are the source's right and bottom limits, its width and height plus the
        // surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Adding toDestX maps a source column to the destination: with srcX = 0 and dstX = 13,
        // source column 0 lands on destination column 13.
        int toDestX = (dstX - srcX);
        int toDestY = (dstY - srcY);

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clamp the box to [srcX + toDestX, srcX2 + toDestX) horizontally and likewise
            // vertically; if the result is empty the loops below do not run.
            if (dx1 < (srcX+toDestX)) dx1 = srcX+toDestX;
            if (dy1 < (srcY+toDestY)) dy1 = srcY+toDestY;
            if (dx2 > (srcX2+toDestX)) dx2 = srcX2 + toDestX;
            if (dy2 > (srcY2+toDestY)) dy2 = srcY2 + toDestY;

            for (int y=dy1; y<dy2; ++y) {
                // Row start offsets for source and destination; the mask offset below is measured
                // from (dstX, dstY), not from the source origin.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                for (int x=dx1; x<dx2; ++x,++srcix,++dstix,++maskix) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Mask channels are read as R at bits 16-23, G at 8-15 and B at 0-7.
                    int faDivR = (mv>>>(16)) & 0xff;
                    int faDivG = (mv>>>(8)) & 0xff;
                    int faDivB = (mv) & 0xff;

                    // Zero divided by any nonzero value is 0, so the factor is 0 unless the mask
                    // channel is 0; in that case MAX_VALUE is clamped to 255 just below.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0)/faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0)/faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0)/faDivB;

                    if (faR > 0xff) faR = 255;
                    if (faG > 0xff) faG = 255;
                    if (faB > 0xff) faB = 255;

                    // With fbDiv = 255 the scaling cancels, so fb = 255 - mask channel, e.g. mask
                    // 128 gives 127, and these clamps never fire.
                    int fbDiv = 255;
                    int fbR = (fbDiv * (255 - ((mv>>>(16)) & 0xff))) / 255;
                    int fbG = (fbDiv * (255 - ((mv>>>(8)) & 0xff))) / 255;
                    int fbB = (fbDiv * (255 - ((mv) & 0xff))) / 255;
                    if (fbR > 0xff) fbR = 255;
                    if (fbG > 0xff) fbG = 255;
                    if (fbB > 0xff) fbB = 255;

                    // Source red is bits 16-23 but destination red is the low byte and destination
                    // blue is bits 16-23; adding 127 rounds. Mask 0 gives fa = fb = 255, so s =
                    // 200, d = 100 sums to 300 and clamps to 255; mask 128 with d = 200 gives (0 +
                    // 200*127 + 127)/255 = 100.
                    int dr = (((sv>>>(16)) & 0xff)*faR + ((dv) & 0xff)*fbR + fbDiv/2) / fbDiv;
                    if (dr > 0xff) dr = 255;
                    int dg = (((sv>>>(8)) & 0xff)*faG + ((dv>>>(8)) & 0xff)*fbG + fbDiv/2) / fbDiv;
                    if (dg > 0xff) dg = 255;
                    int db = (((sv) & 0xff)*faB + ((dv>>>(16)) & 0xff)*fbB + fbDiv/2) / fbDiv;
                    if (db > 0xff) db = 255;

                    // Repacks in destination order, blue high and red low, with the top byte left
                    // 0.
                    int out = (db<<(16)) | (dg<<(8)) | (dr);
                    dstRawStorage[dstix] = out;
                }
            }
        }
    }
}
