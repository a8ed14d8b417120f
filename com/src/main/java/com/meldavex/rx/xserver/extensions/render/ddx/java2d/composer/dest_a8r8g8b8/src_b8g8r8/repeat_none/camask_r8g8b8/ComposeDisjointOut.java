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
 * Composes a b8g8r8 source onto an a8r8g8b8 destination through an r8g8b8 component-alpha mask,
 * using disjoint out with no repeat. Destination colour is not read; only its alpha feeds Fa.
 */
public class ComposeDisjointOut implements IComposer
{
    private final BufferedImage maskImage;
    
    public ComposeDisjointOut(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
                        int dstY)
    {
     // Get the drawables of source and destination

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        // Get the Surfaces for source and destination
        
        ISurfaceBuffer dsb = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])dsb.getRawStorage();
        int dstStride = dsb.getStorageStride();
        
        ISurfaceBuffer ssb = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])ssb.getRawStorage();
        int srcStride = ssb.getStorageStride();
        
        // getData() copies the mask raster, which must be DataBufferInt-backed with rows exactly
        // its width apart.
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
            // For example, srcX = -4 and dstX = 0 become 0 and 4, and destination columns 0-3 stay
            // untouched.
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
        
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        
    // Iterate the box in the clip region
        
        for (Box box : dstClipOnSurface)
        {
            // The box is cut to where the source lands on the destination; an empty box runs no
            // iterations.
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
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;

                // Mask coordinates are taken relative to the adjusted dstX/dstY.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++)
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    
                    int mv = maskRawStorage[maskix];
                    
              // Factor for the source Fa = min(1, (1 - dst alpha) / mask)
                    int faDivA = 0xFF;
                    int faDivR = (mv >>> 16) & 0xFF;
                    int faDivG = (mv >>> 8) & 0xFF;
                    int faDivB = mv & 0xFF;
                    
                    int faA = (0xFF * (0xFF - (dv >>> 24))) / faDivA;
                    // A zero mask channel gives the sentinel, which clamps to 0xFF, a full source
                    // factor. Example: dst alpha 128, mask 192 gives 255*127/192 = 168.
                    int faR = (faDivR == 0 ? 0x7fffffff : (0xFF * (0xFF - (dv >>> 24))) / faDivR);
                    int faG = (faDivG == 0 ? 0x7fffffff : (0xFF * (0xFF - (dv >>> 24))) / faDivG);
                    int faB = (faDivB == 0 ? 0x7fffffff : (0xFF * (0xFF - (dv >>> 24))) / faDivB);
                    
                    // Capping at 0xFF keeps each factor a valid 0..1 scale.
                    faA = (faA > 0xFF ? 0xFF : faA);
                    faR = (faR > 0xFF ? 0xFF : faR);
                    faG = (faG > 0xFF ? 0xFF : faG);
                    faB = (faB > 0xFF ? 0xFF : faB);

              // Composite the colors
                    
                    int da = faA;
                    // Source red is the low byte, green bits 8-15 and blue bits 16-23. Each channel
                    // is scaled by its mask channel, then by Fa.
                    int dr = ((((((sv & 0xFF) * faDivR) + 0x7F) / 0xFF) * faR) + 0x7F) / 0xFF;
                    int dg = ((((((sv >>> 8 & 0xFF) * faDivG) + 0x7F) / 0xFF) * faG) + 0x7F) / 0xFF;
                    int db = ((((((sv >>> 16 & 0xFF) * faDivB) + 0x7F) / 0xFF) * faB) + 0x7F) / 0xFF;
                    
    // Set the color

                    dstRawStorage[dstix] = (da << 24) |
                    (dr << 16) | (dg << 8) | db;
                } // for x
            } // for y
        } // for each box
    }
}
