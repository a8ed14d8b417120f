/*
 * Composes an opaque b8g8r8 source onto an 8-bit alpha destination with the disjoint xor operator,
 * writing results straight into the destination surface's byte array. The constructor keeps the
 * component-alpha mask image. compose walks each box of the destination clip, trimmed to the area
 * the source covers, row by row. Each new pixel depends only on the old destination alpha da and
 * always comes out as 255 - da.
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

public class ComposeDisjointXor implements IComposer {
    private final BufferedImage maskImage;

    public ComposeDisjointXor(BufferedImage maskImage) {
        this.maskImage=maskImage;
    }

    /**
     * Rewrites each covered destination pixel in place; a clip box that becomes empty or inverted
     * after trimming runs no loop passes.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
    	IDDXDrawable    surfaceOwner    = dstPicture.getDrawable().getDDXDrawable();
    	ISurfaceBuffer     surfaceBuffer   = surfaceOwner.getBuffer();
    	// The a8 surface holds one byte per pixel, so the stride and every index below count
    	// single bytes.
    	byte[]          dstRawStorage   = (byte[])surfaceBuffer.getRawStorage();
    	int dstStride=surfaceBuffer.getStorageStride();

        // The mask's width serves as its row stride, which matches an int-packed raster with one
        // int per pixel.
        int[]                 maskRawStorage  = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
    	int maskStride= maskImage.getWidth();

    	// Without a clip, the destination drawable's full extent becomes the area to compose.
    	if(dstClipOnSurface == null)
        	dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // A negative source origin is moved to zero and the destination origin is shifted by the
        // same amount, keeping both aligned; for example srcX=-3 and dstX=10 become srcX=0 and
        // dstX=13.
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

        // toDestX maps a source column to its destination column, so srcX+toDestX is just dstX,
        // the left limit used below.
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
                int dstIndex=(y*dstStride)+dx1;
                // The mask is aligned to the destination origin, so mask column 0 lines up with
                // destination column dstX.
                int maskIndex = ((y-dstY)*maskStride) + (dx1-dstX);
                for(int x=dx1;x<dx2;x++) {
                    byte dstValue = dstRawStorage[dstIndex];
                    int maskValue = maskRawStorage[maskIndex];

                    //Disjoint xor with opaque source: Fa = min(1, (1-da)/1), Fb = min(1, 0/da)
                    int factorSRCDiv=255;
                    // This is the source factor 1-da on a 0..255 scale; 255*(255-da)/255 is exact,
                    // so da=100 gives 155 and the value stays within one byte.
                    int factorSRC=0xFF*(0xFF-(dstValue&0xFF))/255;
                    if(factorSRC>0xff)
                        factorSRC=0xff;

                    int factorDSTDiv=dstValue&0xFF;
                    // For da=0 the factor is Integer.MAX_VALUE, clamped to 255, but it then
                    // multiplies da=0; any other da gives 0/da = 0, so the destination term is
                    // always zero.
                    int factorDST=(factorDSTDiv==0)?Integer.MAX_VALUE:(0/factorDSTDiv);
                    if(factorDST>0xff)
                        factorDST=0xff;

                    // Adding 127 before dividing by 255 rounds to nearest; with da=100 this is
                    // (255*155+127)/255 = 155.
                    int Sab=(255*factorSRC+((dstValue&0xFF)*factorDST)+127)/255;
                    if(Sab>0xff)
                        Sab=0xff;

                    // The cast keeps the low 8 bits, so 155 is stored as a negative byte, which is
                    // why reads mask with 0xFF.
                    dstRawStorage[dstIndex]=(byte)Sab;

                    dstIndex++;
                    maskIndex++;
                }
            }
        }
        

    }


}
