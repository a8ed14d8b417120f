package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_1x1;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

/**
 * Implementation of ConjointAtopReverse for a b8g8r8 source and destination, with a repeating 1x1 source.
 * 
 */
public class ComposeConjointAtopReverse implements IComposer {



    /**
     * The factors are fixed at fa = 0 and fb = 255, so every clipped pixel keeps its color
     * channels and only its top byte becomes 0. The source pixel is read but contributes nothing.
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
            
            // Apply the source to every destination point in the box
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                for (int x = dx1; x < dx2; x++, dstix++) {
                    int dv, dr, dg, db, fa, fb, faDiv, fbDiv;

                    // Read the current destination color
                    dv  = dstRawStorage[dstix];
                    
                    // Source factor, one minus the destination factor
                    faDiv = 0xff;
                    // fa = 255 - 255 = 0, so the source color drops out.
                    fa = 0xff;
                    if (fa > faDiv)
                        fa = 0;
                    else fa = faDiv - fa;

                    // Destination factor; neither format has alpha, so both are taken as opaque
                    fbDiv = 0xff;
                    // fb never exceeds fbDiv here, so this clamp does not fire.
                    fb = 0xff;
                    if (fb > fbDiv)
                        fb = fbDiv;
                    
                    // Compose the destination color channels
                    dr  = ((sv  >>>  0 & 0xff) * fa   +   (dv  >>>  0 & 0xff) * fb + 127) / 255;
                    if (dr > 0xff)
                        dr = 0xff;
                    dg  = ((sv  >>>  8 & 0xff) * fa   +   (dv  >>>  8 & 0xff) * fb + 127) / 255;
                    if (dg > 0xff)
                        dg = 0xff;
                    db  = ((sv  >>> 16 & 0xff) * fa   +   (dv  >>> 16 & 0xff) * fb + 127) / 255;
                    if (db > 0xff)
                        db = 0xff;
                    
                    // Re-pack the destination color channels
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
      
    }

}
