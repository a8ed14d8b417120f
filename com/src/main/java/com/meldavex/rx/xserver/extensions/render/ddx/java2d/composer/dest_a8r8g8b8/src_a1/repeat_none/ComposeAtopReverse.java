/*
 * Combines a one-bit-per-pixel source with a packed 32-bit ARGB destination in place. A set bit
 * makes the pixel fully opaque with its colour kept, and a clear bit makes it fully transparent
 * black. A null clip defaults to the destination drawable's extents, and negative source origins
 * move the destination origin. Each clip box is then cut to the source rectangle as placed on the
 * destination.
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

public class ComposeAtopReverse implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable             surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable             srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer           surfaceBuffer = surfaceOwner.getBuffer();
        int                      dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int                      dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer           srcBuffer = srcOwner.getBuffer();
        int                      srcRawStorage[] = (int[])srcBuffer.getRawStorage();
        // Converts the source stride from ints to bits, since pixels are addressed by bit index.
        int                      srcStride = srcBuffer.getStorageStride()<<5;
        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());                
        }
        // Clamping srcX to zero while adding its magnitude to dstX leaves toDestX unchanged (-3
        // and 10 or 0 and 13 both give 13), so the mapping between the two pictures is preserved.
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
            // A box lying wholly outside the source ends with dx1 >= dx2 or dy1 >= dy2, and its
            // loops then run zero times.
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
                    int                      sv = (srcRawStorage[srcix>>5]>>>31-(srcix&0x1F))&1; 
                    int                      dv = dstRawStorage[dstix];
                    int                      fa = 255-(dv>>>24);
                    // Here fa is 255 minus the destination alpha, and fb is 255 for a set bit and
                    // 0 for a clear one.
                    int                      fb = 255*sv;
                    int                      da,dr,dg,db;
                    
                    // For a set bit with alpha a, (255*(255-a)+255*a+127)/255 = 255; for a clear
                    // bit the sum is 127/255 = 0.
                    da = (255*sv*fa+(dv>>>24)*fb+127)/255;
                    if (da>255) {
                        da = 255;
                    }
                    // Colour is kept exactly under a set bit, so 200 gives (200*255+127)/255 =
                    // 200, and it becomes 0 under a clear bit.
                    dr = (((dv>>>16)&255)*fb+127)/255;
                    dg = (((dv>>>8)&255)*fb+127)/255;
                    db = ((dv&255)*fb+127)/255;
                    dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|db;
                    ++srcix;
                    ++dstix;
                }
            }
        }
    }        
}
