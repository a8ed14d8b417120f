/*
 * Zeroes every destination pixel that an 8-bit alpha source covers, with no source repeat. The
 * method takes the raw destination int array and source byte array with their row strides. It
 * falls back to the full destination extents when no clip is given and moves negative source
 * origins onto the destination. It then cuts each clip box to the source rectangle placed in
 * destination space before walking that box's rows.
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
 * Has no fields, so one instance can serve any number of calls; all working state lives in locals
 * of compose.
 */
public class ComposeConjointIn implements IComposer {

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
        // Destination storage must be an int array holding one pixel per element, or this cast
        // throws before any pixel is written.
        int [] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte [] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        // A null clip stands for the whole destination drawable, so the box loop always has a
        // region to walk.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // Shifting both origins by the same amount keeps pixels paired: srcX=-3 with dstX=10
        // becomes srcX=0, dstX=13.
        if(srcX<0) {
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        // Exclusive right and bottom source bounds: drawable size plus the surface translation.
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        
        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;
        
        for(Box box : dstClipOnSurface) {               
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Cut the box to the source window in destination space: with srcX=0, toDestX=13,
            // width 20 and no translation, a box from 5 to 50 becomes 13 to 33. A box wholly
            // outside ends with its start not below its end, so no rows run.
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
                // Strides count elements per row, bytes for the source and ints for the
                // destination, so each index is row times stride plus column.
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX); 
                int dstix = (y)*dstStride + (dx1);
                for(int x=dx1; x<dx2; x++) {
                    final byte sv = srcRawStorage[srcix];
                    int fa = ((sv&0xff)==0)?0x7fffffff:((0xff*0xff)/(sv&0xff));
                    if(fa>0xff) {
                        fa = 0xff;
                    }
                    
                    // The A8 source has no colour channels, so the result is black
                    dstRawStorage[dstix] = 0;  
                    srcix++;
                    dstix++;
                }
            }                                        
        }
    }
}
