/*
 * Composes an opaque b8g8r8 source onto an 8-bit alpha destination with the over operator, storing
 * results in the destination surface's byte array in place. compose picks the clip, using the
 * whole drawable when none is given, aligns a negative source origin, and trims each clip box to
 * the area the source covers. The covered pixels are then rewritten row by row. With source alpha
 * fixed at 255 and destination factor 0, every covered pixel becomes 255.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 *  Dst using a8 buffer format
 *  Src using b8g8r8 buffer format
 *  Mask using b8g8r8 buffer format (component alpha)
 */

public class ComposeOver implements IComposer {
    /**
     * Component-alpha mask held as an int-packed image; its width acts as its row stride.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage=maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    	IDDXDrawable    surfaceOwner    = dstPicture.getDrawable().getDDXDrawable();
    	ISurfaceBuffer     surfaceBuffer   = surfaceOwner.getBuffer();
    	byte[]          dstRawStorage   = (byte[])surfaceBuffer.getRawStorage();
    	int dstStride=surfaceBuffer.getStorageStride();

        int[]                 maskRawStorage  = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    	int maskStride= maskImage.getWidth();

    	// A null clip is replaced by a region covering the destination drawable's extents.
    	if(dstClipOnSurface == null)
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        if(srcX < 0) {
            dstX-=srcX;
            srcX=0;
        }

        // A negative srcY is moved to zero and dstY shifted by the same amount, keeping rows
        // aligned.
        if(srcY < 0) {
            dstY-=srcY;
            srcY=0;
        }

        Point translation=PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source's far edges include its surface translation, so a source 40 wide with
        // translation x 3 ends at column 43 in source terms.
        int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

        int toDestX = dstX-srcX;
        int toDestY = dstY-srcY;

        for(Box box:dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();


            //Compensate for source-image region boundaries
            if(dx1 < (srcX+toDestX))
                dx1=(srcX+toDestX);
            if(dy1 < (srcY+toDestY))
                dy1=(srcY+toDestY);

            if(dx2 > (srcX2+toDestX))
                dx2=(srcX2+toDestX);
            if(dy2 > (srcY2+toDestY))
                dy2=(srcY2+toDestY);
            

            for(int y=dy1;y<dy2;y++) {
                // Each row starts at y*dstStride in the byte array, with one byte per a8 pixel.
                int dstIndex=(y*dstStride)+dx1;
                int maskIndex = ((y-dstY)*maskStride) + (dx1-dstX);
                for(int x=dx1;x<dx2;x++) {
                    byte dstValue = dstRawStorage[dstIndex];
                    int maskValue = maskRawStorage[maskIndex];
                    int sa;//SRC-ALPHA (in)

                    //Opaque source: source factor 1, destination factor 0
                    int srcAlpha = 255;
                    // The destination term is multiplied by zero, so sa starts at 65025 for every
                    // pixel.
                    sa = (srcAlpha*255)+(dstValue&0xFF)*(0);
                    // Adding 127 and dividing by 255 rounds to nearest: 65152/255 = 255, and the
                    // clamp keeps the value within one byte.
                    sa+=127;
                    sa/=255;

                    if(sa>0xff)
                        sa=0xff;

                    dstRawStorage[dstIndex]=(byte)sa;
                    
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
        

    }


}
