/*
 * Composites a constant 1-bit source into an 8-bit alpha destination with the Xor formula, one
 * byte per pixel over every box of the clip region. The source value is read once from bit 31 of
 * the first source word. Each pixel therefore either flips its alpha to 255 minus itself or keeps
 * it. A mask image given at construction is indexed in step with the destination, and a missing
 * clip means the destination drawable's whole extents.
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
 * Compose pictures using the Xor operator with dest {@link PICT_a8} and src {@link PICT_a1} using a constant solid source
 * 
 */
public class ComposeXor implements IComposer
{
    /**
     * Held from construction; its int data buffer is read as the mask, one int per pixel, with the
     * image width as the row stride.
     */
    private final BufferedImage maskImage;
    public ComposeXor(BufferedImage maskImage)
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
        // Only the top bit of the first source word survives the unsigned shift, so sv is 0 or 1
        // and is the same for every pixel.
        final int sv = srcRawStorage[0] >>> 31;
        
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        
        // Without a clip, the whole drawable extent is composed.
        if (dstClipOnSurface == null)
            dstClipOnSurface =  RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            for (int y = dy1; y < dy2; y++)
            {
                // Row start in the byte array: stride bytes per row, one byte per pixel.
                int dstix = (y * dstStride + dx1);
                int maskix = ((y - dstY) * maskStride + (dx1 - dstX));
                for (int x = dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    
                    // fb is 255 minus the source alpha, so the result is sv times (255 minus the
                    // destination alpha) plus the destination alpha times fb, rounded.
                    int fa = (255 - (dv & 0xff));
                    int fb = (255 - sv * 255);
                    int da;
                    
                    da = sv * (255) * fa + (dv & 0xff) * fb;
                    // This is a rounded division by 255. Dest 64 with sv 1 gives (255*191 + 127) /
                    // 255 = 191; with sv 0 it keeps 64.
                    da = (da + (255 / 2)) / (255);
                    if ((da) > (255))
                        da = (255);
                    
                    // The cast keeps the low 8 bits, so 191 is stored as a negative byte; reads
                    // mask it back with & 0xff.
                    dstRawStorage[dstix] = (byte) (da);
                    dstix++;
                    maskix++;
                }
            }
        }

    }
}
