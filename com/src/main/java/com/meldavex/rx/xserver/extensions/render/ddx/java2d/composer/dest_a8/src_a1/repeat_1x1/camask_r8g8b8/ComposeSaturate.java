/*
 * Composites a constant 1-bit source into an 8-bit alpha destination with the Saturate formula,
 * writing one byte per pixel inside each box of the clip region. The source value is read once
 * from the top bit of the first source word. A mask image held from construction is indexed in
 * step with the destination. When no clip is given, the destination drawable's full extents are
 * used.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Compose pictures using the Saturate operator with dest {@link PICT_a8} and src {@link PICT_a1} using a constant solid source
 * 
 */
public class ComposeSaturate implements IComposer
{
    /**
     * Image supplied at construction; its int data buffer is read as the mask, and its width
     * serves as the mask row stride.
     */
    private final BufferedImage maskImage;
    public ComposeSaturate(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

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
        // The unsigned shift keeps only bit 31, which is the first source pixel, so sv is 0 or 1
        // and stays the same for every destination pixel.
        final int sv = srcRawStorage[0] >>> 31;
        
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)
            {
                int dstix = (y * dstStride + dx1);
                // Mask coordinates are destination coordinates minus (dstX, dstY), so mask pixel
                // (0,0) lines up with destination pixel (dstX, dstY).
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // This works out to 255 minus the destination alpha; the & 0xff undoes the
                    // sign extension of the stored byte.
                    int faA = (255 * (255 - (dv & 0xff))) / 255;
                    int da;
                    if ((faA) > (255))
                        faA = (255);
                    
                    // After the rounded division this is sv times faA plus the destination alpha.
                    // Dest 64 with sv 1 gives (255*191 + 255*64 + 127) / 255 = 255; with sv 0 it
                    // stays 64.
                    da = sv * (255) * (faA) + (255) * (dv & 0xff);
                    da = (da + (255 / 2)) / (255);
                    if ((da) > (255))
                        da = (255);
                    
                    dstRawStorage[dstix] = (byte) (da);
                    dstix++;
                    maskix++;
                    
                }
            }
        }
    }

}
