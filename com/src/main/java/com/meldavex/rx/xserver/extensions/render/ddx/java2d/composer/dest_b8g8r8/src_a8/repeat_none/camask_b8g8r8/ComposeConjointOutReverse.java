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
 * DOut	s.	OUT component-wise	d*(1-DIn) = d - d*DIn
 */
public class ComposeConjointOutReverse implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Scales each destination channel by 255 minus the matching mask channel times the source
     * alpha, rounded, over the clip intersected with the source.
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

        // Needs a DataBufferInt-backed mask; getData() returns a copy of the mask.
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        // Mask rows are assumed to have no padding.
        int maskStride = maskImage.getWidth(); // each pixel is int
        // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // If region clip is null, we need to create region clipping that is the rectangle
        // of the surface.
        if (dstClipOnSurface == null) {
            // A null clip means the whole drawable extent.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                dstPicture.getDrawable().getDrawableExtents());
        }

        // Adjust srcXY and dstXY if they are negative...
        if (srcX < 0) {
            // Shifting dst by the same amount as src keeps them aligned; the mask origin moves
            // with dstX and dstY.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // Right and bottom edges of the source in surface coordinates.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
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

            // Clamping to dstX and dstY keeps mask indices non-negative.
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
                // The mask's top-left pixel sits at (dstX, dstY).
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);
                for (int x=dx1;x<dx2;x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;

                    int fbDiv=0xff;
                    // (0xff*m)/0xff equals m, the mask times the source alpha, so each factor lies
                    // in 0..255.
                    int fbR = (0xff * ((sa * (mv&0xff) + 127) / 255)) / fbDiv;
                    int fbG = (0xff * ((sa * ((mv>>>8)&0xff) + 127) / 255)) / fbDiv;
                    int fbB = (0xff * ((sa * ((mv>>>16)&0xff) + 127) / 255)) / fbDiv;

                    // c in place of a...
                    fbR = fbR>0xff ? 0 : (0xff - fbR);
                    fbG = fbG>0xff ? 0 : (0xff - fbG);
                    fbB = fbB>0xff ? 0 : (0xff - fbB);

                    // Rounded product: channel 200 with factor 191 gives (38200+127)/255 = 150;
                    // mask 0 keeps the channel, mask 255 under an opaque source clears it.
                    int dr = (((dv&0xff)*fbR)+127)/255;
                    int dg = ((((dv>>>8)&0xff)*fbG)+127)/255;
                    int db = ((((dv>>>16)&0xff)*fbB)+127)/255;
                    // The top byte is written as 0.
                    dstRawStorage[dstix]=(db<<16)|(dg<<8)|dr;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }


}
