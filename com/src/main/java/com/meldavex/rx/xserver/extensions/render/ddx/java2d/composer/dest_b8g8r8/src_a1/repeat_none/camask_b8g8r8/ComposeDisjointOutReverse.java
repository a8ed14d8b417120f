package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_b8g8r8;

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
 * Composer for a b8g8r8 destination with a per-channel mask and no repeat. Each destination channel
 * is scaled by 255 minus the source bit times its own mask channel.
 */
public class ComposeDisjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;    
    /**
     * The mask image must be backed by a DataBufferInt, because compose casts its buffer to that
     * type.
     */
    public ComposeDisjointOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
   
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();        
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();  
        
        int dv = 0;
        int mv = 0;
        int fbDiv, fbR, fbG, fbB, dr, dg, db;
        
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source rows are addressed in bits: the stride in ints times 32.
        int srcStride = srcBuffer.getStorageStride()<<5;
        
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();
        
        if(dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // A negative source origin shifts the destination origin by the same amount, so the
        // source-to-surface offset is kept. For example, srcX -3 with dstX 10 becomes srcX 0 with
        // dstX 13.
        if(srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }
        
        if(srcY < 0)
        {
            dstY = dstY - srcY;
            srcY = 0;
        }   
        
        /* use translate to handle borders
            X - SrcX, Y - SrcY
            subX - clip on source drawable
            x2 = X + W
        */
        java.awt.Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        int dx1, dy1, dx2, dy2;
        for(Box box : dstClipOnSurface)
        {
            // The box is clamped to the source area mapped onto the surface. A box wholly outside
            // ends with dx1 >= dx2 and writes nothing.
            dx1 = box.getX1();
            dy1 = box.getY1();
            dx2 = box.getX2();
            dy2 = box.getY2();
            
            // -----------------------
            // Source clipping
            // -----------------------
            if(dx1 < srcX + toDestX) // srcX == X + toDestX
            {
                dx1 = srcX + toDestX;
            }
            if(dy1 < srcY + toDestY)
            {
                dy1 = srcY + toDestY;
            }                
            if(dx2 > srcX2 + toDestX)
            {
                dx2 = srcX2 + toDestX;
            }
            if(dy2 > srcY2 + toDestY)
            {
                dy2 = srcY2 + toDestY;
            }     
            
            for(int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with surface point (dstX, dstY). Mask rows are
                // maskStride ints apart.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    // Red is in the low byte, green in bits 8-15 and blue in bits 16-23. The top
                    // byte is not carried into the result.
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    // +++ FB +++
                    fbDiv = 0xFF;
                    // fb works out to exactly 255 minus the source bit times the mask channel, so
                    // it stays within 0..255.
                    fbR = 0xFF * (0xFF - sv * (mv & 0xFF)) / fbDiv;
                    fbG = 0xFF * (0xFF - sv * ((mv >>> 8) & 0xFF)) / fbDiv;
                    fbB = 0xFF * (0xFF - sv * ((mv >>> 16) & 0xFF)) / fbDiv;

                    // Below, each channel is d * fb / 255, rounded by the +0x7F. For example, d 200
                    // with mask 64 under a set source bit gives fb 191, and (38200 + 127) / 255 =
                    // 150. Mask 0 or a clear bit leaves the channel as it was; mask 255 under a set
                    // bit clears it.
                    if(fbR > 0xFF) fbR = 0xFF;
                    if(fbG > 0xFF) fbG = 0xFF;
                    if(fbB > 0xFF) fbB = 0xFF;

                    // -----------------------
                    // Write result dv * fb
                    // -----------------------
                    dr = ((dv & 0xFF) * fbR + 0x7F) / fbDiv;
                    dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / fbDiv;
                    db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / fbDiv;

                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);                        
                }
            }    
        }
    }
}
