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
 * Disjoint In on an 8-bit alpha destination gives As * Fa only, As being the source alpha times the
 * mask alpha. The old destination alpha enters only through Fa, never as a term of its own.
 */
public class ComposeDisjointIn implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage)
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
        // getData returns a copy of the mask. The int cast and the width-as-stride rule both need
        // one int per pixel.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        // A null clip means the whole drawable.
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
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for(x = dx1; x < dx2; ++x)
                {
                    int dv = dstRawStorage[dstix] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // As = Sa * Ma, the source alpha through the mask
                    int as = ((sv >>> 24) * (mv >>> 24) + 127) / 0xff;
                    int faA;
                    int da;

                    // Fa = max(1 - (1 - Da) / As, 0)
                    faA = as == 0 ? Integer.MAX_VALUE : 0xff * (0xff - dv) / as;
                    // As 0 (the sentinel) or (1 - Da) > As gives Fa 0, which writes 0 to the byte.
                    faA = faA > 0xff ? 0 : 0xff - faA;
                    // The result is at most (255*255+127)/255 = 255, so no clamp is needed. Sa
                    // 255, Ma 255, Da 128 gives Fa 128 and (32640+127)/255 = 128.
                    da = (as * faA + 127) / 0xff;
                    
                    dstRawStorage[dstix] = (byte)da;
                    ++maskix;
                    ++dstix;
                }
            }
        }
    }
}
