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
 * DIn	s.	IN component-wise	d*(DIn) = d * sa
 */
public class ComposeConjointInReverse implements IComposer {
    /**
     * Holds the component-alpha mask; each int carries one 8-bit factor per channel, in the same
     * byte layout as the destination pixels.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Multiplies each destination channel by the matching mask channel times the source alpha, over
     * the clip intersected with the source rectangle.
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

        // The cast throws ClassCastException unless the mask is backed by a DataBufferInt;
        // getData() copies the whole mask on every call.
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        // Assumes mask rows are packed with no padding between them.
        int maskStride = maskImage.getWidth(); // each pixel is int
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // If region clip is null, we need to create region clipping that is the rectangle
        // of the surface.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                dstPicture.getDrawable().getDrawableExtents());
        }

        // Adjust srcXY and dstXY if they are negative...
        if (srcX < 0) {
            // Moving dst by the same amount keeps source and destination aligned, e.g. srcX -3,
            // dstX 10 becomes srcX 0, dstX 13; the mask origin moves with dstX.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Right and bottom edges of the source, in surface coordinates.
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

            // srcX + toDestX equals dstX, so after these two clamps the mask row and column used
            // below are never negative.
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

            // A box that misses the source ends with dx1 >= dx2 or dy1 >= dy2, and nothing is
            // written.
            for (int y=dy1;y<dy2;y++) {
                int dstix = (y*dstStride) + dx1;
                // The mask's top-left pixel lines up with (dstX, dstY).
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);
                for (int x=dx1;x<dx2;x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    int fbDiv=0xff;
                    int fbR = (0xff * ((sa * (mv&0xff) + 127) / 255)) / fbDiv;
                    int fbG = (0xff * ((sa * ((mv>>>8)&0xff) + 127) / 255)) / fbDiv;
                    int fbB = (0xff * ((sa * ((mv>>>16)&0xff) + 127) / 255)) / fbDiv;

                    if (fbR > 0xff) {
                        fbR = 0xff;
                    }
                    if (fbG > 0xff) {
                        fbG = 0xff;
                    }
                    if (fbB > 0xff) {
                        fbB = 0xff;
                    }

                    // Rounds to nearest: channel 200 with factor 128 gives (25600+127)/255 = 100;
                    // factor 255 leaves the channel unchanged and factor 0 clears it.
                    int dr = (((dv&0xff)*fbR)+127)/255;
                    int dg = ((((dv>>>8)&0xff)*fbG)+127)/255;
                    int db = ((((dv>>>16)&0xff)*fbB)+127)/255;
                    // The top byte is always written as 0.
                    dstRawStorage[dstix]=(db<<16)|(dg<<8)|dr;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
