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
 * Conjoint Xor on an 8-bit alpha destination gives As * Fa + Da * Fb. As is the source alpha times
 * the mask alpha; both factors come from As and the destination.
 */
public class ComposeConjointXor implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage)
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
        // Only the first source pixel is read, and it is reused for every destination pixel.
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
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for(x = dx1; x < dx2; ++x)
                {
                    // & 0xff reads the signed byte as 0..255.
                    int dv = dstRawStorage[dstix] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // As = Sa * Ma, the source alpha through the mask
                    int as = ((sv >>> 24) * (mv >>> 24) + 127) / 0xff;
                    int faA;
                    int fbA;
                    int da;
                    
                    // Fa = 1 - min(1, Da / As)
                    faA = as == 0 ? Integer.MAX_VALUE : 0xff * dv / as;
                    // As 0 (the sentinel) or Da >= As gives Fa 0.
                    faA = faA > 0xff ? 0 : 0xff - faA;
                    // Fb = 1 - min(1, As / Da)
                    fbA = dv == 0 ? Integer.MAX_VALUE : 0xff * as / dv;
                    // Da 0 (the sentinel) or As >= Da gives Fb 0, so at most one of Fa and Fb is
                    // nonzero.
                    fbA = fbA > 0xff ? 0 : 0xff - fbA;
                    
                    // Sa 255, Ma 200, Da 100 gives 255*100/200 = 127, so Fa is 128, Fb is 0, and
                    // the result is (200*128+127)/255 = 100.
                    da = (as * faA + dv * fbA + 127) / 0xff;
                    // The cast keeps only the low 8 bits, so the clamp must come first.
                    dstRawStorage[dstix] = (byte)(da > 0xff ? 0xff : da);
                    ++maskix;
                    ++dstix;
                }
            }
        }
    }
}
