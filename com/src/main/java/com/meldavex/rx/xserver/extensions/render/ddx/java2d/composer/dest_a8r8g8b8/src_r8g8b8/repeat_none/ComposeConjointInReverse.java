/*
 * Rescales each covered ARGB destination pixel by a factor drawn from its own alpha, writing in
 * place without reading any source pixels. The source picture only sets the area. Its width,
 * height and surface translation bound each destination clip box, or the drawable's extents when
 * the clip is null. Negative source origins are first shifted onto the destination origin.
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

public class ComposeConjointInReverse implements IComposer {

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Only the destination buffer is fetched, because no source pixel enters the math.
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        // A null clip becomes the destination drawable's extents.
        if(dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // A negative source origin moves the destination origin instead, so the bounded area still
        // lines up with the source.
        if(srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These exclusive source limits serve here only to bound the destination area.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        int dstix;
        int da, dr, dg, db, dv, fb, fbDiv;
        int x1, y1, x2, y2;
        int x, y;
        for(Box box : dstClipOnSurface) {
            x1 = box.getX1();
            y1 = box.getY1();
            x2 = box.getX2();
            y2 = box.getY2();
            
            // The box is narrowed to the source rectangle in destination space; an empty box is
            // skipped by the loop tests.
            if(x1 < srcX + toDestX) x1 = srcX + toDestX;
            if(y1 < srcY + toDestY) y1 = srcY + toDestY;
            if(x2 > srcX2 + toDestX) x2 = srcX2 + toDestX;
            if(y2 > srcY2 + toDestY) y2 = srcY2 + toDestY;

            for(y = y1; y<y2; y++) {
                // The row start is taken from the destination stride, with x1 already in surface
                // coordinates.
                dstix = y*dstStride + x1;
                for(x = x1; x<x2; x++) {
                    dv = dstRawStorage[dstix];
                    //fb = Fb(dv)
                    fbDiv = (dv >>> 24);
                    // fb is 65535 divided by the destination alpha, or Integer.MAX_VALUE for a
                    // zero alpha; e.g. alpha 128 gives 511, which the cap reduces to 255.
                    fb = (fbDiv==0?Integer.MAX_VALUE:((1<<16) -1)/fbDiv);
                    if(fb > ((1 << 8) - 1)) fb = ((1 << 8) - 1);
                    
                    //Computes the new alpha value
                    //da = saturate((dv >>> 24) * fb)
                    da = ((dv >>> 24) * fb + ((1<<(8-1)) - 1)) / ((1 << 8) - 1);
                    
                    //Compute the new Red value
                    //dr = saturate((dv>>> 16& ((1 << 8) - 1)) * fb)
                    dr = ((dv>>> 16& ((1 << 8) - 1)) * fb + ((1<<(8-1)) - 1)) / ((1 << 8) - 1);
                    
                    //Compute the new Green value
                    //dg = saturate((dv>>>  8& ((1 << 8) - 1)) * fb)
                    dg = ((dv>>>  8& ((1 << 8) - 1)) * fb + ((1<<(8-1)) - 1)) / ((1 << 8) - 1);
                    
                    //Compute the new Blue value
                    //db = saturate((dv     & ((1 << 8) - 1)) * fb)
                    db = ((dv     & ((1 << 8) - 1)) * fb + ((1<<(8-1)) - 1)) / ((1 << 8) - 1);
                    
                    
                    // With fb at 255, each channel is (v * 255 + 127) / 255, which rounds back to
                    // v; e.g. alpha 128 gives 32767 / 255 = 128. The results fit in a byte, so no
                    // cap precedes the packing.
                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
                    
                    // Only the destination index advances.
                    dstix++;
                }
            }
            
        }
    }

}
