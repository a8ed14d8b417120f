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
 * Disjoint Atop on an 8-bit alpha destination gives As * Fa + Da * Fb. Fa and Fb come from As, the
 * source alpha times the mask alpha, and the destination.
 */
public class ComposeDisjointAtop implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage)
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
                // The mask is anchored at dstX, dstY, so a clip box outside it indexes out of
                // range.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for(x = dx1; x < dx2; ++x)
                {
                    int dv = dstRawStorage[dstix] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // As = Sa * Ma, the source alpha through the mask
                    int as = ((sv >>> 24) * (mv >>> 24) + 127) / 0xff;
                    int faA;
                    int fbA;
                    int da;
                    
                    // Fa = max(1 - (1 - Da) / As, 0)
                    faA = as == 0 ? Integer.MAX_VALUE : 0xff * (0xff - dv) / as;
                    // As 0 (the sentinel) or (1 - Da) > As gives Fa 0. Otherwise Fa is 255 minus
                    // the ratio.
                    faA = faA > 0xff ? 0 : 0xff - faA;
                    // Fb = min(1, (1 - As) / Da)
                    fbA = dv == 0 ? Integer.MAX_VALUE : 0xff * (0xff - as) / dv;
                    // Unlike Fa, Fb is capped rather than zeroed, so Da 0 (the sentinel) or (1 -
                    // As) > Da gives Fb 1.
                    fbA = fbA > 0xff ? 0xff : fbA;
                    
                    // Sa 255, Ma 200, Da 100 gives Fa = 255 - 197 = 58 and Fb = 255*55/100 = 140,
                    // so the result is (11600 + 14000 + 127)/255 = 100.
                    da = (as * faA + dv * fbA + 127) / 0xff;
                    // The clamp guards the byte cast. Sa 255, Ma 128, Da 200 gives Fa 146 and Fb
                    // 161, so the sum is (18688 + 32200 + 127)/255 = 200.
                    dstRawStorage[dstix] = (byte)(da > 0xff ? 0xff : da);
                    ++maskix;
                    ++dstix;
                }
            }
        }
    }
}
