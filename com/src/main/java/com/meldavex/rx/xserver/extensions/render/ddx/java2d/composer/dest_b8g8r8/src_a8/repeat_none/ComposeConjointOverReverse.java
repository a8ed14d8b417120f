/*
 * Walks every destination pixel under an 8-bit alpha source, with no source repeat, and writes
 * back the pixel's own three low channel bytes. The raw destination int array and source byte
 * array are taken with their strides. A null clip falls back to the destination extents, and
 * negative source origins are shifted onto the destination. Each clip box is cut to the source
 * rectangle in destination space, and the value stored for each pixel depends only on that pixel's
 * old value.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Has no fields, so calls share nothing but the buffers they are given.
 */
public class ComposeConjointOverReverse implements IComposer {
    /*
     * (non-Javadoc)
     * @see com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture,
     * com.meldavex.rx.xserver.extensions.render.structures.Picture, com.meldavex.rx.xserver.dix.region.Region, int, int, int, int)
     */
    @Override
    public void compose(
            Picture srcPicture, 
            Picture dstPicture, 
            Region dstClipOnSurface, 
            int srcX, 
            int srcY, 
            int dstX, 
            int dstY) {
        
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // The destination must store one int per pixel, or this cast throws before the loops
        // start.
        int [] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte [] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        // A null clip is replaced by the destination drawable's full extents.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // Clamping a negative source start to zero and adding the same amount to the destination
        // keeps pixels paired: srcY=-5, dstY=20 becomes srcY=0, dstY=25.
        if(srcX<0) {
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // Exclusive source bounds: drawable size plus surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        
        // Offset from source to destination coordinates, used by the clipping tests and the row
        // index math.
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
        
        for(Box box : dstClipOnSurface) {               
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Clamp the box to the source window; a box with no overlap gets an empty span and no
            // pixels are visited.
            if( dx1 < srcX+toDestX) {
                dx1 = srcX+toDestX;
            }
            if( dy1 < srcY+toDestY) {
                dy1 = srcY+toDestY;
            }
            if( dx2 > srcX2+toDestX) {
                dx2 = srcX2+toDestX;
            }
            if( dy2 > srcY2+toDestY) {
                dy2 = srcY2+toDestY;
            }
                
            for(int y=dy1; y<dy2; y++) {
                // Strides count elements per row, bytes in the source and ints in the destination.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX); 
                int dstix = (y)*dstStride + (dx1);
                for(int x=dx1; x<dx2; x++) {
                    final byte sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    
                    final int fa = ((sv&0xff)==0)?0x7fffffff:((0xff*0xff)/(sv&0xff));
                    final int out = (fa>0xff)?0:(0xff-fa);
                    
                    // The A8 source adds no colour, so the destination channels are kept
                    final int dr = (dv&0xff);
                           
                    final int dg = ((dv>>>8)&0xff);
                    final int db = ((dv>>>16)&0xff);
                    
                    // Repacking only bits 0 to 23 clears the top byte, so a pixel with bits set
                    // above bit 23 comes back with them zero while its lower 24 bits stay the
                    // same.
                    dstRawStorage[dstix] = (db<<16)|(dg<<8)|dr;
                    srcix++;
                    dstix++;
                }
            }                                        
        }
    }
}
