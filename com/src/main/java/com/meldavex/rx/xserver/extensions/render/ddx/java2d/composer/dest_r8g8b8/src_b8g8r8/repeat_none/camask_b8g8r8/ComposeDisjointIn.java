/*
 * Composites a source picture onto the destination picture's int surface through a per-channel
 * mask image. Each destination pixel is written from the source alone, so the old destination
 * value is never read. The clip region is walked box by box. When the clip region is null, the
 * destination drawable's full extents are used instead. Each box is narrowed to where the
 * translated source lies, then its rows are scanned with parallel source, destination and mask
 * indices. Each stored pixel holds only 24 bits of colour, so its top byte ends as zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

    /**
     * Mask pixels are read as packed ints, one int per pixel, and the mask's pixel 0,0 is placed
     * at the destination point dstX, dstY.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer      surfaceBuffer   = surfaceOwner.getBuffer();
        final int[]               dstRawStorage   = (int[])surfaceBuffer.getRawStorage();
        final int        dstStride     = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer      srcBuffer = srcOwner.getBuffer();
        final int[]               srcRawStorage   = (int[])srcBuffer.getRawStorage();
        final int        srcStride     = srcBuffer.getStorageStride();
        // getData on a BufferedImage returns a copy of the whole raster, so this copy is made once
        // per call. The cast only works on an int-backed mask and throws ClassCastException
        // otherwise. Mask rows are taken as exactly maskStride ints apart.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // Apply and Clip the coordinates of the source drawing region.
        if (srcX < 0) {
            // The origins are shifted together so the same pixels still pair up: srcX -3 with dstX
            // 10 becomes srcX 0 and dstX 13.
            dstX -= srcX; srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY; srcY = 0;
        }
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth () + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        // Source x sx lands on destination x sx + toDestX, and the same holds vertically with
        // toDestY.
        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1(); // left
            int dy1 = box.getY1(); // top
            int dx2 = box.getX2(); // right
            int dy2 = box.getY2(); // bottom

            // This cuts the box to the span the source covers on the destination, which runs from
            // dstX to srcX2 + toDestX across. If the cut leaves dx1 >= dx2 or dy1 >= dy2, the
            // loops below do nothing for this box.
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y = dy1; y < dy2; y++) {

                int srcix =  (y - toDestY)*srcStride + (dx1-toDestX);
                int dstix = (y           )*dstStride + (dx1           );
                // The mask index is measured from the shifted dstX and dstY, so mask pixel 0,0
                // sits under the first destination pixel of the operation.
                int maskix = (y-dstY       )*maskStride + (dx1-dstX       );

                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    // Per-channel source factor from the component-alpha mask;
                    // a zero mask channel yields the maximum before clamping.
                    int faDivR = mv&0xFF;
                    int faDivG = (mv>>> 8) & 0xFF;
                    int faDivB = (mv>>>16) & 0xFF;
                    // For a nonzero channel the integer 0 / n is 0, which the step below turns
                    // into a factor of 255. For a zero channel MAX_VALUE exceeds 255, so the
                    // factor becomes 0. For example, mask red 0x80 keeps source red whole, while
                    // mask red 0 blanks it.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0 / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0 / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0 / faDivB;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;
                    // Source is b8g8r8, destination r8g8b8.
                    int dr = (   (sv&0xFF)   * faR  +127 ) / 255;
                    int dg = ( ((sv>>>8)&0xFF) * faG  +127 ) / 255;
                    int db = ( ((sv>>>16)&0xFF) * faB  +127 ) / 255;
                    // The top byte is left zero.
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
                }
            }

        }
    }
}
