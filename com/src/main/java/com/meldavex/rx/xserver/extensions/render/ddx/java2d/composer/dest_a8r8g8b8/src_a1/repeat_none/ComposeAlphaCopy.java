/*
 * Replaces the alpha of a packed 32-bit ARGB destination with a one-bit-per-pixel source, keeping
 * the destination's colour channels, directly in the destination's raw int array. A null clip
 * becomes the destination drawable's extents. Each clip box is then narrowed to the source
 * rectangle as placed on the destination, and every pixel left in it gets alpha 255 or 0 from its
 * source bit.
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

public class ComposeAlphaCopy implements IComposer {
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable             surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable             srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer           surfaceBuffer = surfaceOwner.getBuffer();
        int                      dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int                      dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer           srcBuffer = srcOwner.getBuffer();
        int                      srcRawStorage[] = (int[])srcBuffer.getRawStorage();
        // Bits per source row, since the source packs 32 pixels into each int of its storage.
        int                      srcStride = srcBuffer.getStorageStride()<<5;
        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());                
        }
        // Both negative-origin checks move the start into the source and push the destination
        // origin forward by the same amount, so srcY -2 with dstY 5 becomes 0 and 7.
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
            
            // These four clamps keep writes inside the source area mapped onto the destination;
            // with srcX 0, toDestX 7 and srcX2 20, columns 7 through 26 remain.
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
                    // Reads bit (srcix & 31) of word srcix >> 5, counted from the top, so srcix 0
                    // is the highest bit of word 0.
                    int                      sv = (srcRawStorage[srcix>>5]>>>31-(srcix&0x1F))&1; 
                    int                      dv = dstRawStorage[dstix];
                    int                      da,dr,dg,db;
                    // Source mask is pure alpha (255 or 0)
                    // Sa From source and Sr,Sg,Sb from destination
                    da = 255*sv;
                    // Only alpha comes from the source, so a pixel 0x80112233 under a clear bit
                    // becomes 0x00112233.
                    dr = (dv>>>16)&255;
                    dg = (dv>>>8)&255;
                    db = dv&255;
                    dstRawStorage[dstix] = (da<<24)|(dr<<16)|(dg<<8)|db;
                    ++srcix;
                    ++dstix;
                }
            }
        }
    }        
}
