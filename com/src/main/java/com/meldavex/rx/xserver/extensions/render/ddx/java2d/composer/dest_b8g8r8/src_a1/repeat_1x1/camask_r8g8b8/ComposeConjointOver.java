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
 * Multiplies each destination channel by 255 minus the source bit times the corresponding mask
 * channel. Mask 0 or a clear source bit leaves the channel as it is; mask 255 under a set bit
 * zeroes it.
 */
public class ComposeConjointOver implements IComposer
{
    private final BufferedImage maskImage;


    public ComposeConjointOver(BufferedImage maskImage)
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

        // With no clip given, the entire drawable is composed.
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
                // The mask's top-left corner lies at (dstX, dstY) on the surface. Clip boxes
                // outside that area index past the mask array.
                int maskix = ((y-dstY)*maskStride)+(dx1-dstX);

                for(int x=dx1; x<dx2; x++)
                {
                    int dv = dstRawStorage[dstix];

                    int mv = maskRawStorage[maskix];
                    int fbDiv = 255;
                    // fb equals the source bit times the mask byte, because 255*sv*m/255 = sv*m for
                    // m in 0..255.
                    int fbR = 255 * sv * ((mv >>> 16) & 0xff) / 255;
                    int fbG = 255 * sv * ((mv >>> 8) & 0xff) / 255;
                    int fbB = 255 * sv * (mv & 0xff) / 255;

                    // With mask 200, fb becomes 55. The >255 branch maps any larger value to 0 so
                    // the factor is never negative.
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // With d=100 and fb=55: (5500+127)/255 = 22. The +127 rounds to nearest.
                    int dr = (((dv) & 0xff) * fbR + 127) / 255;
                    int dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    int db = (((dv >>> 16) & 0xff) * fbB + 127) / 255;

                    // Keeps the B-high, R-low order and zeroes bits 24-31.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
