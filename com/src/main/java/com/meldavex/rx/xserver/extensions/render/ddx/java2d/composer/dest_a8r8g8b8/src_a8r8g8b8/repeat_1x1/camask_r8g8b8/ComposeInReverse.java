package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * InReverse -
 * Each destination colour channel is scaled by the source alpha times the matching mask channel:
 *      fb = Sa*Mc
 * The destination alpha is scaled by the source alpha (fb = Sa for alpha).
 */
public class ComposeInReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * Only the alpha of the single source pixel is read. The destination is scaled in place by it
     * and the mask.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The mask must be int-backed; its rows are taken as getWidth() ints long.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        int sa = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;


        // If no clipping of the dst is specified say all pixels are in the region
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2 ; y++)
            {
                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY), so the mask must cover
                // every clip box.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    int fbA, fbR, fbG, fbB;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Alpha never has a mask
                    fbA = sa;
                    fbR = (sa * ((mv >>> 16) & 0xFF) + 127) / 255;
                    fbG = (sa * ((mv >>>  8) & 0xFF) + 127) / 255;
                    fbB = (sa * ((mv >>>  0) & 0xFF) + 127) / 255;


                    int da = (((dv >>> 24) * fbA) + 0x7f ) / (255 );
                    // E.g. Sa=255, Dr=200, Mr=128: (25600+127)/255=100.
                    int dr = ((((dv >>> 16) & 0xff) * fbR) + 0x7f ) / (255 );
                    int dg = ((((dv >>>  8) & 0xff) * fbG) + 0x7f ) / (255 );
                    int db = ((((dv >>>  0) & 0xff) * fbB) + 0x7f ) / (255 );

                    dstRawStorage[dstix] = (da << 24 | dr << 16 | dg << 8 | db);

                    dstix++;
                    maskix ++;
                }
            }
        }
    }
}
