package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Implementation of Xor for CA_MASK.
 * 
 */
public class ComposeXor implements IComposer {
    
    
    
    /**
     * Must be backed by a DataBufferInt whose rows are exactly getWidth() ints long, because
     * compose casts the buffer to DataBufferInt and uses the width as the row stride.
     */
    private final BufferedImage maskImage;



    
    
    /**
     * Constructor.
     * 
     * @param maskImage image used as the mask
     */
    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Scales each destination channel by the inverse of the matching mask channel times the source
     * alpha. The source picture's size and surface translation bound the area written, and only
     * its alpha is read.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Get the destination buffer
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Get the mask buffer
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // The source alpha scales each mask channel in Fb (alpha_s = Sa * M).
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        
        // Use the whole destination drawable if no clip was given
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }
        
        // Adjust the x/y source origin if it's negative
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        
        // Get the translation from window coordinates to surface coordinates for the source picture
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        
        // Offset from source coordinates to destination coordinates
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        // Within the dstClip region, only write within the bounds of the source
        for (Box box : dstClipOnSurface) {
            // Get the box as starting and ending coordinates
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            // Constrain the coordinates to the source region
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;
            
            // Loop through all destination points and apply the mask operation
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is addressed relative to dstX/dstY, so mask pixel (0,0) lines up with
                // the adjusted destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv, mv, fbR, fbG, fbB, dr, dg, db;

                    // Read the current destination and mask values
                    dv  = dstRawStorage[dstix];
                    mv  = maskRawStorage[maskix];
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] >>> 24;

                    // Separate the destination and mask into individual color channels.
                    // The mask channels are inverted (ie, (255 - x)), and the mask channels are not
                    // pre-multiplied by alpha.
                    fbR = 255 - ((sa * ((mv >>> 16) & 0xff) + 127) / 255);
                    fbG = 255 - ((sa * ((mv >>>  8) & 0xff) + 127) / 255);
                    fbB = 255 - ((sa * ((mv >>>  0) & 0xff) + 127) / 255);
                    // Red is in the low byte of the b8g8r8 destination but in bits 16-23 of the
                    // mask, which is why the shifts are crossed. Adding 127 before dividing rounds
                    // to nearest: 200 * 128 = 25600, plus 127 is 25727, and 25727 / 255 = 100. A
                    // mask channel of 0xff under an opaque source clears the channel; a mask
                    // channel of 0 keeps it.
                    dr  = (((dv >>>  0) & 0xff) * fbR + 127) / 255;
                    dg  = (((dv >>>  8) & 0xff) * fbG + 127) / 255;
                    db  = (((dv >>> 16) & 0xff) * fbB + 127) / 255;
                    
                    // Re-pack the destination color channels
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | (dr);
                }
            }
        }
    }

}
