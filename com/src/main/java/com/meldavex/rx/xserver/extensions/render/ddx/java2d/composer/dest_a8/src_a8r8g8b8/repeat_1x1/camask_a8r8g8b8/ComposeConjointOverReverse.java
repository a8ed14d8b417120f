package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_a8r8g8b8;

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
 * Conjoint OverReverse on an 8-bit alpha destination gives As * Fa + Da. Fa comes from As and the
 * destination, and As is the single source pixel's alpha times the mask alpha.
 */
public class ComposeConjointOverReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int sv = srcRawStorage[0];
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();
            
            int x, y;
            for(y = dy1; y < dy2; ++y)
            {
                int dstix = y * dstStride + dx1;
                // Mask coordinates are relative to dstX, dstY, so every clip box must fall inside
                // the mask.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for(x = dx1; x < dx2; ++x)
                {
                    int dv = dstRawStorage[dstix] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // As = Sa * Ma, the source alpha through the mask
                    int as = ((sv >>> 24) * (mv >>> 24) + 127) / 0xff;
                    int faA;
                    int da;

                    // Fa = 1 - min(1, Da / As)
                    faA = as == 0 ? Integer.MAX_VALUE : 0xff * dv / as;
                    // As 0 yields the sentinel, and Da > As also pushes the ratio past 255. Both
                    // make Fa 0, leaving only Da.
                    faA = faA > 0xff ? 0 : 0xff - faA;
                    
                    // Sa 255, Ma 128, Da 64 gives 255*64/128 = 127, so Fa is 128 and the result is
                    // (128*128 + 255*64 + 127)/255 = 128.
                    da = (as * faA + 0xff * dv + 127) / 0xff;
                    
                    // The cast keeps only the low 8 bits, so the clamp must come first.
                    dstRawStorage[dstix] = (byte)(da > 0xff ? 0xff : da);
                    ++maskix;
                    ++dstix;
                }
            }
        }
    }
}
