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
 * Conjoint Over on an 8-bit alpha destination gives As + Da * Fb. As is the alpha of the single
 * source pixel times the mask alpha, and Fb comes from As and the destination.
 */
public class ComposeConjointOver implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage)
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
        // Only element 0 is read, and that one pixel serves every destination pixel.
        int sv = srcRawStorage[0];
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
                    // & 0xff reads the signed byte as 0..255.
                    int dv = dstRawStorage[dstix] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // As = Sa * Ma, the source alpha through the mask
                    int as = ((sv >>> 24) * (mv >>> 24) + 127) / 0xff;
                    int fbA;
                    int da;
                    
                    // Fb = 1 - min(1, As / Da)
                    fbA = dv == 0 ? Integer.MAX_VALUE : 0xff * as / dv;
                    // The Da == 0 sentinel and any Ma > Da both give Fb 0. The sentinel is never
                    // used in arithmetic.
                    fbA = fbA > 0xff ? 0 : 0xff - fbA;

                    // The clamp below keeps a rounded sum within the byte. Sa 100, Ma 128 (As 50),
                    // Da 200 gives Fb 192 and (12750+38400+127)/255 = 201.
                    da = (0xff * as + dv * fbA + 127) / 0xff;
                    dstRawStorage[dstix] = (byte)(da > 0xff ? 0xff : da);
                    ++maskix;
                    ++dstix;
                }
            }
        }
    }
}
