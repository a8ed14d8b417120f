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
 * TODO: Size check parameters for the ctor
 */
public class ComposeDisjointOutReverse implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointOutReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * Scales the destination in place by the disjoint OutReverse factors, taken from the mask and
     * the destination alpha. Only the alpha of the single source pixel is read.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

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
                // Mask pixel (0,0) sits at destination (dstX, dstY), so the mask must span every
                // clip box.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++)
                {
                    int fbA, fbR, fbG, fbB;
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    /* Rule, per channel:
                            if Ab == 0: Fb' = 1.0
                            else: Fb' = min(1.0, (1.0 - Sa*Ma) / Ab)
                     */
                    int fbDiv = (dv >>> 24);
                    // Alpha never has a mask
                    fbA = fbDiv == 0?Integer.MAX_VALUE:255 * (255 - sa) / fbDiv;
                    // With Ab=0 the factor becomes 1.0 through the clamp below. E.g. Ab=200,
                    // Sa=255, Mr=100 gives 255*155/200=197, about 0.77.
                    fbR = fbDiv == 0?Integer.MAX_VALUE:(65025 - sa * ((mv >>> 16) & 0xFF)) / fbDiv;
                    fbG = fbDiv == 0?Integer.MAX_VALUE:(65025 - sa * ((mv >>>  8) & 0xFF)) / fbDiv;
                    fbB = fbDiv == 0?Integer.MAX_VALUE:(65025 - sa * ((mv >>>  0) & 0xFF)) / fbDiv;

                    // Clamping keeps every factor in 0..255, so each product stays at or below
                    // 255*255 and each result fits in eight bits.
                    if (fbA > 255) fbA = 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    int da = (((dv >>> 24) * fbA) + 0x7f ) / (255 );
                    int dr = ((((dv >>> 16) & 0xff) * fbR) + 0x7f ) / (255 );
                    int dg = ((((dv >>>  8) & 0xff) * fbG) + 0x7f ) / (255 );
                    int db = ((((dv >>>  0) & 0xff) * fbB) + 0x7f ) / (255 );

                    // The alpha byte lands in the sign bit; reads use >>> so it stays unsigned.
                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

                    dstix++;
                    maskix ++;
                }
            }
        }
    }
}
