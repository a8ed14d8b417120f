/*
 * Scales each channel of a packed r8g8b8 destination by the matching channel of a mask image, in
 * place. It covers every box of the clip region, or the whole drawable when no clip is given. Only
 * the destination and the mask are read; the source picture is not used. The mask's pixel (0,0)
 * lines up with destination point (dstX, dstY).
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

public class ComposeInReverse
    implements IComposer
{
    /**
     * Stores the mask used by every call. It must be backed by a DataBufferInt for the cast in
     * compose.
     */
    public ComposeInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    public void compose(
        Picture srcPicture, 
        Picture dstPicture, 
        Region dstClipOnSurface, 
        int srcX, 
        int srcY,
        int dstX, 
        int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        
        ISurfaceBuffer    surfaceBuffer = surfaceOwner.getBuffer();
        int [] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // getData copies the mask raster on each call, and its rows are taken as width ints long.
        int [] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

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
                // The mask index is offset by dstX and dstY. Both indexes then advance by one per
                // pixel, keeping mask and destination columns in step.
                int maskix = ( (y - dstY) * maskStride) + ( dx1 - dstX );
                int fbR, fbG, fbB, dr, dg, db;
                for(int x = dx1; x<dx2 ;++x ) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    fbR = (mv >>> 16) & 0xff;
                    fbG = (mv >>> 8) & 0xff;
                    fbB = mv & 0xff;
        
                    // Adding 0x7F rounds d*m/255 to the nearest value: d=200 and m=128 give
                    // (25600+127)/255 = 100. With m=255 the channel keeps d, and with m=0 it
                    // becomes 0, so no clamp is needed.
                    dr = (((dv >>> 16) & 0xff) * fbR + 0x7F) / 255;
                    dg = (((dv >>> 8) & 0xff) * fbG + 0x7F) / 255;
                    db = ((dv & 0xff) * fbB + 0x7F) / 255;
                    
                    // The top byte of the stored pixel is 0.
                    dstRawStorage[ dstix ] = ( dr << 16 ) | ( dg << 8 ) | db;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
    
    private final BufferedImage maskImage;
}
