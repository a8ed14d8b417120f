package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Implementation of Add for a b8g8r8 source and destination, with a repeating 1x1 source.
 * 
 */
public class ComposeAdd implements IComposer {



    /**
     * Adds the single source pixel to every clipped destination pixel, saturating each channel.
     * srcX, srcY, dstX and dstY are ignored because the source repeats.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Get the destination and source buffers
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();

        // Read the single repeated source pixel
        int sv  = srcRawStorage[0];
        
        // Use the whole destination drawable if no clip was given
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }
        
        // For each clip box, generate new pixels using the source color
        for (Box box : dstClipOnSurface) {
            // Get the box as starting and ending coordinates
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Add the source color to every destination point in the box
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, dstix++) {
                    int dv, dr, dg, db;

                    // Read the current destination color
                    dv  = dstRawStorage[dstix];
                    
                    // srcColor + dstColor, constrained at 255
                    dr  = (sv >>>  0 & 0xff) + (dv >>>  0 & 0xff);
                    if (dr > 0xff)
                        dr = 0xff;
                    dg  = (sv >>>  8 & 0xff) + (dv >>>  8 & 0xff);
                    if (dg > 0xff)
                        dg = 0xff;
                    db  = (sv >>> 16 & 0xff) + (dv >>> 16 & 0xff);
                    if (db > 0xff)
                        db = 0xff;
                    
                    // Re-pack the destination color channels
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
      
    }

}
