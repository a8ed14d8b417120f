/*
 * Adds source alpha to destination alpha, bounded by the room left below 255, for each covered
 * pixel of an a8r8g8b8 destination, and writes the colour bytes back unchanged. compose folds
 * negative source offsets into the destination offset and cuts each clip box to the source extent
 * mapped into destination space. It then walks rows with source, destination and mask indexes that
 * advance together. The source is one alpha byte per pixel and the mask one int per pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none.camask_b8g8r8;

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

public class ComposeSaturate implements IComposer
{
    /**
     * Mask image; compose reads its int buffer with the image width as stride, relative to (dstX,
     * dstY).
     */
    private final BufferedImage maskImage;
    
    public ComposeSaturate(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }
    
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,                                                                          
                        int srcX, int srcY,
                        int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // An int-backed mask raster is required, or ClassCastException is thrown.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // With no clip, the destination drawable's extents are used.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());    
        }

        // Negative source offsets shift the destination and mask origin instead: srcX -5 with dstX
        // 3 becomes 0 and 8.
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
        
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
   
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clip boxes are cut to the source rectangle in destination space; an emptied box
            // skips the loops.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;
            
            for (int y = dy1; y < dy2; ++y)
            {
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);
                
                for (int x = dx1; x < dx2; ++x)
                {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Factor divisors: the source alpha for alpha, then the mask's low, middle and
                    // high bytes.
                    int faDivA = sv & 0xFF;
                    int faDivR = 0xFF & mv;
                    int faDivG = 0xFF & (mv >>> 8);
                    int faDivB = 0xFF & (mv >>> 16);

                    // Each factor is 255 * (255 - dest alpha) / divisor, with the MAX_VALUE
                    // sentinel for a zero divisor, and the clamps below cap it at 255. Dest alpha
                    // 100 under source 64 gives 617, cut to 255.
                    int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivA;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv >>> 24)) / faDivB;

                    if (faA > 255)
                        faA = 255;
                    if (faR > 255)
                        faR = 255;
                    if (faG > 255)
                        faG = 255;
                    if (faB > 255)
                        faB = 255;

                    // Where there is room, alpha becomes about source plus dest: source 64 on
                    // alpha 100 gives (16320 + 25500 + 127) / 255 = 164. At dest alpha 255, faA is
                    // 0 and alpha stays 255.
                    int da = (((sv & 0xFF) * faA + (255 * (dv >>> 24)) + 127) / 255);
                    if (da > 255)
                        da = 255;
                    // Colour bytes are copied from the destination as they are.
                    int dr = (dv >>> 16) & 0xFF;
                    int dg = (dv >>> 8) & 0xFF;
                    int db = dv & 0xFF;

                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);
                   
                    // The indexes step together, one pixel at a time.
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
