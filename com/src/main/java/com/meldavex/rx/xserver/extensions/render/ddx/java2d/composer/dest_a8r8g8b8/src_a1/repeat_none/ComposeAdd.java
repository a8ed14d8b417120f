/*
 * Adds a one-bit-per-pixel source mask into the alpha of a packed 32-bit ARGB destination, working
 * in place on the destination's raw int array. compose defaults a null clip to the destination
 * drawable's extents and moves negative source origins onto the destination. It then clips each
 * box to the source rectangle and rewrites one destination int per source bit, leaving red, green
 * and blue untouched.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

public class ComposeAdd implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable             surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable             srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer           surfaceBuffer = surfaceOwner.getBuffer();
        int                      dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int                      dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer           srcBuffer = srcOwner.getBuffer();
        int                      srcRawStorage[] = (int[])srcBuffer.getRawStorage();
        // Source rows are counted in bits, so a stride of 2 words becomes 64 bit positions per
        // row.
        int                      srcStride = srcBuffer.getStorageStride()<<5;
        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());                
        }
        // A negative source origin is moved onto the destination instead: srcX -3 with dstX 10
        // becomes srcX 0 with dstX 13, so destination columns 10 to 12 are not written.
        if (srcX<0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY<0) {
            dstY -= srcY;
            srcY = 0;
        }
        Point    translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        int      srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int      srcY2 = srcPicture.getDrawable().getHeight()+translation.y;
        // Adding these offsets to a source coordinate gives its destination coordinate; each box
        // is clipped to the source edges shifted this way.
        int      toDestX = dstX-srcX;
        int      toDestY = dstY-srcY;
        
        // Do composition
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            if (dx1<srcX+toDestX) {
                dx1 = srcX+toDestX;
            }
            if (dy1<srcY+toDestY) {
                dy1 = srcY+toDestY;
            }
            if (dx2>srcX2+toDestX) {
                dx2 = srcX2+toDestX;
            }
            if (dy2>srcY2+toDestY) {
                dy2 = srcY2+toDestY;
            }
            
            for(int y = dy1 ; y < dy2 ; ++y) {
                int                      srcix = (y-toDestY)*srcStride+(dx1-toDestX);
                int                      dstix = y*dstStride+dx1;

                for(int x = dx1 ; x < dx2 ; ++x) {
                    // The subtraction binds tighter than the shift, so pixels are read from the
                    // top bit of each word down: srcix 33 reads word 1 shifted right by 30.
                    int                      sv = (srcRawStorage[srcix>>5]>>>31-(srcix&0x1F))&1;
                    int                      dv = dstRawStorage[dstix];
                    int                      da,dr,dg,db;
                    
                    // A set bit saturates alpha through the clamp, so 100 becomes 255; a clear bit
                    // keeps the old alpha.
                    da = 255*sv+(dv>>>24);
                    if (da>255) {
                        da = 255;
                    }
                    dr = ((dv>>>16)&255);
                    dg = ((dv>>>8)&255);
                    db = (dv&255);
                    dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|db;
                    ++srcix;
                    ++dstix;
                }
            }
        }
    }
}
