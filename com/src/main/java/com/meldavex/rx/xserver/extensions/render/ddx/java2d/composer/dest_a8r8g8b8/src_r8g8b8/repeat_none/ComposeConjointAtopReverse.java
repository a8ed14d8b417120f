/*
 * Blends a source picture into an ARGB destination buffer in place, box by box over the
 * destination clip, or over the whole drawable when the clip is null. Each box is limited to the
 * translated source rectangle. Per pixel, fa is 255 minus the destination alpha, and fb is derived
 * from that same alpha and capped at 255. Every channel is the rounded, capped sum of source times
 * fa plus destination times fb. Only the source's low three bytes are read, and the alpha sum
 * weights fa by the constant 255.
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

public class ComposeConjointAtopReverse implements IComposer {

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
        
        // A null clip is replaced by the destination drawable's extents, so the box loop always
        // has a region to walk.
        if(dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // A negative source origin is folded into the destination origin; e.g. srcY -3 with dstY 4
        // becomes srcY 0 with dstY 7, which keeps the pixel pairing.
        if(srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These are the exclusive source limits: width and height plus the source picture's
        // surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        int srcix;
        int dstix;
        int da, dr, dg, db, dv, faDiv, fa, fbDiv, fb, sv;
        int x1, y1, x2, y2;
        int x, y;
        for(Box box : dstClipOnSurface) {
            x1 = box.getX1();
            y1 = box.getY1();
            x2 = box.getX2();
            y2 = box.getY2();
            
            // The box is clipped to the source rectangle shifted into destination space; an empty
            // result skips both loops.
            if(x1 < srcX + toDestX) x1 = srcX + toDestX;
            if(y1 < srcY + toDestY) y1 = srcY + toDestY;
            if(x2 > srcX2 + toDestX) x2 = srcX2 + toDestX;
            if(y2 > srcY2 + toDestY) y2 = srcY2 + toDestY;

            for(y = y1; y<y2; y++) {
                // The source row is y minus the vertical offset, and the source column is x1 minus
                // the horizontal offset, each scaled by its own buffer's stride.
                srcix = (y-toDestY)*srcStride + (x1-toDestX);
                dstix = y*dstStride + x1;
                for(x = x1; x<x2; x++) {
                    sv = srcRawStorage[srcix];
                    dv = dstRawStorage[dstix];
                    //fa = Fa(dv)
                    faDiv = ((1 << 8) - 1);
                    // fa is first the destination alpha a, since 255 * a / 255 equals a, and the
                    // next line replaces it with 255 - a; e.g. a = 100 gives 155, and a = 0 gives
                    // 255.
                    fa = (((1<<8) -1) * (dv >>> 24)) /faDiv;
                    fa = (fa > ((1 << 8) - 1)? 0:((1 << 8) - 1) - fa);
                    //fb = Fb(dv)
                    fbDiv = (dv >>> 24);
                    // A zero alpha maps to Integer.MAX_VALUE to avoid dividing by zero; that value
                    // and 65535 / 100 = 655 both exceed 255, so the cap below makes fb 255.
                    fb = (fbDiv==0?Integer.MAX_VALUE:((1<<16) -1)/fbDiv);
                    if(fb > ((1 << 8) - 1)) fb = ((1 << 8) - 1);
                    
                    //Computes the new alpha value
                    //da = saturate(((1 << 8) - 1) * fa + (dv >>> 24) * fb)
                    da = (((1 << 8) - 1) * fa + (dv >>> 24)*fb + ((1<<(8-1)) - 1)) / ((1 << 8) - 1);
                    // The sum is rounded by adding 127 before dividing by 255, then capped; e.g. a
                    // = 100 gives (255 * 155 + 100 * 255 + 127) / 255 = 65152 / 255 = 255.
                    if(da > ((1 << 8) - 1)) da = ((1 << 8) - 1);
                    
                    //Compute the new Red value
                    //dr = saturate(((sv>>> 16& ((1 << 8) - 1)) * fa + (dv>>> 16& ((1 << 8) - 1)) * fb))
                    dr = (((sv>>> 16& ((1 << 8) - 1)) * fa + (dv>>> 16& ((1 << 8) - 1)) * fb + ((1<<(8-1)) - 1)) / ((1 << 8) - 1));
                    // The cap matters here: source red 255 and destination red 255, with fa 155
                    // and fb 255, give (39525 + 65025 + 127) / 255 = 410, which is stored as 255.
                    if(dr > ((1 << 8) - 1)) dr = ((1 << 8) - 1);

                    //Compute the new Green value
                    //dg = saturate(((sv>>>  8& ((1 << 8) - 1)) * fa + (dv>>>  8& ((1 << 8) - 1)) * fb))
                    dg = (((sv>>>  8& ((1 << 8) - 1)) * fa + (dv>>>  8& ((1 << 8) - 1)) * fb + ((1<<(8-1)) - 1)) / ((1 << 8) - 1));
                    if(dg > ((1 << 8) - 1)) dg = ((1 << 8) - 1);

                    //Compute the new Blue value
                    //db = saturate(((sv     & ((1 << 8) - 1)) * fa + (dv     & ((1 << 8) - 1)) * fb))
                    db = (((sv     & ((1 << 8) - 1)) * fa + (dv     & ((1 << 8) - 1)) * fb + ((1<<(8-1)) - 1)) / ((1 << 8) - 1));
                    if(db > ((1 << 8) - 1)) db = ((1 << 8) - 1);
                    
                    
                    // The bytes are packed alpha, red, green, blue from the top down, replacing
                    // the destination pixel in place.
                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | db);
                    
                    // Source and destination indices move in lockstep along the row.
                    srcix++;
                    dstix++;
                }
            }
            
        }
    }

}
