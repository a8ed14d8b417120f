/*
 * Walks the destination clip boxes, or the drawable's extents when no clip is given, trimmed to
 * the source picture's extents in destination coordinates. The source's pixels are never read;
 * only its size and surface translation matter. For each pixel it reads the mask pixel aligned to
 * dstX/dstY and the destination value. From each mask channel it derives a factor capped at 255.
 * It then repacks the destination's own red, green and blue as 0xRRGGBB and stores the result in
 * place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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

public class ComposeSaturate implements IComposer {
    
    /**
     * Mask read as packed ints; the lowest byte is taken for red, the next for green, the third
     * for blue.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {


        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // The cast requires a DataBufferInt behind the mask; maskStride assumes rows exactly as
        // wide as the image.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // A negative source origin is moved to 0 and the destination shifted equally, e.g. srcY -2
        // with dstY 7 becomes srcY 0, dstY 9.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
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

            // clip the box to the source extents in destination coordinates
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) corresponds to destination (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = mv        & 0xff;
                    int faDivG = mv >>>  8 & 0xff;
                    int faDivB = mv >>> 16 & 0xff;

                    // A zero mask channel takes Integer.MAX_VALUE instead of dividing, so no
                    // ArithmeticException is thrown; any other channel gives 0 divided by it,
                    // which is 0.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (0/ faDivR);
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (0/ faDivG);
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (0/ faDivB);

                    // The cap brings the Integer.MAX_VALUE case down to 255.
                    if (faR > 255) faR = 255;
                    if (faG > 255) faG = 255;
                    if (faB > 255) faB = 255;

                    int dr = dv >>> 16 & 0xff;
                    int dg = dv >>>  8 & 0xff;
                    int db = dv        & 0xff;

                    // The stored pixel keeps the destination's channels and has a zero top byte.
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db );
                }
            }
        }
    }
}
