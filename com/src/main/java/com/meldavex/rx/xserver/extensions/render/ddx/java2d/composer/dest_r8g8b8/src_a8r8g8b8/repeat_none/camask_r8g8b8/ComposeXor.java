package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Darkens each destination channel by the source alpha times the matching channel of a per-pixel
 * mask. The source picture supplies only its alpha, extent and translation, never its colour.
 */
public class ComposeXor implements IComposer
{
    private final BufferedImage maskImage;
    
    public ComposeXor (BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose (Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable ();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer ();
        final int dstRawStorage[] = (int[]) surfaceBuffer.getRawStorage ();
        final int dstStride = surfaceBuffer.getStorageStride ();
        
        // The cast requires the mask to be backed by int pixels, read here as x8r8g8b8 words.
        final int maskRawStorage[] = ((DataBufferInt) maskImage.getData ().getDataBuffer ()).getData ();
        // The mask stride is its width, so mask rows must be stored without padding.
        final int maskStride = maskImage.getWidth ();
        final int srcRawStorage[] = (int[]) srcPicture.getDrawable ().getDDXDrawable ().getBuffer ().getRawStorage ();
        final int srcStride = srcPicture.getDrawable ().getDDXDrawable ().getBuffer ().getStorageStride ();
        
        // ----
        // Default to the whole destination drawable when no clip is given.
        // ----
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance ().createRegion (dstPicture.getDrawable ().getDrawableExtents ());
        
        // A negative source origin is moved to zero and the destination is shifted by the same
        // amount, so the two stay paired. For example, srcX -3 with dstX 10 becomes srcX 0 with
        // dstX 13.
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
        
        final Point translation = PictureComposeJ2D.getSurfaceTranslation (srcPicture);
        // These are the right and bottom source edges in surface coordinates, one past the last
        // pixel.
        final int srcX2 = srcPicture.getDrawable ().getWidth () + translation.x;
        final int srcY2 = srcPicture.getDrawable ().getHeight () + translation.y;
        
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;
        
        // ---
        // Iterate over the destination clip boxes.
        // ---
        for (final Box box : dstClipOnSurface)
        {
            // ---
            // Note: The region to be composed is now in terms of the destination surface.
            // ---
            int dx1 = box.getX1 ();
            int dy1 = box.getY1 ();
            int dx2 = box.getX2 ();
            int dy2 = box.getY2 ();
            
            // Since srcX + toDestX equals dstX, the box is clamped to start at the destination
            // origin and to end where the source ends. A box emptied by clamping skips both loops.
            if (dx1 < (srcX + toDestX))
                dx1 = (srcX + toDestX);
            
            if (dy1 < (srcY + toDestY))
                dy1 = (srcY + toDestY);
            
            if (dx2 > (srcX2 + toDestX))
                dx2 = (srcX2 + toDestX);
            
            if (dy2 > (srcY2 + toDestY))
                dy2 = (srcY2 + toDestY);
            
            for (int y = dy1; y < dy2; y++)
            {
                int dstix = (y * dstStride) + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY). The clamp above keeps
                // the row and column offsets non-negative.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                
                for (int x = dx1; x < dx2; x++)
                {
                    // ----
                    // Collect the destination pixel value. This will be a r8g8b8 value.
                    // ----
                    final int dv = dstRawStorage[dstix];
                    
                    // ----
                    // Get the mask component values.
                    // ----
                    final int mv = maskRawStorage[maskix];
                    final int mr = (mv >>> 16) & 0xFF;
                    final int mg = (mv >>> 8) & 0xFF;
                    final int mb = (mv) & 0xFF;
                    final int sa = srcRawStorage[srcix] >>> 24;

                    // An inverted channel (255 minus the source alpha times the mask channel) of 0
                    // clears that destination channel, and 255 keeps it.
                    final int fbR = 255 - sa * mr / 255;
                    final int fbG = 255 - sa * mg / 255;
                    final int fbB = 255 - sa * mb / 255;

                    // ---
                    // Modulate the destination pixel value
                    // ---
                    final int dr;
                    final int dg;
                    final int db;

                    // Adding 0x7F rounds the division, so 200 * 255 + 127 over 255 gives back 200.
                    // Only 24 bits are stored, so the top byte is written as zero.
                    dr = (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 255;
                    dg = (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 255;
                    db = ((dv & 0xFF) * fbB + 0x7F) / 255;

                    // ----
                    // Set the pixel value
                    // ----
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    // ----
                    // Increment to the next column
                    // ----
                    dstix++;
                    maskix++;
                    srcix++;
                }
            }
        }
    }
}
