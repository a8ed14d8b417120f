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
 * using disjoint atop-reverse with no repeat. Each result channel is src * mask * Fa + dst * Fb,
 * with both factors scaled to 0..0xFF.
 */
public class ComposeDisjointAtopReverse implements IComposer
{
    private final BufferedImage maskImage;
    
    public ComposeDisjointAtopReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, 
            int srcX, int srcY, int dstX, int dstY)
    {
     // Get the drawables of source and destination

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        
        // Get the Surfaces for source and destination
        
        ISurfaceBuffer dsb = surfaceOwner.getBuffer();
        // The casts need int-backed surfaces: one packed pixel per int, rows dstStride ints apart.
        int[] dstRawStorage = (int[])dsb.getRawStorage();
        int dstStride = dsb.getStorageStride();
        
        ISurfaceBuffer ssb = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])ssb.getRawStorage();
        int srcStride = ssb.getStorageStride();
        
        // BufferedImage.getData() returns a copy of the raster, which is only read here. The mask
        // must be backed by a DataBufferInt, and its stride is its width, so mask rows must have
        // no padding.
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
            // A negative source origin moves the destination origin by the same amount. For
            // example, srcX = -3 and dstX = 10 become 0 and 13, so the three columns with no
            // source are never written.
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
        
        // Adding toDestX/toDestY maps a source coordinate to a destination coordinate. Subtracting
        // them maps back.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        
        
    // Iterate the box in the clip region
        
        for (Box box : dstClipOnSurface)
        {
            // Each box is cut to the rectangle the source covers on the destination. If that
            // leaves dx1 >= dx2 or dy1 >= dy2, the loops below skip the box.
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
    
                    // The mask is addressed relative to the adjusted dstX/dstY, not to the box or
                    // the source.
                    int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                    for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++)
                    {
                        int sv = srcRawStorage[srcix];
                        int dv = dstRawStorage[dstix];
                        
                        int mv = maskRawStorage[maskix];
                        
                  // Factor for the source Fa = min(1, (1 - dst alpha) / mask)
                        int faDivA = 0xFF;
                        // Each colour channel of the mask is its own divisor. Mask red is bits
                        // 16-23, green 8-15, blue 0-7.
                        int faDivR = (mv >>> 16) & 0xFF;
                        int faDivG = (mv >>> 8) & 0xFF;
                        int faDivB = mv & 0xFF;
                        
                        // The alpha divisor is fixed at 0xFF, so faA reduces to 0xFF minus the
                        // destination alpha.
                        int faA = (0xFF * (0xFF - (dv >>> 24))) / faDivA;
                        // A zero mask channel would divide by zero. The 0x7fffffff sentinel is
                        // clamped below to 0xFF, a full source factor. Example: dst alpha 128,
                        // mask 192 gives 255*127/192 = 168.
                        int faR = (faDivR == 0 ? 0x7fffffff : (0xFF * (0xFF - (dv >>> 24))) / faDivR);
                        int faG = (faDivG == 0 ? 0x7fffffff : (0xFF * (0xFF - (dv >>> 24))) / faDivG);
                        int faB = (faDivB == 0 ? 0x7fffffff : (0xFF * (0xFF - (dv >>> 24))) / faDivB);
                        
                        faA = (faA > 0xFF ? 0xFF : faA);
                        faR = (faR > 0xFF ? 0xFF : faR);
                        faG = (faG > 0xFF ? 0xFF : faG);
                        faB = (faB > 0xFF ? 0xFF : faB);
                        
                  // Factor for the destination Fb = max(0, 1 - (1 - mask) / dst alpha)
                        int fbDiv = dv >>> 24;
                        // 0 / fbDiv is always 0, so fbA becomes 0xFF whenever the destination
                        // alpha is non-zero.
                        int fbA = (fbDiv == 0 ? 0x7fffffff : (0) / fbDiv);
                        // A zero destination alpha gives the sentinel, which clamps to a factor of
                        // 0. Example: dst alpha 128, mask 192 gives 255*63/128 = 125, so Fb = 130.
                        // Mask 64 gives 380, which is over 0xFF, so Fb = 0.
                        int fbR = (fbDiv == 0 ? 0x7fffffff : (0xFF * (0xFF - ((mv >>> 16) & 0xFF))) / fbDiv);
                        int fbG = (fbDiv == 0 ? 0x7fffffff : (0xFF * (0xFF - ((mv >>> 8) & 0xFF))) / fbDiv);
                        int fbB = (fbDiv == 0 ? 0x7fffffff : (0xFF * (0xFF - (mv & 0xFF))) / fbDiv);
                        
                        fbA = (fbA > 0xFF ? 0 : 0xFF - fbA);
                        fbR = (fbR > 0xFF ? 0 : 0xFF - fbR);
                        fbG = (fbG > 0xFF ? 0 : 0xFF - fbG);
                        fbB = (fbB > 0xFF ? 0 : 0xFF - fbB);
                        
                  // Composite the colors
                        
                        int da = ((0xFF * faA) + ((dv >>> 24) * fbA) + 0x7F) / 0xFF;
                        da = (da > 0xFF ? 0xFF : da);
    
                        // Source red is the low byte, green bits 8-15 and blue bits 16-23, each
                        // scaled by its mask channel. The destination stores red in bits 16-23.
                        int dr = (((((sv & 0xFF) * faDivR + 0x7F) / 0xFF) * faR) + (((dv >>> 16) & 0xFF) * fbR) + 0x7F) / 0xFF;
                        dr = (dr > 0xFF ? 0xFF : dr);
    
                        int dg = (((((sv >>> 8 & 0xFF) * faDivG + 0x7F) / 0xFF) * faG) + (((dv >>> 8) & 0xFF) * fbG) + 0x7F) / 0xFF;
                        dg = (dg > 0xFF ? 0xFF : dg);
    
                        int db = (((((sv >>> 16 & 0xFF) * faDivB + 0x7F) / 0xFF) * faB) + ((dv & 0xFF) * fbB) + 0x7F) / 0xFF;
                        db = (db > 0xFF ? 0xFF : db);
                        
        // Set the color
    
                        dstRawStorage[dstix] = (da << 24) |
                        (dr << 16) | (dg << 8) | db;
                } // for x
            } // for y
        } // for each box
    }
}
