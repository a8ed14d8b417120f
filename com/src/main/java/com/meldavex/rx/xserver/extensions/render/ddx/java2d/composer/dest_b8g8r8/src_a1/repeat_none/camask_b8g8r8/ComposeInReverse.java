/*
 * Multiplies each channel of a b8g8r8 destination pixel by the one-bit source value times the
 * matching mask channel, over 255, inside the clip region and the source's placed rectangle.
 * compose gets the raw destination ints, the source's packed bit rows and the mask ints. It uses
 * the drawable extents when no clip is given and moves negative source offsets onto the
 * destination. Each clip box is narrowed to the source footprint and walked row by row. For each
 * pixel it reads the destination, mask and source bit, then writes the rounded product back.
 */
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
 * is multiplied by the source bit times its own mask channel, over 255.
 */
public class ComposeInReverse implements IComposer
{
    private final BufferedImage maskImage;    
    /**
     * Mask pixel (0,0) lines up with destination point (dstX, dstY) as adjusted in compose.
     */
    public ComposeInReverse(BufferedImage maskImage)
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
        int fbR, fbG, fbB, dr, dg, db;
        
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source rows are measured in bits, which is the int stride times 32.
        int srcStride = srcBuffer.getStorageStride()<<5;
        
        int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        int maskStride = maskImage.getWidth();
        
        if(dstClipOnSurface == null)
        {
            // A null clip means the whole drawable.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        
        // For example, srcX -4 with dstX 6 becomes srcX 0 and dstX 10, which keeps toDestX at 10.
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

        // srcX + toDestX equals dstX, so the left and top clamps below stop the box at dstX and
        // dstY.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        int dx1, dy1, dx2, dy2;
        for(Box box : dstClipOnSurface)
        {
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
            // A box that extends past the source's right edge is cut there. A box entirely beyond
            // that edge leaves dx2 <= dx1, so none of its pixels run.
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
                // The mask is indexed from the adjusted dstX and dstY, so a row's first pixel
                // reads mask column dx1 - dstX.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    dv = dstRawStorage[dstix];
                    mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    // For example, bit index 37 reads int 1 and shifts it right by 26, which picks
                    // the sixth bit from that int's top.
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    // +++ FB +++
                    fbR = sv * (mv & 0xFF);
                    // A clear source bit makes all three factors 0, so the pixel becomes 0. A set
                    // bit passes each mask channel through unchanged.
                    fbG = sv * ((mv >>> 8) & 0xFF);
                    fbB = sv * ((mv >>> 16) & 0xFF);

                    // -----------------------
                    // Write result dv * fb
                    // -----------------------
                    dr = ((dv & 0xFF) * fbR + 0x7F) / 0xFF;
                    // The +0x7F rounds to nearest. For example, d 200 with mask 128 under a set
                    // source bit gives (25600 + 127) / 255 = 100.
                    dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
                    // Mask 255 under a set bit keeps the channel, since (d * 255 + 127) / 255
                    // equals d for every d in 0..255.
                    db = (((dv >>> 16) & 0xFF) * fbB + 0x7F) / 0xFF;

                    // The top byte is written as 0, and no channel exceeds 255, so no channel
                    // spills into its neighbour.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);               

                }
            }     
        }
    }
}
