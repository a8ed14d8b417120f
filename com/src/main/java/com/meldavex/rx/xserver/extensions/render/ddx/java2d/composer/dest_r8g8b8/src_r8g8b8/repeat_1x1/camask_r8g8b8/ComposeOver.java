/*
 * Blends one source colour into a packed r8g8b8 destination through a per-channel mask, writing
 * the result in place. compose takes the single source value from element 0 and iterates the clip
 * boxes, or the drawable extent when the clip is null, row by row. For each pixel it mixes source
 * and destination per channel, using the mask channel and its inverse. The mask's pixel (0,0) sits
 * on destination point (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Composes a 1x1 repeating source over an r8g8b8 destination through a component-alpha mask. The
 * source factor is fixed at 255, so the source counts as fully opaque, and the source is weighted
 * by the mask.
 */
public class ComposeOver 
    implements IComposer
{
    /**
     * The mask stays fixed for the object's life. It must be int-backed, since compose casts its
     * DataBuffer to DataBufferInt.
     */
    public ComposeOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    public void compose(
        Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, 
        int srcX, int srcY,
        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer    surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        
        ISurfaceBuffer    srcBuffer = srcOwner.getBuffer();
        int [] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only index 0 of the source storage is read, so that colour is used for every pixel.
        int sv = srcRawStorage[ 0 ];
        
        // getData returns a copy of the mask raster, made afresh on each call. Its stride is taken
        // as the image width.
        int [] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable extent.
        if(dstClipOnSurface == null){
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents()); 
        }
        
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            for(int y = dy1 ; y<dy2 ; ++y) {
                int dstix = (y * dstStride) + dx1;
                // The mask row and column are offset by dstY and dstX. So box x1=10 on row y=5,
                // with dstX=8, dstY=4 and mask width 20, reads from maskix 22.
                int maskix = ( (y - dstY) * maskStride) + ( dx1 - dstX );
                int fbR, fbG, fbB, dr, dg, db;
                for(int x = dx1; x<dx2 ;++x ) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // The inverse mask weights the destination: m=0 keeps all of it, and m=255
                    // drops it.
                    fbR = 255 - ((mv >>> 16) & 0xff);
                    fbG = 255 - ((mv >>> 8) & 0xff);
                    fbB = 255 - (mv & 0xff);
        
                    // This is the source scaled by the mask plus the destination scaled by the
                    // inverse mask. For s=200, d=100 and m=0 it gives (0+25500+127)/255 = 100.
                    dr = ((((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff)) + ((dv >>> 16) & 0xff) * fbR + 0x7F) / 255;
                    // With a half-way mask, s=200, d=100 and m=128 give (25600+12700+127)/255 =
                    // 150. Since m*s + d*(255-m) is at most 255*255, the sum stays within an int,
                    // and the clamp holds the result at 255.
                    if(dr > 255) {
                        dr = 255;
                    }
                    dg = ((((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff)) + ((dv >>> 8) & 0xff) * fbG + 0x7F) / 255;
                    if(dg > 255) {
                        dg = 255;
                    }
                    db = (((mv & 0xff) * (sv & 0xff)) + (dv & 0xff) * fbB + 0x7F) / 255;
                    if(db > 255) {
                        db = 255;
                    }
                    
                    // Channels go back at bits 16, 8 and 0, with the top byte cleared.
                    dstRawStorage[ dstix ] = ( dr << 16 ) | ( dg << 8 ) | db;
                    ++dstix;
                    ++maskix;
                }
            }
        }

    }
    
    private final BufferedImage maskImage;
}
