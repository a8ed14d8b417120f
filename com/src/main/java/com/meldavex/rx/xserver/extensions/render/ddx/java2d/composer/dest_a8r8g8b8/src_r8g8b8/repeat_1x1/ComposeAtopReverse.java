/*
 * Blends a single source color under the destination pixels inside a clip region. Each channel
 * keeps the destination value and adds the source value, weighted by the coverage the destination
 * lacks. Results are clamped to 255 and written back in place into the destination int array, one
 * clip box and row at a time.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtopReverse 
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
        
        // Only the first source element is read, and its top byte is ignored.
        int sv = srcRawStorage[0];
        
        // A null clip is replaced by the destination drawable's full extents.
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

                    // The source weight is 255 minus the destination alpha, so an opaque
                    // destination takes none of the source.
                    int fa = 255-(dv>>>24);
                    
					// fa plus the destination alpha is 255 for every input, so the result alpha is
					// always opaque.
					da = fa+(dv>>>24);
					if (da>255) da = 255;
					
					// The destination term is multiplied by 255 so that both terms share the /255
					// scale. For example, alpha 64, fa 191, source red 100 and destination red 50
					// give (19100+12750+127)/255 = 125, and a sum above 255 clamps.
					dr = (((sv>>>16 & 0xff) * fa + 255 * (dv>>>16 & 0xff))+127)/255;
					if (dr>255) dr = 255;
					
					dg = (((sv>>>8 & 0xff) * fa + 255 * (dv>>>8 & 0xff))+127)/255;
					if (dg>255) dg = 255;
					
					db = (((sv & 0xff) * fa + 255 * (dv & 0xff))+127)/255;
					if (db>255) db = 255;
								
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    dstix++;
                }
            }
            
        }
    }

}
