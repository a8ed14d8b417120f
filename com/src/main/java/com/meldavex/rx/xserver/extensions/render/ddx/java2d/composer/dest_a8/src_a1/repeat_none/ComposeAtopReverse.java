/*
 * Composites a 1-bit source picture into an 8-bit alpha destination with the reverse Atop
 * operator. Negative source origins are moved onto the destination offset, and each clip box is
 * trimmed to the source rectangle in destination space. Source bits, 32 per int with the first
 * pixel in the top bit, are read alongside destination bytes. Because fa and fb add up to 255
 * exactly when the source is set, each covered pixel becomes 255 where the source is set and 0
 * where it is clear.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Compose pictures using the AtopReverse operator with dest {@link PICT_a8} and src {@link PICT_a1}
 * 
 */
public class ComposeAtopReverse implements IComposer
{

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte dstRawStorage[] = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int srcRawStorage[] = (int[]) srcBuffer.getRawStorage();
        // The stride in ints times 32 gives the row length in bits, matching the bit index srcix.
        final int srcStride = srcBuffer.getStorageStride() << 5;
        
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        if (srcX < 0)
        {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }
        
        // The translation from PictureComposeJ2D places the source width and height on the source
        // surface before clipping.
        final Point t = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + t.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + t.y;
        final int toDestX = (dstX - srcX);
        final int toDestY = (dstY - srcY);
        
        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1(), dy1 = box.getY1(), dx2 = box.getX2(), dy2 = box.getY2();
            if (dx1 < (srcX + toDestX))
                dx1 = srcX + toDestX;
            if (dy1 < (srcY + toDestY))
                dy1 = srcY + toDestY;
            if (dx2 > (srcX2 + toDestX))
                dx2 = srcX2 + toDestX;
            if (dy2 > (srcY2 + toDestY))
                dy2 = srcY2 + toDestY;
            
            for (int y = dy1; y < dy2; y++)
            {
                // Start bit for this row in the source: the destination row and dx1 mapped back
                // through toDest.
                int srcix = ((y - toDestY) * srcStride + (dx1 - toDestX));
                int dstix = (y * dstStride + dx1);
                for (int x = dx1; x < dx2; x++)
                {
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 1;
                    int dv = dstRawStorage[dstix];
                    
                    final int fa = (255 - (dv & 0xff));
                    // fa is 255 minus the destination alpha, and fb is the source alpha scaled to
                    // 0 or 255.
                    final int fb = (sv * 255);
                    int da;
                    
                    // Dest 64 with sv 1 gives 255*191 + 64*255 = 65025, which rounds to 255; with
                    // sv 0 both terms are 0.
                    da = sv * (255) * fa + (dv & 0xff) * fb;
                    da = (da + (255 / 2)) / (255);
                    if ((da) > (255))
                        da = (255);
                    
                    dstRawStorage[dstix] = (byte) da;
                    srcix++;
                    dstix++;
                }
            }
        }

    }

}
