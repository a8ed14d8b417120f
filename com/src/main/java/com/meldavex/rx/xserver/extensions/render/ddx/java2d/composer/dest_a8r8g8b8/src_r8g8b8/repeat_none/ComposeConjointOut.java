/*
 * Replaces each covered ARGB destination pixel with the source color scaled by 255 minus the
 * destination's alpha, writing in place. The area is every box of the destination clip, or the
 * drawable's extents for a null clip. It is narrowed to the source rectangle after negative source
 * origins are folded into the destination origin. The new alpha equals that scale factor. The
 * destination's color bytes are read only for alpha, and the source's top byte is never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeConjointOut implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        // A null clip falls back to the destination drawable's extents.
        if(dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // A negative source origin is moved to zero, and the destination origin is shifted to
        // match; e.g. srcX -2 with dstX 5 becomes srcX 0 with dstX 7.
        if(srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These are exclusive source limits: the drawable size plus the source picture's surface
        // translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        int srcix;
        int dstix;
        int da, dr, dg, db, dv, faDiv, fa, sv;
        int x1, y1, x2, y2;
        int x, y;
        for(Box box : dstClipOnSurface) {
            x1 = box.getX1();
            y1 = box.getY1();
            x2 = box.getX2();
            y2 = box.getY2();
            
            // The clip box is cut to the translated source rectangle; if nothing is left, the
            // loops do not run.
            if(x1 < srcX + toDestX) x1 = srcX + toDestX;
            if(y1 < srcY + toDestY) y1 = srcY + toDestY;
            if(x2 > srcX2 + toDestX) x2 = srcX2 + toDestX;
            if(y2 > srcY2 + toDestY) y2 = srcY2 + toDestY;

            for(y = y1; y<y2; y++) {
                // Each buffer's row start uses its own stride, then both indices step by one.
                srcix = (y-toDestY)*srcStride + (x1-toDestX);
                dstix = y*dstStride + x1;
                for(x = x1; x<x2; x++) {
                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    //fa = Fa(dv)
                    faDiv = ((1 << 8) - 1);
                    // 255 * a / 255 gives the destination alpha a, and the next line turns it into
                    // 255 - a; e.g. a = 55 gives fa = 200, and a fully opaque destination gives 0.
                    fa = (((1<<8) -1) * (dv >>> 24)) /faDiv;
                    fa = (fa > ((1 << 8) - 1)? 0:((1 << 8) - 1) - fa);
                    
                    //Computes the new alpha value 
                    //da = saturate(((1 << 8) - 1) * fa)
                    da = fa;
                    
                    //Computes the new Red value
                    //dr = saturate(((sv >>> 16& ((1 << 8) - 1)) * fa)
                    dr = ((sv >>> 16& ((1 << 8) - 1)) * fa + ((1<<(8-1)) - 1)) / ((1 << 8) - 1);
                    
                    //Computes the new Green value
                    //dg = saturate(((sv >>>  8& ((1 << 8) - 1)) * fa)
                    dg = ((sv >>>  8& ((1 << 8) - 1)) * fa + ((1<<(8-1)) - 1)) / ((1 << 8) - 1);

                    //Computes the new Blue value
                    //db = saturate(((sv      & ((1 << 8) - 1)) * fa)
                    db = ((sv      & ((1 << 8) - 1)) * fa + ((1<<(8-1)) - 1)) / ((1 << 8) - 1);
                    
                    // Each channel is (s * fa + 127) / 255, at most 65152 / 255 = 255, so none
                    // needs a cap; e.g. source red 200 with fa 200 gives 40127 / 255 = 157. The
                    // result is packed alpha, red, green, blue from the top byte down.
                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
                    
                    // Both indices advance in lockstep.
                    srcix++;
                    dstix++;
                }
            }
            
        }
    }

}
