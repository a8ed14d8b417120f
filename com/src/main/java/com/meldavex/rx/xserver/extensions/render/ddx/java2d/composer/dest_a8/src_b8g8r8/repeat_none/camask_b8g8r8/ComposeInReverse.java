/*
 * Composes an opaque b8g8r8 source onto an 8-bit alpha destination with the in-reverse operator,
 * writing back into the destination surface's byte array in place. compose picks a clip, using the
 * whole drawable when none is given, and aligns a negative source origin. It then trims each clip
 * box to the source extent and visits every covered pixel row by row. Because the source alpha is
 * fixed at 255, each new alpha equals the old one.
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

public class ComposeInReverse implements IComposer {
    /**
     * Component-alpha mask in int-packed form; its width is used as the row stride when indexing.
     */
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage) {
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

    	// A null clip falls back to the destination drawable's extents.
    	if(dstClipOnSurface == null)
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        if(srcX < 0) {
            dstX-=srcX;
            srcX=0;
        }

        // A negative srcY is moved to zero and dstY is raised by the same amount; srcY=-2 and
        // dstY=7 become 0 and 9.
        if(srcY < 0) {
            dstY-=srcY;
            srcY=0;
        }

        Point translation=PictureComposeJ2D.getSurfaceTranslation(srcPicture);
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
                // Rows start at y*dstStride, and the index then advances one byte per pixel.
                int dstIndex=(y*dstStride)+dx1;
                // Mask coordinates are relative to dstX,dstY, the destination origin after the
                // negative-origin shift.
                int maskIndex = ((y-dstY)*maskStride) + (dx1-dstX);
                for(int x=dx1;x<dx2;x++) {
                    byte dstValue = dstRawStorage[dstIndex];
                    int maskValue = maskRawStorage[maskIndex];

                    //Destination factor is the (opaque) source alpha
                    int srcAlpha = 255;
                    // This is da*255/255 with rounding: da=100 gives (25500+127)/255 = 100, so the
                    // stored byte keeps its value.
                    int sa = ((dstValue&0xFF)*(srcAlpha)+127)/255;

                    dstRawStorage[dstIndex]=(byte)sa;
                    
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
        

    }


}
