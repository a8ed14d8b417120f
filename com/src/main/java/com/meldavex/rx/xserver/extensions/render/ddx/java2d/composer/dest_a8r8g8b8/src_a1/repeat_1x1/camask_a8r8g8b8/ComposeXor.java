/*
 * Blends one source bit into a 32-bit destination surface through a per-channel mask. Alpha mixes
 * the mask's coverage with the destination's, and when the bit is set each colour byte is scaled
 * by the inverse of its mask channel. compose gathers the destination array and stride, sv from
 * the first source int and the mask held since construction, then rewrites each destination int of
 * every clip box in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeXor implements IComposer
{
	//---------------------------------------------------------------------------------------------------------------------------------
	private final BufferedImage maskImage;
	
	
	//---------------------------------------------------------------------------------------------------------------------------------
	public ComposeXor(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}//constructor()
	
	
	//---------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
	    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // sv is bit 31 of the first source int, 0 or 1, and it acts as a switch. With it clear
        // every fb is 255 and the fa term drops out, so a colour c stays (c*255 + 127) / 255 = c
        // and the pixel is unchanged.
        int sv = srcRawStorage[0] >>> 31;
        
        int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
        // Mask width doubles as its stride; rows are read as packed.
        int maskStride = this.maskImage.getWidth();
	    
		//Setup the clip region if necessary
		if(dstClipOnSurface == null) {
			// A null clip means the whole drawable extent.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}//if(dstClipOnSurface == null)
	
		int x, y;
        int dv, mv, fa, fbA, fbR, fbG, fbB, da, dr, dg, db;
        int dix, maskix;
        
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
    
            for(y = dy1; y < dy2; ++y) {
                dix = (y * dstStride) + dx1;
                // Mask pixel (x - dstX, y - dstY) pairs with destination pixel (x, y); both
                // indices start at the box's left edge and advance together.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
    
                for(x = dx1; x < dx2; x++, dix++, maskix++) {
                    dv = dstRawStorage[dix];
                    mv = maskRawStorage[maskix];
        
                    fa = 0xff - (dv >>> 24);
                    // Mask channels are read as alpha, red, green and blue from the top byte down,
                    // the same order as the destination.
                    fbA = 0xff - sv*(mv >>> 24);
                    fbR = 0xff - sv*((mv >>> 16) & 0xff);
                    fbG = 0xff - sv*((mv >>> 8)  & 0xff);
                    fbB = 0xff - sv*((mv)        & 0xff);

                    // Rounded to nearest. E.g. sv 1, Ad 100, mask alpha 200: fa 155 and fbA 55, so
                    // (31000 + 5500 + 127) / 255 = 143.
                    da = (((sv*(mv>>>24)*fa ) + (  (dv>>>24)*fbA    ) + 0x7f) / 0xff);
                    da = (da > 0xff)?0xff:da;
                    
                    // Colour keeps only the destination share scaled by the inverse mask channel
                    // times the source bit. E.g. sv 1, red 200, mask red 55: (200*200 + 127) / 255 = 157, where truncation
                    // would give 156.
                    dr = (((  (dv>>>16)&0xff)*fbR) + 0x7f) / 0xff;
                    dg = (((  (dv>>> 8)&0xff)*fbG) + 0x7f) / 0xff;
                    db = (((  (dv     )&0xff)*fbB) + 0x7f) / 0xff;
                    
                    dstRawStorage[dix]  = (da<<24) | (dr<<16) | (dg<<8) | db;
                }//for(x)
            }//for(y)
        }//for()
	}//compose()
}//class ComposeXor
