/*
 * Blends the A8 source into an int-per-pixel destination in place. Alpha becomes the source alpha
 * plus the scaled old alpha, while each colour byte is only scaled by a factor from the source
 * alpha, one mask byte and the destination alpha. compose gets the destination, source and mask
 * arrays, and falls back to the destination drawable's extents when no clip is given. It moves
 * negative source coordinates onto the destination origin, then intersects each clip box with the
 * source extent and walks it with three parallel indices.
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

/**
 * Adds the A8 source coverage to the destination alpha. Destination colour is scaled by per-channel
 * factors from the source alpha, the mask and destination alpha. Source colour is never added,
 * because the source carries alpha only.
 */
public class ComposeDisjointOver implements IComposer {

    /**
     * Packed-int mask, indexed from (dstX, dstY) with its width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage) {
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

        // Advancing the destination origin by the amount the source origin is trimmed keeps
        // toDestX and toDestY unchanged.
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

            // After this clamp, a box that misses the mapped source has an empty range, and its
            // loops do not run.
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for(int y = dy1; y < dy2; y++){
                int srcix = (y - toDestY)*srcStride + (dx1 - toDestX);
                int dstix = y*dstStride + dx1;
                // The mask follows destination coordinates offset by dstX/dstY, while the source
                // follows them offset by toDestX/toDestY.
                int maskix = (y - dstY)*maskStride + (dx1 - dstX);
                for(int x = dx1; x < dx2; x++){
                    byte sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = (dv >>> 24);
                    // A zero destination alpha makes every factor Integer.MAX_VALUE, which the
                    // caps below reduce to 255; the colour bytes are then kept and the new alpha
                    // equals the source alpha.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (255 - (sv&0xff))/fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv&0xff) * (mv&0xff))/fbDiv);
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv&0xff) * ((mv>>>8)&0xff))/fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (65025 - (sv&0xff) * ((mv>>>16)&0xff))/fbDiv;

                    // For example, source 100 over destination alpha 100 gives 255*155/100=395,
                    // which is capped to 255; alpha then becomes (25500+25500+127)/255=200.
                    if(fbA > 255) fbA = 255;
                    if(fbR > 255) fbR = 255;
                    if(fbG > 255) fbG = 255;
                    if(fbB > 255) fbB = 255;

                    // The clamp keeps the sum within a byte.
                    int da = (255*(sv&0xff) + (dv>>>24)*fbA + 127)/255;
                    if(da > 255) da = 255;
                    // The low mask byte drives red: source 128 with a low mask byte of 255 over
                    // alpha 255 gives factor 32385/255=127, so red 200 becomes
                    // (25400+127)/255=100.
                    int dr = ((((dv>>>16)&0xff) * fbR) + 127)/255;
                    int dg = ((((dv>>>8)&0xff)  * fbG) + 127)/255;
                    int db = (((dv&0xff)        * fbB) + 127)/255;

                    dstRawStorage[dstix] = (da<<24) | (dr<<16) | (dg<<8) | db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
