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
 * Composer for:
 * <p/>
 * OverR	d.	ROVER component-wise	d + (1-d.alpha)*s; the destination is opaque, so it is kept
 */
public class ComposeConjointOverReverse implements IComposer {
    /**
     * Mask with one 8-bit factor per destination channel.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Over the clip intersected with the source, repacks each destination pixel from its own three
     * channels, so only the top byte changes, to 0.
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

        // The mask must be backed by a DataBufferInt or the cast throws; getData() returns a copy.
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        // Assumes each mask row is exactly width ints.
        int maskStride = maskImage.getWidth(); // each pixel is int

        // If region clip is null, we need to create region clipping that is the rectangle
        // of the surface.
        if (dstClipOnSurface == null) {
            // A null clip means the whole drawable extent.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                dstPicture.getDrawable().getDrawableExtents());
        }

        // Adjust srcXY and dstXY if they are negative...
        if (srcX < 0) {
            // Raising a negative src to zero moves dst by the same amount, keeping the two
            // aligned.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // Source edges in surface coordinates.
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

            // Clamping to dstX and dstY keeps the mask row and column non-negative.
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

            // When a box misses the source, dx1 >= dx2 or dy1 >= dy2 and nothing is written.
            for (int y=dy1;y<dy2;y++) {
                int dstix = (y*dstStride) + dx1;
                // The mask's top-left pixel lines up with (dstX, dstY).
                int maskix = ((y-dstY)*maskStride) + (dx1-dstX);
                for (int x=dx1;x<dx2;x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR=mv&0xff;
                    int faDivG=(mv>>>8)&0xff;
                    int faDivB=(mv>>>16)&0xff;
                    int faR = faDivR==0 ?Integer.MAX_VALUE : (255*255)/faDivR;
                    int faG = faDivG==0 ?Integer.MAX_VALUE : (255*255)/faDivG;
                    int faB = faDivB==0 ?Integer.MAX_VALUE : (255*255)/faDivB;

                    faR = faR>0xff ? 0 : (0xff - faR);
                    faG = faG>0xff ? 0 : (0xff - faG);
                    faB = faB>0xff ? 0 : (0xff - faB);

                    // Channels are copied as they are, e.g. 0xFF102030 is rewritten as 0x00102030.
                    int dr = (dv&0xff)  ;
                    int dg = ((dv>>>8)&0xff) ;
                    int db = ((dv>>>16)&0xff) ;
                    dstRawStorage[dstix]=(db<<16)|(dg<<8)|dr;

                    ++dstix;
                    ++maskix;
                }
            }
        }
    }

}
