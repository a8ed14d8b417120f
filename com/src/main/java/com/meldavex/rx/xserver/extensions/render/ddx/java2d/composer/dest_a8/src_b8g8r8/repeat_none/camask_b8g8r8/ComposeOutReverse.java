/*
 * Composes an opaque b8g8r8 source onto an 8-bit alpha destination with the out-reverse operator,
 * writing results into the destination surface's byte array in place. compose resolves the clip,
 * using the whole drawable when none is given, and shifts a negative source origin onto the
 * destination. It then trims each clip box to the source extent and visits covered pixels row by
 * row. Since the opaque source makes the destination factor 0, every covered pixel ends as 0.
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

public class ComposeOutReverse implements IComposer {
    /**
     * Component-alpha mask in int-packed form; its width is the row stride used for mask indexing.
     */
    private final BufferedImage maskImage;

    public ComposeOutReverse(BufferedImage maskImage) {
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

    	// A null clip means compose over the destination drawable's full extents.
    	if(dstClipOnSurface == null)
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Moving a negative srcX to zero while adding its size to dstX keeps source and
        // destination aligned; srcX=-4 and dstX=6 become 0 and 10.
        if(srcX < 0) {
            dstX-=srcX;
            srcX=0;
        }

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
                // The byte index starts each row at y*dstStride plus the trimmed left edge.
                int dstIndex=(y*dstStride)+dx1;
                // The mask is indexed relative to the destination origin, one int per pixel.
                int maskIndex = ((y-dstY)*maskStride) + (dx1-dstX);
                for(int x=dx1;x<dx2;x++) {
                    byte dstValue = dstRawStorage[dstIndex];
                    int maskValue = maskRawStorage[maskIndex];

                    //Destination factor is 1 - (opaque) source alpha, i.e. 0
                    int dstFactor = 0;
                    // (da*0+127)/255 is 0 for every da in 0..255, so each covered pixel's alpha
                    // becomes 0.
                    int sa = ((dstValue&0xFF)*(dstFactor)+127)/255;

                    dstRawStorage[dstIndex]=(byte)sa;
                    
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
        

    }


}
