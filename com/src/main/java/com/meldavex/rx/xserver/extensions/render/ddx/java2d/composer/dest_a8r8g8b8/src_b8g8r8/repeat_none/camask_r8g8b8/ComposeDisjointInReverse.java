package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_r8g8b8;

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
 * Applies disjoint in-reverse with an r8g8b8 component-alpha mask to an a8r8g8b8 destination. The
 * destination is scaled by Fb only. Source pixels are never read; the source size only bounds the
 * area.
 */
public class ComposeDisjointInReverse implements IComposer
{
    private final BufferedImage maskImage;
    
    public ComposeDisjointInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
            Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        // Get the drawable of the destination

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer dsb = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])dsb.getRawStorage();
        int dstStride = dsb.getStorageStride();

        // The mask comes from a copied raster, must be DataBufferInt-backed, and uses its width as
        // stride.
        int[] maskRawStorage = 
            ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // If no clip, we assume the whole destination.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(
                    dstPicture.getDrawable().getDrawableExtents());
        }
        
        // Normalize the coordinates. If they are negative, positive compensation
        // must take place at destination
        
        if (srcX < 0)
        {
            // Shifting the destination origin keeps it aligned with source column 0.
            dstX -= srcX;
            srcX = 0;
        }
        
        if (srcY < 0)
        {
            dstY -= srcY;
            srcY = 0;
        }
        
    // Get the surface translation of the source surface 
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

    // Calculate extreme points of the source surface
        
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        
        // This offset is used only to bound the area to the source's extent.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        
    // Iterate the box in the clip region
        
        for (Box box : dstClipOnSurface)
        {
            // The box is limited to the source's footprint; an empty box runs no iterations.
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
        // Clipping optimization. also, we ignore the section where
        // the source is on the negative directions (negative surface coords)
            
            if (dx1 < srcX + toDestX) // dstX = X + toDestX -> srcX + toDestX
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            
        // No translation surface to consider the other extreme
            
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;
                        
            for (int y = dy1; y < dy2; y++)
            {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are taken relative to the adjusted dstX/dstY.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
              // Factor for the destination Fb = max(0, 1 - (1 - mask) / dst alpha)
                    int fbDiv = dv >>> 24;
                    // 0 / fbDiv is always 0, so fbA is 0xFF when the destination alpha is non-zero
                    // and 0 when it is zero.
                    int fbA = (fbDiv == 0 ? 0x7fffffff : (0) / fbDiv);
                    // A zero destination alpha gives the sentinel, so every factor becomes 0 and
                    // the pixel is cleared. Example: alpha 128, mask 192 gives 125, so Fb = 130.
                    int fbR = (fbDiv == 0 ? 0x7fffffff : (0xFF * (0xFF - ((mv >>> 16) & 0xFF))) / fbDiv);
                    int fbG = (fbDiv == 0 ? 0x7fffffff : (0xFF * (0xFF - ((mv >>> 8) & 0xFF))) / fbDiv);
                    int fbB = (fbDiv == 0 ? 0x7fffffff : (0xFF * (0xFF - (mv & 0xFF))) / fbDiv);
                    
                    fbA = (fbA > 0xFF ? 0 : 0xFF - fbA);
                    fbR = (fbR > 0xFF ? 0 : 0xFF - fbR);
                    fbG = (fbG > 0xFF ? 0 : 0xFF - fbG);
                    fbB = (fbB > 0xFF ? 0 : 0xFF - fbB);
                    
              // Composite the colors
                    
                    int da = (((dv >>> 24) * fbA)  + 0x7F) / 0xFF;
                    int dr = (((dv >>> 16 & 0xFF) * fbR) + 0x7F) / 0xFF;
                    int dg = (((dv >>> 8 & 0xFF) * fbG)+ 0x7F) / 0xFF;
                    int db = (((dv & 0xFF) * fbB) + 0x7F) / 0xFF;
                    
    // Set the color

                    dstRawStorage[dstix] = (da << 24) |
                    (dr << 16) | (dg << 8) | db;
                } // for x
            } // for y
        } // for each box
    }
}
