/*
 * Applies the conjoint over operator to an 8-bit alpha destination from an 8-bit alpha source.
 * Each destination byte becomes src + dst*fb/255, rounded and clamped to 255, where fb is 255 -
 * 255*src/dst, or 0 once that quotient passes 255. compose fills in a null clip with the
 * destination drawable extent and shifts a negative source origin onto the destination. It then
 * clips each box to the source extent and walks it row by row. A mask int anchored at dstX,dstY is
 * read alongside every pixel.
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
 Dst = Src + Dst * Fb, clamped to 255, where Fb = 255 - 255*alpha component on Src / alpha component on Dst, or 0 if that quotient exceeds 255.
 Dst = Src OVER Dst
 */
public class ComposeConjointOver implements IComposer {


    
    /**
     * Mask kept as a packed-int image whose width is the row stride.
     */
    private final BufferedImage maskImage;

	public ComposeConjointOver(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    	IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    	IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
    	final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The storages must be byte arrays with one byte per pixel; the casts throw
        // ClassCastException otherwise.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final byte[]srcRawStorage = (byte[])srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // No clip means the whole destination drawable extent is covered.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        int sx1, sy1, sx2, sy2, spx1, spy1, dpx1, dpy1;

        // A negative source origin becomes 0, and the destination origin moves by the same amount
        // so the pixel pairing holds; e.g. srcX = -5, dstX = 20 gives srcX = 0, dstX = 25.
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
        // spx1 and spy1 carry source coordinates into destination space; e.g. srcX = 0, dstX = 30
        // gives spx1 = 30.
        spx1 = dstX - srcX;
        spy1 = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            dpx1 = box.getX1();
            dpy1 = box.getY1();
            int dpx2 = box.getX2();
            int dpy2 = box.getY2();

            // Cutting the box to the translated source rectangle keeps source reads within the
            // picture; a box that misses it gives empty loops.
            if (dpx1 < sx1 + spx1)
                dpx1 = sx1 + spx1;
            if (dpy1 < sy1 + spy1)
                dpy1 = sy1 + spy1;
            if (dpx2 > sx2 + spx1)
                dpx2 = sx2 + spx1;
            if (dpy2 > sy2 + spy1)
                dpy2 = sy2 + spy1;

            for (int dy = dpy1; dy < dpy2; dy++) {
            	// The mask row starts at the offset of dy and dpx1 from the destination origin;
            	// e.g. dy = 4, dstY = 0, maskStride = 8, dpx1 = 3, dstX = 1 gives 4*8 + 2 = 34.
            	int mdix = (dy-dstY)*maskStride + (dpx1 - dstX);
                int six = (dy - spy1) * srcStride + (dpx1 - spx1); // source pixel index 
                int dix = dy * dstStride + dpx1; // destination pixel index
                for (int dx = dpx1; dx < dpx2; dx++) {
                    byte srcPixel = srcRawStorage[six];
                    byte dstPixel = dstRawStorage[dix];
                    int maskPixel = maskRawStorage[mdix];
                    
                    int fa;
                    int fbA;
                    
                    if((dstPixel&0xff) == 0){
                    	fbA = Integer.MAX_VALUE;
                    } else {
                    	fbA = (255*(srcPixel&0xff))/(dstPixel&0xff);
                    }
                    
                    // For s = 255 and d = 128 the quotient is 508, so fbA = 0; a zero dst also gives 0.
                    if(fbA > 255)
                    	fbA = 0;
                    else
                    	fbA = 255-fbA;
                    fa = fbA;
                    
                    // 255*src divided by 255 adds the source byte whole, and 0x7f rounds the sum;
                    // e.g. src 50, dst 100 gives a quotient of 127 and fb 128, so (12750 + 12800 +
                    // 127)/255 = 100.
                    int da = (255 * (srcPixel&0xff) + (dstPixel&0xff) * fa + 0x7f) / 255;
                    
                    // The clamp keeps da within one byte before it is stored.
                    if (da > 255){
                    	da = 255;
                    }

                    dstRawStorage[dix] = (byte)da;
                    
                    six++;
                    dix++;
                    mdix++;
                }
            }
        }
    } // end compose()

} // end ComposeConjointOver{}
