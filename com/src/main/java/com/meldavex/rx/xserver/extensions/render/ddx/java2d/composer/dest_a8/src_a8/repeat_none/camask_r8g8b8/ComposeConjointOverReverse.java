/*
 * Applies the conjoint over-reverse operator to an 8-bit alpha destination from an 8-bit alpha
 * source. Each destination byte becomes dst plus src*(255 - 255*dst/src)/255, rounded and clamped
 * to 255, with that factor set to 0 when the quotient exceeds 255. compose uses the destination
 * drawable extent when the clip is null and moves a negative source origin onto the destination.
 * It then clips each box to the source extent and walks source, destination and mask indexes
 * together row by row. The mask's top-left lines up with dstX,dstY.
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
 Dst = Src * max(1 - alpha component on Dst / alpha component on Src, 0) + Dst, clamped to 255.
 Dst = Dst OVER_REVERSE Src
 */
public class ComposeConjointOverReverse implements IComposer {

    /**
     * Mask stored as packed ints, with its width used as its stride.
     */
    private final BufferedImage maskImage;

	public ComposeConjointOverReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Both storages are cast to byte arrays, one byte per pixel, so another backing type
        // throws ClassCastException.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final byte[]srcRawStorage = (byte[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        // The raster from getData is a copy, so the mask is snapshotted each time compose runs.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        // When no clip is given, the whole destination drawable is composited.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        int sx1, sy1, sx2, sy2, spx1, spy1, dpx1, dpy1, mdix;

        // Clearing a negative source origin and moving the destination origin by the same amount
        // keeps pixels paired; e.g. srcY = -4, dstY = 6 becomes 0 and 10.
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
        // spx1 and spy1 translate source coordinates to destination coordinates; e.g. srcX = 5,
        // dstX = 5 gives spx1 = 0.
        spx1 = dstX - srcX;
        spy1 = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            dpx1 = box.getX1();
            dpy1 = box.getY1();
            int dpx2 = box.getX2();
            int dpy2 = box.getY2();

            // Each box is bounded by the source rectangle in destination space; one left empty by
            // this runs no iterations.
            if (dpx1 < sx1 + spx1)
                dpx1 = sx1 + spx1;
            if (dpy1 < sy1 + spy1)
                dpy1 = sy1 + spy1;
            if (dpx2 > sx2 + spx1)
                dpx2 = sx2 + spx1;
            if (dpy2 > sy2 + spy1)
                dpy2 = sy2 + spy1;

            for (int dy = dpy1; dy < dpy2; dy++) {
            	// E.g. dy = 3, dstY = 1, maskStride = 10, dpx1 = 7, dstX = 5 gives mdix = 2*10 + 2
            	// = 22.
            	mdix = (dy-dstY)*maskStride + (dpx1 - dstX);
                int six = (dy - spy1) * srcStride + (dpx1 - spx1); // source pixel index 
                int dix = dy * dstStride + dpx1; // destination pixel index
                for (int dx = dpx1; dx < dpx2; dx++) {
                    byte srcPixel = srcRawStorage[six];
                    byte dstPixel = dstRawStorage[dix];
                    int maskPixel = maskRawStorage[mdix];
                    
                    int fa;
                    
                    // 255*d/s; a zero src takes MAX_VALUE instead of dividing by zero, giving 0.
                    int faA = (srcPixel&0xff) == 0 ? Integer.MAX_VALUE : (255*(dstPixel&0xff))/(srcPixel&0xff);
                    
					// A quotient above 255 means dst exceeds src, so the source adds nothing; e.g.
					// src 50, dst 100 gives 510, so faA = 0.
					if (faA > 255) {
						faA = 0;
					} else {
						faA = 255 - faA;
					}
					
                    fa = faA;
                    
                    // E.g. src 200, dst 100: (200*128 + 255*100 + 127)/255 = 51227/255 = 200.
                    int da = ((srcPixel&0xff) * fa + 255 * (dstPixel&0xff) + 0x7f) / 255;
                    // The clamp keeps da within one byte before it is stored.
                    if (da > 255) {
                        da = 255;
                    }
                    
                    dstRawStorage[dix] = (byte) (da);
                    
                    six++;
                    dix++;
                    mdix++;
                }
            }
        }
    } // end compose()

} // end ComposeConjointOverReverse{}
