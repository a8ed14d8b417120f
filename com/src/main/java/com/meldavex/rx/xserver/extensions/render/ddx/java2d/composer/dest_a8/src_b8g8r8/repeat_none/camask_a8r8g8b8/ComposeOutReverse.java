/*
 * Scales each destination alpha byte in place by the inverse of the mask alpha, so opaque mask
 * areas clear the destination. The opaque source supplies only its extents, which limit the area
 * that changes. compose finds the destination's byte array and stride and uses the drawable
 * extents when no clip is given. It then moves a negative source origin onto the destination
 * origin and clamps each clip box to the source rectangle in destination space before walking it
 * row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeOutReverse implements IComposer {
    /**
     * The mask's width is its row stride in ints, and compose casts its data buffer to
     * DataBufferInt.
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // One byte per pixel in surface coordinates, so pixel (x, y) sits at y * dstStride + x.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip stands for the whole drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // srcX -4 with dstX 6 becomes srcX 0 and dstX 10, which keeps the source and destination
        // aligned.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        // Source extents, used to clip each destination box; mask rows are indexed relative to dstX/dstY.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+ translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // A box that misses the source range ends with dx1 >= dx2 or dy1 >= dy2 and is
            // skipped.
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is addressed relative to the adjusted destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // Mask alpha 0 keeps the destination and mask alpha 255 clears it.
                    int fbA = 255 - (mv >>> 24);

                    // dv 200 with mask alpha 128 gives fbA 127 and (25400 + 127)/255 = 100, and
                    // the result never exceeds dv.
                    int da = ((dv & 0xFF) * fbA + 127) / 255;

                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
    
}
