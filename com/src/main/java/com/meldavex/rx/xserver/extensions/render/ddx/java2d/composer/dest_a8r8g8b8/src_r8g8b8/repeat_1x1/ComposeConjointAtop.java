/*
 * Composites one source color onto the destination pixels inside a clip region. The source is
 * weighted by each destination pixel's alpha and combined with a destination term whose weight is
 * derived from that alpha. Results are rounded, clamped to 255 and stored back in place into the
 * destination int array, box by box and row by row. The source comes from the first element of the
 * source buffer, and its top byte is unused.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeConjointAtop 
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

					if (fa>255) fa = 255;

					// Destination coverage
					fb = (dv>>>24)==0?Integer.MAX_VALUE:255*255/(dv>>>24);

					// Worked cases: a=128 gives 65025/128 = 508, which is above 255, so fb is 0.
					// a=255 gives 255, so fb is 255-255 = 0. a=0 takes the MAX_VALUE branch and
					// also gives 0.
					if (fb>255) fb = 0; else fb = 255-fb;

					// With fb at 0, this reduces to (255*a+127)/255 = a.
					da =(255*fa+(dv>>>24)*fb+127)/255;
					if (da>255) da = 255;

					// For example, source red 200 with a=128 and fb 0 gives (25600+127)/255 = 100.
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
