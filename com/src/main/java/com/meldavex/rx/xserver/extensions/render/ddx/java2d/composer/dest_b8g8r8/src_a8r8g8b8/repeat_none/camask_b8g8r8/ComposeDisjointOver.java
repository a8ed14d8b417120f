/*
 * Blends an a8r8g8b8 source over a b8g8r8 destination through a mask whose red, green and blue
 * bytes act separately, without repeating the source. compose fetches the three raw int arrays and
 * uses the destination drawable's extents when no clip is given. It moves negative source offsets
 * onto the destination and clips each box to where the source lies. Each pixel reads the source,
 * destination and mask, sums the two weighted terms per channel and writes the result back.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * Adds the source colour scaled by the mask over the destination scaled by 255 minus the source
 * alpha times the mask. The sum is capped per channel.
 */
public class ComposeDisjointOver implements IComposer {

    /**
     * Mask image read through its int data buffer; its width is taken as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY,
                        int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip, the whole destination drawable is the area to draw.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source offsets move onto the destination, so srcX -1 with dstX 0 becomes srcX 0
        // and dstX 1.
        if (srcX<0) {
            dstX-=srcX;
            srcX=0;
        }

        if (srcY<0) {
            dstY-=srcY;
            srcY=0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for( Box box : dstClipOnSurface ) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            // Clamping to dstX/dstY and to the source's far edges plus toDestX/toDestY may empty a
            // box, and then nothing is drawn for it.
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y=dy1;y<dy2;y++) {
                int srcix = (y-toDestY)*srcStride+(dx1-toDestX);
                int dstix = y*dstStride+dx1;
                // Mask rows and columns count from dstX/dstY, and source ones from the destination
                // position minus toDestX/toDestY.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                int x = dx1;
                while (x < dx2) {
                    int sv = srcRawStorage[srcix];
                    // The destination value is read before this pixel is written, so each result
                    // blends with the old value.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int maskR = mv & 0xff;
                    int maskG = (mv>>>8) & 0xff;
                    int maskB = (mv>>>16) & 0xff;

                    // A zero mask gives weight 255 and a zero source term, so (v*255+127)/255
                    // leaves the destination channel at v.
                    int fbDivR = 255;
                    int fbDivG = 255;
                    int fbDivB = 255;

                    // This gives 255 minus the source alpha times the mask over 255, never above
                    // 255.
                    int fbR = (255*(255-(sv>>>24)*maskR/255))/fbDivR;
                    int fbG = (255*(255-(sv>>>24)*maskG/255))/fbDivG;
                    int fbB = (255*(255-(sv>>>24)*maskB/255))/fbDivB;

                    if ( fbR > 255 ) fbR = 255;
                    if ( fbG > 255 ) fbG = 255;
                    if ( fbB > 255 ) fbB = 255;

                    // Adds source red (bits 16-23) to destination red (bits 0-7). An opaque 100
                    // over 200 with mask 128 gives (12800+25400+127)/255 = 150.
                    int dr = (((maskR*((sv>>>16)&0xff))+(((dv&0xff)*fbR)))+127)/255;
                    // The sum can pass 255 only where a source channel exceeds the source alpha,
                    // hence the cap. Numerators stay near 130000, far from int overflow.
                    if ( dr > 255 ) dr = 255;
                    int dg = (((maskG*((sv>>>8)&0xff))+((((dv>>>8)&0xff)*fbG)))+127)/255;
                    if ( dg > 255 ) dg = 255;
                    int db = (((maskB*(sv&0xff))+(((dv>>>16)&0xff)*fbB))+127)/255;
                    if ( db > 255 ) db = 255;

                    // The top byte of the destination int is written as zero.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;

                    // All three indices advance together.
                    ++x;
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }

        }
    }
}
