/*
 * Composites a source picture into a destination under a per-channel mask image given at
 * construction. Source, destination and mask each hold one pixel per int, with red in the low
 * byte, green next and blue above. compose walks each box of the destination clip and narrows it
 * to the area the source covers once it is shifted onto the destination. It then rewrites each
 * pixel there from the source pixel and the mask pixel alone. An output channel is the source
 * channel where the matching mask channel is nonzero and 0 where it is zero; destination pixels
 * are not read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointIn implements IComposer {

    // Mask image for ComponentAlpha mode
    private final BufferedImage maskImage;

    /**
     * The mask is read on each compose call, so its raster must be backed by a DataBufferInt or
     * the cast there throws; its width is used as the row stride, and its origin lines up with
     * dstX, dstY.
     */
    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Retrieve surface buffers
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The raw storage of both surfaces is cast to int arrays of one pixel each, and the stride
        // is the number of ints from the start of one row to the start of the next.
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Retrieve mask buffer
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Only render into clip area
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Move a negative source origin to zero, shifting the destination accordingly
        if(srcX < 0) { dstX -= srcX; srcX = 0; }
        // Clamping leaves the mapping unchanged: srcX = -3, dstX = 10 becomes srcX = 0, dstX = 13,
        // and toDestX is 13 both before and after, so only the first drawn column moves.
        if(srcY < 0) { dstY -= srcY; srcY = 0; }

        // Get composing bounds
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // srcX2 and srcY2 are the source's exclusive right and bottom edges, which are the
        // drawable size plus the source picture's surface translation.
        int srcX2 = (srcPicture.getDrawable().getWidth() + translation.x);
        int srcY2 = (srcPicture.getDrawable().getHeight() + translation.y);
        // Adding toDestX or toDestY maps a source coordinate to a destination one, and srcX +
        // toDestX equals dstX, so no box starts left of or above the mask origin.
        int toDestX = dstX - srcX, toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Compute intersection of destination bounds and src-over-dst extents in REPEAT_NONE
            //  mode
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            // A box that lies wholly outside the source area ends up with crossed bounds after
            // clamping, and this loop then runs zero times.
            for(int y = dy1; y < dy2; y++) {
                // These are the start indices of the row in each buffer, each advanced by one per
                // pixel. The source is addressed in its own coordinates, and the mask relative to
                // dstX, dstY.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y) * dstStride + (dx1);
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    {

                        // Mask components: red in the low byte, then green, then blue
                        int fa = 0;

                        int faDivR = (mv & 0xff);
                        int faDivG = (((mv >>> 8) & 0xff));
                        int faDivB = (((mv >>> 16) & 0xff));

                        // With fa fixed at 0, any nonzero mask channel gives a quotient of 0 and a
                        // zero channel gives Integer.MAX_VALUE. The step below turns these into
                        // factors of 255 and 0.
                        int faR = (faDivR == 0) ? Integer.MAX_VALUE : (fa / faDivR);
                        int faG = (faDivG == 0) ? Integer.MAX_VALUE : (fa / faDivG);
                        int faB = (faDivB == 0) ? Integer.MAX_VALUE : (fa / faDivB);

                        // Check for overflow (or if the divisor was zero)
                        faR = (faR > 255) ? 0 : 255 - faR;
                        faG = (faG > 255) ? 0 : 255 - faG;
                        faB = (faB > 255) ? 0 : 255 - faB;

                        // This is a rounded multiply by factor / 255: source red 200 with factor
                        // 255 gives (51000 + 127) / 255 = 200, and with factor 0 gives 127 / 255 =
                        // 0.
                        int dr = (((sv & 0xff) * faR + 0x7f) / 0xff);
                        int dg = ((((sv >>> 8) & 0xff) * faG + 0x7f) / 0xff);
                        int db = ((((sv >>> 16) & 0xff) * faB + 0x7f) / 0xff);
                        // Each channel is at most 255 here, so only bits 0 to 23 are set and the
                        // high byte of the stored pixel is zero.
                        dstRawStorage[dstix] = ((db << 16) | (dg << 8) | (dr));
                    }

                    srcix++; dstix++; maskix++;
                }
            }
        } // Clip rects
    }
}
