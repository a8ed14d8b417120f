/*
 * Applies a saturating add of one source color to every destination pixel inside a clip region.
 * The source color is a single packed pixel read from the start of the source buffer. The
 * destination buffer is rewritten in place one clip box at a time, row by row, by index arithmetic
 * on its int array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

public class ComposeAdd 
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
        
        // Only the first element of the source storage is read, so every destination pixel gets
        // the same color, and its top byte is never used.
        int sv = srcRawStorage[0];
        
        // A null clip falls back to a region covering the whole destination drawable.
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
                // Stride counts ints per row, and boxes are half-open, so x stops one before x2.
                int dstix = y*dstStride+dx1;

                for(int x=dx1; x<dx2; x++) /* x */
                {
                    int dv = dstRawStorage[dstix];
                    
                    // 255 plus any destination alpha clamps to 255, so the result is always
                    // opaque.
                    int da = 255+(dv>>>24); if (da>255) da = 255;
					// Each channel saturates; for example, red 200 plus 100 gives 300, which
					// clamps to 255.
					int dr = (sv>>>16 & 0xff) + (dv>>>16 & 0xff); if (dr>255) dr = 255;
					int dg = (sv>>>8  & 0xff) + (dv>>>8  & 0xff); if (dg>255) dg = 255;
					int db = (sv      & 0xff) + (dv      & 0xff); if (db>255) db = 255;
								
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    dstix++;
                }
            }
            
        }
    }

}
