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
 * Conjoint OutReverse on an 8-bit alpha destination. Each byte becomes Da * Fb, with Fb taken from
 * the alpha of the single source pixel times the mask alpha.
 */
public class ComposeConjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
            int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];
        // getData returns a copy of the whole mask. The cast needs an int-packed raster with one
        // int per pixel, so the row stride equals the width.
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
                // The mask is anchored at dstX, dstY, so a clip box reaching outside the mask
                // indexes out of range.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for(x = dx1; x < dx2; ++x)
                {
                    // & 0xff reads the signed byte as 0..255.
                    int dv = dstRawStorage[dstix] & 0xff;
                    int mv = maskRawStorage[maskix];
                    int fbA;
                    int da;
                    
                    // Fb = 1 - min(1, Sa*Ma / Da)
                    fbA = dv == 0 ? Integer.MAX_VALUE : 0xff * (((sv >>> 24) * (mv >>> 24) + 127) / 0xff) / dv;
                    // Sa*Ma > Da, or the sentinel when Da is 0, makes Fb 0 without dividing by
                    // zero. The sentinel is replaced before any arithmetic.
                    fbA = fbA > 0xff ? 0 : 0xff - fbA;
                    // The +127 rounds to nearest. Sa 255, Ma 128, Da 200 gives 255*128/200 = 163,
                    // so Fb is 92 and the result is (200*92+127)/255 = 72. It never exceeds 255.
                    da = (dv * fbA + 127) / 0xff;
                    dstRawStorage[dstix] = (byte)da;
                    ++maskix;
                    ++dstix;
                }
            }
        }
    }
}
