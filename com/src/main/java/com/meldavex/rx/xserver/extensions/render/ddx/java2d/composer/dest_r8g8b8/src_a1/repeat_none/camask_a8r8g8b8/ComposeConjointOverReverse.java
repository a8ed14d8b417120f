/*
 * Walks each box of the destination clip, narrowed to the source extent in destination space. Each
 * destination pixel in that area is rebuilt from its own red, green and blue bytes, so the stored
 * word keeps its colour and loses its top byte. The composer is built with an a8r8g8b8 mask image
 * whose raster is read alongside the destination, one mask word per destination pixel, with mask
 * (0,0) matching destination (dstX, dstY). The source picture gives only its width, height and
 * surface translation; no source pixels are read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * Performs Render.CompositePicture - RenderPictOpConjointOverReverse
 */
public class ComposeConjointOverReverse implements IComposer {

    /**
     * Must be backed by a DataBufferInt, and its width serves as the row stride in ints.
     */
    private final BufferedImage maskImage;

    /**
     Stores CA mask data in the image's raster.

     Stored pixel data:
     Alpha: the coverage; equivalent to (coverage[R], coverage[G], coverage[B])
     Red: component-alpha coverage channel
     Green: component-alpha coverage channel
     Blue: component-alpha coverage channel
     */
    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            final Picture srcPicture, final Picture dstPicture, final Region dstClipOnSurface,
            int srcX, int srcY, int dstX, int dstY
    ) {

        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The cast needs an int-backed surface; the stride is counted in ints per row.
        final int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        // BufferedImage.getData hands back a copy of the raster, taken once per call.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        //TODO: we should probably use the dest region set on the graphics clip, if it exists.
        Region dstClipOnSurface2 = dstClipOnSurface;
        // A null clip means the destination drawable's whole extent is processed.
        if (dstClipOnSurface2 == null) {
            dstClipOnSurface2 = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Clip the source and update the dest to match
        if(srcX < 0) {
            // A negative source origin is pushed to zero and the destination origin moves with it.
            // For example, srcY = -2 and dstY = 5 become srcY = 0 and dstY = 7.
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The far edges of the source are its size plus the surface translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // This offset maps source coordinates to the destination and equals the offset before
        // clamping.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface2) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Take source translations and/or region into account?
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            // Clamping to the source bounds can empty a box (dy1 >= dy2), in which case nothing is
            // written for it.
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;

            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask column and row are measured from the adjusted dstX and dstY, so mask
                // rows track destination rows one to one.
                int maskix = (y - dstY) * maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; x++) { // 255 == 100%, 0 = 0

                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = mv & 0xFF;

                    // A zero mask channel would divide by zero
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0xFF*0xFF/faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0xFF*0xFF/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0xFF*0xFF/faDivB;

                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    // The three colour bytes are taken as they stand; any bits above bit 23 are
                    // discarded.
                    int dr = ((dv >>> 16) & 0xFF);
                    int dg = ((dv >>> 8) & 0xFF);
                    int db = (dv & 0xFF);

                    // Repacking only bits 0 to 23 leaves the top byte of the stored word zero.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    // Destination and mask indices advance together, one int per pixel along the
                    // row.
                    dstix++;
                    maskix++;
                }

            }

        }
    }

}
