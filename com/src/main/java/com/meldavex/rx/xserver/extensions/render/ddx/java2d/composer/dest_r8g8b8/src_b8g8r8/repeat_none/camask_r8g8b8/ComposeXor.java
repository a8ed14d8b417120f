/*
 * Darkens the destination surface through a component-alpha mask image, scaling each destination
 * RGB channel by the inverse of the matching mask channel. The source picture supplies only its
 * size and surface translation, which bound the area touched; its pixels are not read. compose
 * fetches the destination int pixel array and the mask pixel array, and widens a null clip to the
 * whole drawable. It then moves negative source offsets onto the destination and walks each clip
 * box row by row. The mask is given once at construction and read on every call.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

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

public class ComposeXor implements IComposer {
    // Storage
    private final BufferedImage maskImage;



    /**
     * withMask constructor
     * @param maskImage
     */
    public ComposeXor(BufferedImage maskImage) {
        // The mask is held for the life of the composer, and compose uses its width as the row
        // stride, so its rows must be packed with no padding.
        this.maskImage = maskImage;
    }



    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Get the buffers etc required to do the composition
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    	final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // BufferedImage.getData returns a copy of the raster, so each call reads a snapshot of the
        // mask taken here; the cast needs the image to be backed by ints.
        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();



        // Calculate the region we will be working on
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source origin is moved onto the destination so both stay aligned; for example
        // srcX = -5 with dstX = 10 becomes srcX = 0, dstX = 15.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These are the source's right and bottom edges in surface coordinates, including the
        // translation; they cap the clip boxes below.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Now clip the region on the surface
        int toDestX = dstX - srcX;
        // toDestX maps source columns to destination columns, so srcX + toDestX is just dstX; with
        // srcX = 5, dstX = 20, width 100 and no translation, each box is trimmed to start at 20
        // and end before 115.
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Limit region to bounds of the source
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }

            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }


            for (int y = dy1; y < dy2; y++) {
                int dstix = (y * dstStride) + dx1;
                // The mask is indexed from the destination origin, so mask pixel (0,0) lines up
                // with (dstX, dstY).
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                // Loop over X
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Get the mask colour
                    int fbR = 0xff - ((mv >>> 16) & 0xFF);
                    int fbG = 0xff - ((mv >>>  8) & 0xFF);
                    int fbB = 0xff - ((mv >>>  0) & 0xFF);

                    // Each channel becomes d * (255 - m) / 255 rounded to nearest: destination red
                    // 200 with mask red 55 gives (200 * 200 + 127) / 255 = 157. A mask channel of
                    // 0 keeps the destination value and 255 zeroes it. Repacking leaves the top
                    // byte zero.
                    int dr = (((dv >>> 16) & 0xFF) * fbR + 127 ) / 255;
                    int dg = (((dv >>>  8) & 0xFF) * fbG + 127 ) / 255;
                    int db = (((dv >>>  0) & 0xFF) * fbB + 127 ) / 255;

                    // Set the output
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    // Both indices step together along the row, and each row recomputes them from
                    // y, so any stride padding is skipped.
                    dstix++;
                    maskix++;
                }
            }
        }

    }
}
