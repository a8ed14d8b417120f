/*
 * Applies the conjoint out operator to an 8-bit alpha destination from an 8-bit alpha source. Each
 * destination byte becomes the source byte scaled by (255 - 255*dst/src)/255, or 0 when that
 * quotient exceeds 255. compose turns a null clip into the whole destination drawable and shifts a
 * negative source origin onto the destination. It then clips each box to the source extent in
 * destination space and walks it row by row. A mask int whose origin sits at dstX,dstY is read
 * alongside each pixel.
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
 Dst = Src * max(1 - alpha component on Dst / alpha component on Src, 0).
 Dst = Src OUT Dst
 */
public class ComposeConjointOut implements IComposer {

    /**
     * Packed-int mask whose width is used as its row stride.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointOut(BufferedImage maskImage)
    {
    	this.maskImage = maskImage;
    }
    
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		// The raw storages are cast to byte arrays, one byte per pixel; any other backing type
		// throws ClassCastException here.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		final int srcStride = srcBuffer.getStorageStride();

		final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();
		
	    // Without a clip, the whole destination drawable extent is composited.
	    if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(
					dstPicture.getDrawable().getDrawableExtents());
		}
		int sx1, sy1, sx2, sy2, spx1, spy1, dpx1, dpy1, mdix;

		// Shifting dstX by the same amount as srcX keeps each source pixel paired with the same
		// destination pixel; e.g. srcY = -2, dstY = 5 becomes 0 and 7.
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
		// spx1 and spy1 are the source-to-destination offsets; e.g. srcX = 4, dstX = 10 gives spx1
		// = 6.
		spx1 = dstX - srcX;
		spy1 = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			dpx1 = box.getX1();
			dpy1 = box.getY1();
			int dpx2 = box.getX2();
			int dpy2 = box.getY2();

			// These bounds hold the box within the source picture; an empty result leaves the row
			// loop with nothing to do.
			if (dpx1 < sx1 + spx1)
				dpx1 = sx1 + spx1;
			if (dpy1 < sy1 + spy1)
				dpy1 = sy1 + spy1;
			if (dpx2 > sx2 + spx1)
				dpx2 = sx2 + spx1;
			if (dpy2 > sy2 + spy1)
				dpy2 = sy2 + spy1;

			for (int dy = dpy1; dy < dpy2; dy++) {
				// E.g. dy = 5, dstY = 3, maskStride = 16, dpx1 = 12, dstX = 10 gives mdix = 2*16 +
				// 2 = 34.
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
					// A quotient over 255 means dst exceeds src, so the factor is 0; e.g. src 100,
					// dst 200 gives 510, so fa = 0.
					if (faA > 255) {
						faA = 0;
					} else {
						faA = 255 - faA;
					}
                    
                    fa = faA;
                    
                    // E.g. src 200, dst 100: fa = 128, da = (200*128 + 127)/255 = 100.
                    int da = ((srcPixel&0xff) * fa + 0x7f) / 255;
					
                    // With fa at most 255, da never exceeds the source byte, so the cast keeps the
                    // value.
                    dstRawStorage[dix] = (byte) da;
					
                    six++;
                    dix++;
                    mdix++;
                }
			}
		}
	} // end compose()
	
} // end ComposeConjointOut{}
