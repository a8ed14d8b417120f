/*
 * Composes an opaque b8g8r8 source onto an 8-bit alpha destination with the xor operator, storing
 * results in the destination surface's byte array in place. compose picks the clip, using the
 * whole drawable when none is given, aligns a negative source origin, and trims each clip box to
 * the source extent. Covered pixels are then rewritten row by row. The source factor is 1-da and
 * the opaque source's destination factor is 0, so each new alpha is 255 - da.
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

public class ComposeXor implements IComposer {
    /**
     * Component-alpha mask as an int-packed image; its width doubles as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeXor(BufferedImage maskImage) {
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

    	// A null clip falls back to a region covering the destination drawable's extents.
    	if(dstClipOnSurface == null)
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        if(srcX < 0) {
            dstX-=srcX;
            srcX=0;
        }

        // A negative srcY is moved to zero while dstY moves by the same amount, so source row 0
        // still maps onto the right destination row.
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
                // Each row starts at y*dstStride, and each pixel is one byte of the a8 surface.
                int dstIndex=(y*dstStride)+dx1;
                int maskIndex = ((y-dstY)*maskStride) + (dx1-dstX);
                for(int x=dx1;x<dx2;x++) {
                    byte dstValue = dstRawStorage[dstIndex];
                    int maskValue = maskRawStorage[maskIndex];

                    //Source factor 1-da, destination factor 1-sa (0 for opaque source)
                    int cdstFactor=255-(dstValue&0xFF);
                    int csrcFactor=0;
            
                    // Adding 127 is below one step of 255, so the result after division is exactly
                    // 255-da: da=100 gives 39652/255 = 155.
                    int xa=255*cdstFactor+(dstValue&0xFF)*csrcFactor+127;
                    xa/=255;
                    if(xa>0xff)
                        xa=0xff;

                    // The cast keeps the low 8 bits of xa, which already lies within 0..255.
                    dstRawStorage[dstIndex]=(byte)xa;
                    
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
        

    }


}
