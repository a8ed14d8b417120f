/*
 * Replaces each destination pixel inside the clip with one source color scaled by that pixel's own
 * alpha, and leaves the alpha byte unchanged. The source color comes from the first element of the
 * source buffer, and only its low three bytes are used. Clip boxes are scanned row by row, and the
 * destination int array is updated in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAtop 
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
        
        // This single source pixel is shared by every destination pixel.
        int sv = srcRawStorage[0];
        
        // A null clip means the whole destination drawable.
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
                    
                    // The destination alpha is 0 to 255 because of the unsigned shift, and it
                    // serves as both the result alpha and the scale factor.
                    int fa = dv>>>24;

                    da = fa;
					
                    // Adding 127 before dividing by 255 rounds to the nearest value: red 200 with
                    // alpha 128 gives (25600+127)/255 = 100. Alpha 0 yields transparent black, and
                    // alpha 255 keeps the source color.
                    dr = (((sv>>>16 & 0xff ) * fa + 127) / 255);
					dg = (((sv>>>8 & 0xff ) * fa + 127) / 255);
					db = ((sv & 0xff ) * fa + 127) / 255;
								
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix++;
                }
            }
            
        }
    }
}
