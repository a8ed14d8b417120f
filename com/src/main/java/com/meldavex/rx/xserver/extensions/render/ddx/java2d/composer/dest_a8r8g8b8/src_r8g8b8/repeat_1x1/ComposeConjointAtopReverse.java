/*
 * Composites one source color with the destination pixels inside a clip region. The source is
 * weighted by the coverage the destination lacks, and the destination color is kept through a
 * weight derived from its alpha. Sums are rounded, clamped to 255 and written back in place, box
 * by box and row by row. Only the low three bytes of the first source element are read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtopReverse 
implements IComposer
{
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        
        int sv = srcRawStorage[0];
        
        if (dstClipOnSurface==null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for(int y=dy1; y<dy2; y++) /* y */
            {    
                int dstix = y*dstStride+dx1;

                for(int x=dx1; x<dx2; x++) /* x */
                {
                    int dv = dstRawStorage[dstix];
                    
                    int da, dr, dg, db;
					int fa, fb;
					// Source coverage
					fa = 255*(dv>>>24)/255;
					if (fa>255)
						fa = 0;
					else
						fa = 255-fa;

					// Destination coverage
					fb = (dv>>>24)==0?Integer.MAX_VALUE:255*255/(dv>>>24);

					// Every alpha ends at 255 here: a=255 gives 65025/255 = 255, a=128 gives 508,
					// which clamps to 255, and a=0 clamps MAX_VALUE.
					if (fb>255) fb = 255;

					// With fa = 255-a and fb = 255, the numerator is 65025+127, so the result
					// alpha is 255.
					da =(255*fa+(dv>>>24)*fb + 127)/255;
					if (da>255) da = 255;

					// For example, a=64, source red 100 and destination red 50 give (100*191 +
					// 50*255 + 127)/255 = 125, and larger sums clamp to 255.
					dr = (((sv>>>16 & 0xff) *fa + (dv>>>16 & 0xff)*fb)+127)/255;
					if (dr>255) dr = 255;
					
					dg = (((sv>>>8 & 0xff) *fa + (dv>>>8 & 0xff)*fb)+127)/255;
					if (dg>255) dg = 255;
								
					db = (((sv & 0xff) *fa + (dv & 0xff)*fb)+127)/255;
					if (db>255) db = 255;
								
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix++;
                }
            }
            
        }
    }
}
