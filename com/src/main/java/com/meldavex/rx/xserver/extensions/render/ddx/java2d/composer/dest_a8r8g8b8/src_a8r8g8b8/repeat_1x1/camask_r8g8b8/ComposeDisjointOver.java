/*
 * Composites one repeated source pixel over an ARGB destination with the component-alpha disjoint
 * Over rule: the result is the source weighted by the mask plus the destination scaled by Fb,
 * which depends on source alpha, mask channel and destination alpha. compose reads the source
 * pixel once, maps a null clip to the whole drawable, and walks each clip box row by row with the
 * destination and mask indexes moving together.
 */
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
public class ComposeDisjointOver implements IComposer
{
    /**
     * Mask whose origin sits at (dstX, dstY) on the destination surface; its width is the mask row
     * stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    /**
     * Source over destination: the source weighted by the mask, plus the destination scaled by the
     * disjoint Fb factor from the source alpha, the mask and destination alpha.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only the first source pixel is read, so srcX and srcY leave the result unchanged.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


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
                // Surface pixel (x, y) maps to mask pixel (x - dstX, y - dstY); clip boxes outside
                // the mask so placed would index past the array.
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
                    fbA = fbDiv == 0?Integer.MAX_VALUE:255 * (255 - (sv >>> 24)) / fbDiv;
                    // With Ab=0 the factor is 1.0 through the clamp below. E.g. Ab=200, Sa=255,
                    // Mg=100 gives 255*155/200=197.
                    fbR = fbDiv == 0?Integer.MAX_VALUE:(65025 - (sv >>> 24) * ((mv >>> 16) & 0xFF)) / fbDiv;
                    fbG = fbDiv == 0?Integer.MAX_VALUE:(65025 - (sv >>> 24) * ((mv >>>  8) & 0xFF)) / fbDiv;
                    fbB = fbDiv == 0?Integer.MAX_VALUE:(65025 - (sv >>> 24) * ((mv >>>  0) & 0xFF)) / fbDiv;

                    // Any quotient above 255 means Fb reached 1.0, and the MAX_VALUE from a zero
                    // Ab lands here too.
                    if (fbA > 255) fbA = 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // Fa is 1.0, so the source alpha enters at full weight as 255*Sa. E.g. Sa=255,
                    // Da=255: fbA=0 and da=(65025+127)/255=255.
                    int da = (255 * (sv >>> 24) + (dv >>> 24) * (fbA) + 0x7f )/ (255 );
                    if (da > 255) da = 255;
                    // Unlike the alpha, the source colour is weighted by the mask channel. The two
                    // terms can pass 255: Sr=255, Mr=255, Sa=128, Ab=255, Dr=255 gives
                    // fbR=32385/255=127 and dr=(65025+32385+127)/255=382, which the next line
                    // clamps.
                    int dr = (((mv >>> 16) & 0xff) * ((sv >>> 16) & 0xff) + ((dv >>> 16) & 0xff) * (fbR) + 0x7f )/ (255 );
                    if (dr > 255) dr = 255;
                    int dg = (((mv >>>  8) & 0xff) * ((sv >>>  8) & 0xff) + ((dv >>>  8) & 0xff) * (fbG) + 0x7f )/ (255 );
                    if (dg > 255) dg = 255;
                    int db = (((mv >>>  0) & 0xff) * ((sv >>>  0) & 0xff) + ((dv >>>  0) & 0xff) * (fbB) + 0x7f )/ (255 );
                    if (db > 255) db = 255;

                    // Each channel has been clamped to 0..255, so the shifted fields do not
                    // overlap.
                    dstRawStorage[dstix] = da << 24 | dr << 16 | dg << 8 | db;

                    dstix++;
                    maskix ++;
                }
            }
        }
    }
}
