/*
 * Applies the conjoint out-reverse operator to an 8-bit alpha destination using an 8-bit alpha
 * source. Each destination byte is scaled by (255 - 255*src/dst)/255, where a quotient above 255
 * gives a factor of 0. The result is stored back into the destination raw storage array. compose
 * replaces a null clip with the destination drawable extent and moves a negative source origin
 * onto the destination. It then clips each box to the source extent and steps destination, source
 * and mask indexes together across every row. The mask is indexed from dstX,dstY.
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
 Dst = Dst * Fb, where Fb = 255 - 255*alpha component on Src / alpha component on Dst, or 0 if that quotient exceeds 255.
 Dst = Dst OUT_REVERSE Src
 */
public class ComposeConjointOutReverse implements IComposer {
	
	/**
	 * Mask image read as packed ints, with its width taken as the row length.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOutReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Casting both storages to byte arrays assumes one byte per pixel; a different backing
        // array throws ClassCastException.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        // getData hands back a copy of the mask raster, taken fresh on every compose call.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();
        
        // A null clip means the full destination drawable is composited.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        int sx1, sy1, sx2, sy2, spx1, spy1, dpx1, dpy1;

        // Moving a negative source origin to 0 while advancing the destination origin equally
        // preserves the pairing; e.g. srcX = -1, dstX = 0 becomes srcX = 0, dstX = 1.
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
        // Adding spx1 or spy1 turns a source coordinate into a destination one; e.g. srcY = 3,
        // dstY = 7 gives spy1 = 4.
        spx1 = dstX - srcX;
        spy1 = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            dpx1 = box.getX1();
            dpy1 = box.getY1();
            int dpx2 = box.getX2();
            int dpy2 = box.getY2();

            // The box is limited to the source area translated into destination space; if nothing
            // is left, dpx2 <= dpx1 or dpy2 <= dpy1 and no pixel is touched.
            if (dpx1 < sx1 + spx1)
                dpx1 = sx1 + spx1;
            if (dpy1 < sy1 + spy1)
                dpy1 = sy1 + spy1;
            if (dpx2 > sx2 + spx1)
                dpx2 = sx2 + spx1;
            if (dpy2 > sy2 + spy1)
                dpy2 = sy2 + spy1;

            for (int dy = dpy1; dy < dpy2; dy++) {
            	// E.g. dy = 9, dstY = 4, maskStride = 20, dpx1 = 6, dstX = 2 gives mdix = 5*20 + 4
            	// = 104.
            	int mdix = (dy-dstY)*maskStride + (dpx1 - dstX);
                int dix = dy * dstStride + dpx1; // destination pixel index
                int six = (dy - spy1) * srcStride + (dpx1 - spx1); // source pixel index
                for (int dx = dpx1; dx < dpx2; dx++) {
                    byte srcPixel = srcRawStorage[six];
                    byte dstPixel = dstRawStorage[dix];
                    int maskPixel = maskRawStorage[mdix];
                    
                    int fa;
                    int fbA;
                    
                    // A zero destination cannot be divided by, so it takes MAX_VALUE, which the
                    // check below turns into a factor of 0; the result is 0 either way, since da
                    // scales the zero destination.
                    if((dstPixel & 0xff) == 0){
                    	fbA = Integer.MAX_VALUE;
                    } else {
                    	fbA = (255*(srcPixel&0xff))/(dstPixel&0xff);
                    }
                    
                    // For s = 255 and d = 255 the quotient is 255 and fbA = 0; for s = 50 and d = 100
                    // it is 127 and fbA = 128.
                    if(fbA > 255)
                    	fbA = 0;
                    else
                    	fbA = 255-fbA;
                    
                    fa = fbA;
                    
                    // With d = 100 and fa 128 this yields (12800 + 127)/255 = 50.
                    int da = ((dstPixel&0xff) * fa + 0x7f) / 255;

                    // da is at most the old destination byte because fa is at most 255, so the
                    // cast never wraps.
                    dstRawStorage[dix] = (byte) da;
                    six++;
                    dix++;
                    mdix++;
                }
            }
        }
    } // end compose()

} // end ComposeConjointOutReverse{}
