package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_r8g8b8;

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
 * Scales each destination channel by the source bit times the matching mask channel, per component.
 * Red sits in bits 0-7 and blue in bits 16-23. The written pixel has its top byte zeroed.
 */
public class ComposeConjointInReverse implements IComposer
{
    private final BufferedImage maskImage;


    public ComposeConjointInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
        final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole drawable, built from its extents.
        if(dstClipOnSurface==null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for(Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for(int y=dy1; y<dy2; y++)
            {
                int dstix = (y*dstStride)+dx1;
                // The mask origin sits at (dstX, dstY), so mask rows and columns are offset from
                // the surface's.
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1; x<dx2; x++)
                {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    int fbDiv = 255;
                    // 255*sv*m/255 is exactly sv*m for m in 0..255, so each fb equals the source
                    // bit times its mask channel and stays within 0..255.
                    int fbR = 255 * sv * ((mv >>> 16) & 0xff) / 255;
                    int fbG = 255 * sv * ((mv >>> 8) & 0xff) / 255;
                    int fbB = 255 * sv * (mv & 0xff) / 255;

                    if(fbR>255) fbR=255;
                    if(fbG>255) fbG=255;
                    if(fbB>255) fbB=255;

                    // This is a rounded product over 255. With d=200 and fb=128: (25600+127)/255 =
                    // 100.
                    int dr = (((dv) & 0xff) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = (((dv >>> 16) & 0xff) * fbB + 127) / 255;

                    // Repacks with blue high and red low, matching the unpacking above. Bits 24-31
                    // become zero.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
