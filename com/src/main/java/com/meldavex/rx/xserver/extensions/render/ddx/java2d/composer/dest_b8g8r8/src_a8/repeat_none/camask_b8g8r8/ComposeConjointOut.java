package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_b8g8r8;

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
 *
 * Composer for:
 *
 * Out	s.	OUT component-wise	s*(1-d.alpha); the destination is opaque, so it is cleared
 */
public class ComposeConjointOut implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Clears every destination pixel in the clip intersected with the source rectangle, top byte
     * included, whatever the mask holds.
     */
    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface, // region clip null or in surface coordinates
                        int srcX, // can be negative
                        int srcY, // can be negative
                        int dstX, // can be negative
                        int dstY // can be negative
    ) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask must be int-backed, otherwise this cast throws.
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth(); // each pixel is int

        // If region clip is null, we need to create region clipping that is the rectangle
        // of the surface.
        if (dstClipOnSurface == null) {
            // With no clip, every pixel of the drawable that overlaps the source is cleared.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                dstPicture.getDrawable().getDrawableExtents());
        }

        // Adjust srcXY and dstXY if they are negative...
        if (srcX < 0) {
            // Raising src to zero moves dst by the same amount so the two stay aligned.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Source edges in surface coordinates bound the cleared area.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Compute difference between dst and src positions...
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // For each box in the dstClipOnSurface, we will compute from source.
        for (Box box : dstClipOnSurface) {

            // clip bbox with source...
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // These clamps keep writes inside the source rectangle mapped onto the destination;
            // dx1 never drops below dstX.
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }

            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }

            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }

            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            // Empty intersections skip both loops.
            for (int y=dy1;y<dy2;y++) {
                // The stride counts ints per row, one int per pixel.
                int dstix = (y*dstStride) + dx1;
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);
                for (int x=dx1;x<dx2;x++) {
                    int mv = maskRawStorage[maskix];


                    dstRawStorage[dstix]=0x00000000;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }


}
