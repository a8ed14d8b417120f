/*
 * Applies a one-bit-per-pixel source to a packed 32-bit ARGB destination in place using factor
 * arithmetic. Where the bit is set, the colour channels are cleared and alpha is kept; where it is
 * clear, the pixel is unchanged. A null clip is replaced by the destination drawable's extents,
 * and negative source origins are folded into the destination origin. Each clip box is narrowed to
 * the source rectangle before the per-pixel loop.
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

public class ComposeAtop implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable             surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable             srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer           surfaceBuffer = surfaceOwner.getBuffer();
        int                      dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int                      dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer           srcBuffer = srcOwner.getBuffer();
        int                      srcRawStorage[] = (int[])srcBuffer.getRawStorage();
        // Row length of the source in bits, as each storage int holds 32 one-bit pixels.
        int                      srcStride = srcBuffer.getStorageStride()<<5;
        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());                
        }
        // Shifting the destination by the negative source offset keeps source and destination
        // aligned once the source start is clamped to zero.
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
            // The right and bottom edges come from the source drawable's size plus its surface
            // translation, shifted into destination coordinates.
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
                    int                      fa = (dv>>>24);
                    // fb is 0 for a set bit and 255 for a clear bit, while fa is the destination
                    // alpha.
                    int                      fb = 255-255*sv;
                    int                      da,dr,dg,db;
                    
                    // With the +127 rounding both cases are exact: a set bit gives
                    // (255*fa+127)/255 = fa and a clear bit gives (a*255+127)/255 = a, so alpha
                    // comes out as it went in.
                    da = (255*sv*fa+(dv>>>24)*fb+127)/255;
                    if (da>255) {
                        da = 255;
                    }
                    // A set bit zeroes each channel, since (c*0+127)/255 is 0; a clear bit keeps
                    // red 200 as (200*255+127)/255 = 200.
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
