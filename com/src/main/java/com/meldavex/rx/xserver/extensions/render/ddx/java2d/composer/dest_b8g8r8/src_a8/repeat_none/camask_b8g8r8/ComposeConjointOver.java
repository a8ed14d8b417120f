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
 * Over	s.	OVER component-wise	s + (1-s.alpha)*d
 */
public class ComposeConjointOver implements IComposer {
    /**
     * Per-channel mask, one 8-bit factor per destination channel.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Each destination channel becomes d*(255-m)/255, rounded, where m is the matching mask
     * channel times the source alpha; only the clip intersected with the source is touched.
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

        // Throws on the cast unless the mask is int-backed; the data is a copy of the mask.
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        // Row stride equals width, so rows must be unpadded.
        int maskStride = maskImage.getWidth(); // each pixel is int
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // If region clip is null, we need to create region clipping that is the rectangle
        // of the surface.
        if (dstClipOnSurface == null) {
            // A null clip is replaced by the drawable's full extent.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                dstPicture.getDrawable().getDrawableExtents());
        }

        // Adjust srcXY and dstXY if they are negative...
        if (srcX < 0) {
            // Negative source offsets are folded into dst so source and destination stay aligned.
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

            // After these clamps dx1 >= dstX and dy1 >= dstY, so the mask index never goes
            // negative.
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

            for (int y=dy1;y<dy2;y++) {
                int dstix = (y*dstStride) + dx1;
                // The mask origin is (dstX, dstY) on the destination.
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);
                for (int x=dx1;x<dx2;x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    int fbDiv=0xff;
                    // Each factor equals its mask channel times the source alpha, 0..255.
                    int fbR = (0xff * ((sa * (mv&0xff) + 127) / 255)) / fbDiv;
                    int fbG = (0xff * ((sa * ((mv>>>8)&0xff) + 127) / 255)) / fbDiv;
                    int fbB = (0xff * ((sa * ((mv>>>16)&0xff) + 127) / 255)) / fbDiv;

                    // c in place of a...
                    fbR = fbR>0xff ? 0 : (0xff - fbR);
                    fbG = fbG>0xff ? 0 : (0xff - fbG);
                    fbB = fbB>0xff ? 0 : (0xff - fbB);

                    // Rounds to nearest: channel 100 with mask 128 and an opaque source gives
                    // factor 127 and (12700+127)/255 = 50.
                    int dr = (((dv&0xff)*fbR)+127)/255;
                    int dg = ((((dv>>>8)&0xff)*fbG)+127)/255;
                    int db = ((((dv>>>16)&0xff)*fbB)+127)/255;
                    // The top byte is cleared on every pixel written.
                    dstRawStorage[dstix]=(db<<16)|(dg<<8)|dr;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
