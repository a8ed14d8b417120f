/*
 * Blends one source bit into a 32-bit destination surface through a colour mask, keeping
 * destination alpha and, when the bit is set, scaling each colour byte by the inverse of its mask
 * channel. The mask holds red in its low byte and blue in bits 16 to 23, the reverse of the
 * destination, and its top byte is not read. compose gathers the destination array and stride, sv
 * and the mask, then rewrites every pixel of each clip box in place.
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

public class ComposeAtop implements IComposer
{
	//---------------------------------------------------------------------------------------------------------------------------------
	private final BufferedImage maskImage;
	
	
	//---------------------------------------------------------------------------------------------------------------------------------
	public ComposeAtop(BufferedImage maskImage)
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
        // sv is bit 31 of the first source int, 0 or 1, and no other source pixel is read; as a
        // multiplier it switches each source term fully on or off.
        int sv = srcRawStorage[0] >>> 31;
        
        int[] maskRawStorage = ((DataBufferInt) this.maskImage.getData().getDataBuffer()).getData();
        // Mask width serves as its stride, so rows are taken as packed.
        int maskStride = this.maskImage.getWidth();
        
		//Setup the clip region if necessary
		if(dstClipOnSurface == null) {
			// Without a clip the drawable's full extent is composed.
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}//if(dstClipOnSurface == null)
	
		int x, y, dv, mv, fa, fbA, fbR, fbG, fbB, da, dr, dg, db;
        int dix, maskix;
        
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
    
            for(y = dy1; y < dy2; ++y) {
                dix = (y * dstStride) + dx1;
                // The mask origin is at (dstX, dstY): mask pixel (x - dstX, y - dstY) lines up
                // with destination pixel (x, y).
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
    
                for (x = dx1; x < dx2; x++, dix++, maskix++) {
                    dv = dstRawStorage[dix];
                    mv = maskRawStorage[maskix];
                    fa = dv >>> 24;
                    // fbA is 0 when the bit is set and 255 when it is clear. A clear bit makes
                    // every fb 255, so each colour c maps to (c*255 + 127) / 255 = c and the pixel
                    // stays as it was.
                    fbA = 0xff - (sv * 0xff);
                    fbR = (0xff - sv * (mv & 0xff));
                    fbG = (0xff - sv * ((mv >>> 8) & 0xff));
                    fbB = (0xff - sv * ((mv >>> 16) & 0xff));
        
                    // With fbA 1 - sv this reduces to Ad: atop keeps the destination alpha whether
                    // the source bit is set or clear.
                    da = (((sv * 0xff * fa) + ((dv >>> 24) * fbA) + 0x7f) / 0xff);
                    da = (da > 0xff) ? 0xff : da;
        
                    // Rounded to nearest. E.g. bit set, red 200, mask red 55 gives fbR 200 and (40000 +
                    // 127) / 255 = 157.
                    dr = (((((dv >>> 16) & 0xff) * fbR) + 0x7f) / 0xff);
                    dg = (((((dv >>> 8) & 0xff) * fbG) + 0x7f) / 0xff);
                    db = (((((dv) & 0xff) * fbB) + 0x7f) / 0xff);
        
                    dstRawStorage[dix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                }//for(x)
            }//for(y)
        }//for()
    }//compose()
}//class ComposeAtop
