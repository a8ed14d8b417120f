/*
 * Applies the conjoint in-reverse operator to an 8-bit alpha destination from an 8-bit alpha
 * source. Each destination byte is scaled by min(255, 255*src/dst)/255, and the result is written
 * back into the array that getRawStorage returns. compose first treats a null clip as the whole
 * destination drawable and moves a negative source origin onto the destination. It then cuts each
 * clip box to the source extent mapped into destination space and walks it row by row. A mask int
 * is read in step with each destination pixel, with the mask's top-left at dstX,dstY.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_r8g8b8;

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
 * Dst = Dst * Fb, where Fb = min(255, 255*alpha component on Src / alpha component on Dst).
 * Dst = Dst IN_REVERSE Src
 */
public class ComposeConjointInReverse implements IComposer {

    /**
     * Mask read as packed ints; its width serves as its row stride, and its origin lines up with
     * dstX,dstY.
     */
    private final BufferedImage maskImage;

    public ComposeConjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
            int dstX, int dstY) {
        // Both raw storages are cast to byte arrays with one byte per pixel, so a buffer backed by
        // any other array type fails here with ClassCastException.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        // BufferedImage.getData returns a copied Raster, so this int array is a snapshot of the
        // mask taken on each call.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }
        int sx1, sy1, sx2, sy2, spx1, spy1, dpx1, dpy1, mdix;

        // A negative source origin is moved to 0 and the destination origin is shifted by the same
        // amount, which keeps the pixel pairing; e.g. srcX = -3, dstX = 10 becomes srcX = 0, dstX
        // = 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        sx1 = srcX;
        sy1 = srcY;
        sx2 = srcPicture.getDrawable().getWidth() + translation.x;
        sy2 = srcPicture.getDrawable().getHeight() + translation.y;
        // A source coordinate plus spx1 or spy1 gives its destination coordinate; e.g. srcX = 2,
        // dstX = 10 gives spx1 = 8.
        spx1 = dstX - srcX;
        spy1 = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            dpx1 = box.getX1();
            dpy1 = box.getY1();
            int dpx2 = box.getX2();
            int dpy2 = box.getY2();

            // Each box is cut to the source rectangle moved into destination space; a box wholly
            // outside it ends with dpx2 <= dpx1 or dpy2 <= dpy1, so its loops run zero times.
            if (dpx1 < sx1 + spx1)
                dpx1 = sx1 + spx1;
            if (dpy1 < sy1 + spy1)
                dpy1 = sy1 + spy1;
            if (dpx2 > sx2 + spx1)
                dpx2 = sx2 + spx1;
            if (dpy2 > sy2 + spy1)
                dpy2 = sy2 + spy1;

            for (int dy = dpy1; dy < dpy2; dy++) {
            	// Row starts are recomputed from each buffer's own stride, and within a row the
            	// three indexes advance together by one per pixel.
            	mdix = (dy - dstY)*maskStride + (dpx1 - dstX);
                int dix = dy * dstStride + dpx1; // destination pixel index
                int six = (dy - spy1) * srcStride + (dpx1 - spx1); // source pixel index
                for (int dx = dpx1; dx < dpx2; dx++) {
                    byte dstPixel = dstRawStorage[dix];
                    int maskPixel = maskRawStorage[mdix];
                    
                    int fbA;
                    
                    if((dstPixel & 0xff) == 0){
                    	fbA = Integer.MAX_VALUE;
                    } else {
                    	// E.g. an opaque src and dst 128 give 65025/128 = 508, clamped to 255, so da =
                    	// (128*255+127)/255 = 128. A zero dst stays 0.
                    	fbA = ((srcRawStorage[six] & 0xff)*255)/(dstPixel&0xff);
                    }
                    
                    if (fbA > 255)
                        fbA = 255;
                    
                    // Adding 0x7f before dividing by 255 rounds the product; since fbA is at most
                    // 255, da never exceeds the old destination byte, so the byte cast below
                    // cannot wrap.
                    int da =((dstPixel&0xff)*fbA+0x7f)/255;

                    dstRawStorage[dix] = (byte) da;
                    
                    dix++;
                    six++;
                    mdix++;
                }
            }
        }
    } // end compose()

} // end ComposeConjointInReverse{}
