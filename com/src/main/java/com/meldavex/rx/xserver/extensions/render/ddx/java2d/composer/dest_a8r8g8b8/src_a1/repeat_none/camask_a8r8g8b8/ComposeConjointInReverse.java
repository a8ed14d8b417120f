/*
 * Rewrites a 32-bit ARGB destination in place by scaling each of its four channels, using a
 * one-bit source and an ARGB mask. compose clamps negative source offsets and cuts each box of the
 * destination clip to the source's span. It then walks rows and columns with a source bit index
 * and destination and mask int indexes moving in step. Per pixel, each channel factor is
 * 255*bit*mask channel/dest alpha, capped at 255, and the channel is multiplied by that factor
 * with rounding.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * Conjoint In Reverse through a component-alpha mask. Each destination channel is scaled by a
 * factor taken from the source bit, the mask and the destination alpha. Only the source bits are
 * read, and the source size limits the area.
 */
public class ComposeConjointInReverse implements IComposer
{
     
    /**
     * The mask is read as packed ARGB ints; it must be backed by a DataBufferInt, and its width is
     * the stride.
     */
    private final BufferedImage maskImage;
    
    public ComposeConjointInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, 
                        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
 
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The source stride is converted from ints to bits, so a pixel is found by its bit index.
        int srcStride = srcBuffer.getStorageStride()<<5;
        
        
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // With no clip, the whole destination drawable extents are used.
        if(null==dstClipOnSurface)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Moving dstX along with srcX keeps toDestX the same: srcX -2 with dstX 5 becomes 0 and 7,
        // an offset of 7 both ways.
        if(srcX<0)
        {
            dstX -= srcX;
            srcX = 0;
        }
        
        if(srcY<0)
        {
            dstY -= srcY;
            srcY = 0;
        }
        
        Point trans = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source edge is its size offset by its surface translation, then mapped into
        // destination space in the clamps below.
        int srcX2 = (srcPicture.getDrawable().getWidth()+trans.x);
        int srcY2 = (srcPicture.getDrawable().getHeight()+trans.y);
        
        int toDestX = (dstX - srcX);
        int toDestY = (dstY - srcY);
     
        for(Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Limit the box to the source's span, from dstX to srcX2+toDestX; if it empties, no
            // row runs.
            if( dx1 < (srcX+toDestX) )
            {
                dx1 = (srcX+toDestX);
            }
            
            if( dy1 < (srcY+toDestY) )
            {
                dy1 = (srcY+toDestY);
            }
            
            if( dx2 > (srcX2+toDestX))
            {
                dx2 = (srcX2+toDestX);
            }
            
            if( dy2 > (srcY2+toDestY))
            {
                dy2 = (srcY2+toDestY);
            }
         
            for(int y=dy1;y<dy2;y++)
            {
                int srcix = ((y-toDestY)*srcStride + (dx1-toDestX));
                int dstix = (y*dstStride+dx1);
                // Mask offsets count from the adjusted destination origin.
                int maskix = ((y-dstY)*maskStride + (dx1-dstX));
                
                for(int x=dx1;x<dx2;x++)
                {
                    // Bits are read most significant first, so index 40 reads word 1 with a shift
                    // of 23.
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;
                    int dv = dstRawStorage[dstix];  //get storage address and offset using rawaccess not getsample/setsample 
                    int mv = maskRawStorage[maskix];

                    // fb = min(1, sv * mask channel / dest alpha) per channel, scaled to 0..255. A zero
                    // dest alpha gives MAX, clamped to 255, so that pixel keeps its value. sv 1, dest
                    // alpha 200 with mask red 100 gives fbR = 25500/200 = 127.
                    int fbDiv = dv>>>24;
                    
                    // Where the bit is 0 and dest alpha is not, every factor is 0 and the pixel is
                    // cleared. The largest product, 255*1*255 = 65025, fits in an int.
                    int fbA = (fbDiv==0)?Integer.MAX_VALUE:((255 *sv*(mv>>>24))/fbDiv);
                    int fbR = (fbDiv==0)?Integer.MAX_VALUE:((255 *sv*(mv>>>16 & 0xFF))/fbDiv);
                    int fbG = (fbDiv==0)?Integer.MAX_VALUE:((255 *sv*(mv>>>8 & 0xFF))/fbDiv);
                    int fbB = (fbDiv==0)?Integer.MAX_VALUE:((255 *sv*(mv & 0xFF))/fbDiv);
                    
                    if(fbA>255) fbA = 255; //clamp
                    if(fbR>255) fbR = 255; //clamp
                    if(fbG>255) fbG = 255; //clamp
                    if(fbB>255) fbB = 255; //clamp
                    
                    // The scale is rounded: dest red 180 with fbR 127 gives (22860+127)/255 = 90.
                    int da = (((dv>>>24)*fbA+127)/255);
                    int dr = (((dv>>>16 & 0xFF)*fbR+127)/255);
                    int dg = (((dv>>>8 & 0xFF)*fbG+127)/255);
                    int db = (((dv & 0xFF)*fbB+127)/255);
                    
                    //store
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    
                    // Each column takes one source bit and one destination and one mask int.
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
    

}
