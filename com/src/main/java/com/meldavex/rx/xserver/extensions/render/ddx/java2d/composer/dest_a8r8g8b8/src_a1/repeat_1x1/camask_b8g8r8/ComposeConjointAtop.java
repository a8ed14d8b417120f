/*
 * Blends one source bit into a 32-bit destination surface through a colour mask while keeping
 * destination alpha; when the bit is set, each colour byte shrinks by its mask channel taken
 * relative to the destination alpha. The mask holds red in its low byte and blue in bits 16 to 23.
 * compose gathers the destination array and stride, sv and the mask, then rewrites each pixel of
 * every clip box in place, and a pixel whose alpha is 0 ends as 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointAtop implements IComposer
{
	//---------------------------------------------------------------------------------------------------------------------------------
	private final BufferedImage maskImage;
	
	
	//---------------------------------------------------------------------------------------------------------------------------------
	public ComposeConjointAtop(BufferedImage maskImage)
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
        // sv is bit 31 of the first source int, 0 or 1, and only that pixel is read. With it clear
        // every fb quotient is 0, so fb is 255 and a pixel with nonzero alpha comes out unchanged.
        int sv = srcRawStorage[0] >>> 31;
        

        int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
        // Mask width serves as its stride, so rows are taken as packed.
        int maskStride = this.maskImage.getWidth();
        
		//Setup the clip region if necessary
		if(dstClipOnSurface == null) {
			// A null clip means the drawable's full extent.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}//if(dstClipOnSurface == null)
	
		int x, y;
        int dv, mv, fbA, fbR, fbG, fbB, da, dr, dg, db;
        int faDivA, faDivR, faDivG, faDivB, faA, faR, faG, faB, fbDiv;
        int dix, maskix;
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(y = dy1; y < dy2; ++y) {
                dix = (y * dstStride) + dx1;
                // Mask pixel (x - dstX, y - dstY) lines up with destination pixel (x, y).
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for(x = dx1; x < dx2; x++, dix++, maskix++) {
                    dv = dstRawStorage[dix];
                    mv = maskRawStorage[maskix];
                    
                    // The alpha divisor is the constant 255, so faA = Ad*255/255 is exactly Ad and
                    // needs no zero check; the colour divisors come from mask red, green and blue.
                    faDivA = 0xFF;
                    faDivR = mv & 0xFF;
                    faDivG = (mv >>> 8) & 0xFF;
                    faDivB = (mv >>> 16) & 0xFF;

                    faA = (((dv >>> 24) * 0xff) / faDivA);
                    // A zero mask channel gives MAX_VALUE, which the clamp below cuts to 255
                    // before any multiply. E.g. Ad 100, mask red 50: 25500/50 = 510, clamped to
                    // 255.
                    faR = (faDivR == 0) ? Integer.MAX_VALUE : (((dv >>> 24) * 0xff) / faDivR);
                    faG = (faDivG == 0) ? Integer.MAX_VALUE : (((dv >>> 24) * 0xff) / faDivG);
                    faB = (faDivB == 0) ? Integer.MAX_VALUE : (((dv >>> 24) * 0xff) / faDivB);

                    faA = (faA > 0xff) ? 0xff : faA;
                    faR = (faR > 0xff) ? 0xff : faR;
                    faG = (faG > 0xff) ? 0xff : faG;
                    faB = (faB > 0xff) ? 0xff : faB;
                    
                    // fbDiv is the destination alpha, checked for 0 before each division below.
                    fbDiv = (dv >>> 24);
                    // fb = 255 - min(255, sv * mask * 255 / Ad). Ad 0 yields MAX_VALUE, which becomes 0
                    // below. E.g. Ad 200, mask red 100: 25500/200 = 127, so fbR is 128.
                    fbA   = (fbDiv == 0)?Integer.MAX_VALUE:((sv*0xff*0xff)/fbDiv);
                    fbR   = (fbDiv == 0)?Integer.MAX_VALUE:(((sv*((mv)&0xff))*0xff)/fbDiv);
                    fbG   = (fbDiv == 0)?Integer.MAX_VALUE:(((sv*((mv>>>8)&0xff))*0xff)/fbDiv);
                    fbB   = (fbDiv == 0)?Integer.MAX_VALUE:(((sv*((mv>>>16)&0xff))*0xff)/fbDiv);
    
                    // A quotient above 255 maps to 0, the same as 255 - 255, so fb stays within 0
                    // to 255. With the bit set fbA ends at 0, because 255*255/Ad is never below 255;
                    // with it clear fb is 255 (0 for Ad 0).
                    fbA = (fbA > 0xff)?0:(0xff - fbA);
                    fbR = (fbR > 0xff)?0:(0xff - fbR);
                    fbG = (fbG > 0xff)?0:(0xff - fbG);
                    fbB = (fbB > 0xff)?0:(0xff - fbB);
    
    
                    // da is Ad: sv*Ad with fbA 0 when the bit is set, Ad*fbA/255 when it is clear.
                    da = (((sv * 0xff * faA) + ((dv >>> 24) * fbA) + 0x7f) / 0xff);
                    da = (da > 0xff) ? 0xff : da;
    
                    // Rounded to nearest. E.g. Ad 200, mask red 100, red 200: fbR 128 gives (25600
                    // + 127) / 255 = 100; Ad 0 makes every fb 0, so each colour becomes 0.
                    dr = (((((dv >>> 16) & 0xff) * fbR) + 0x7f) / 0xff);
                    dg = (((((dv >>> 8) & 0xff) * fbG) + 0x7f) / 0xff);
                    db = (((((dv) & 0xff) * fbB) + 0x7f) / 0xff);
    
                    // Each pixel reads only its own destination int and mask int before this
                    // write.
                    dstRawStorage[dix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }//for(x)
            }//for(y)
        }//for()
    }//compose()
}//class ComposeConjointAtop
