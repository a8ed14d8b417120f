/*
 * Replaces each destination pixel with an alpha-only value computed from the A8 source alpha and
 * the current destination alpha, and clears all three colour bytes. compose gets the destination
 * int array, the source byte array and the mask array, and uses the destination drawable's extents
 * when no clip is passed. It folds a negative source origin into the destination origin, then
 * intersects each clip box with the source extent and visits the result row by row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointOut implements IComposer {

    /**
     * Packed-int mask; its rows are taken to be maskImage's width apart, and it is indexed
     * relative to the destination origin.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOut(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){


        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if(dstClipOnSurface == null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Both origins shift together, so toDestX and toDestY stay the same while source columns
        // and rows before zero are skipped.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth()  + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for(Box box: dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Boxes that lie wholly outside the mapped source end with dx1 >= dx2 or dy1 >= dy2
            // and produce no writes.
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for(int y = dy1; y < dy2; y++){
                int srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
                int dstix = y*dstStride + dx1;
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                for(int x = dx1; x < dx2; x++){
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The factor is 255*(255-destAlpha)/srcAlpha, capped at 255. A zero source
                    // alpha skips the division and caps to 255, which still gives alpha 0 below.
                    // For example, source 128 over destination alpha 0 gives 65025/128=508, capped
                    // to 255, so the new alpha is (128*255+127)/255=128.
                    int faA = (sv&0xff) == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv>>>24))/(sv&0xff);
                    faA = faA > 255 ? 255 : faA;

                    // Masking with 0xff undoes Java's signed byte, so -56 reads as 200. Example:
                    // source 255 and destination alpha 55 give factor 200, and
                    // (200*200+127)/255=157.
                    int da = (((sv&0xff)*faA + 127)/255);

                    // Only the alpha byte is stored, so red, green and blue of every visited pixel
                    // become zero.
                    dstRawStorage[dstix] = (da<<24);

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
