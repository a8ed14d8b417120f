/*
 * Rewrites an a8r8g8b8 destination in place, per pixel and per channel, using one source alpha
 * byte and an a8r8g8b8 component-alpha mask image. compose reads the source byte once, uses the
 * drawable's extents when no clip is given, and walks each clip box row by row, moving a
 * destination index and a mask index together. Each channel's factor comes from the source alpha
 * times that mask channel and from the destination alpha, and it only scales the existing
 * destination channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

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
 * pixman based (pixman-combine-component-alpha.c) composition operator.
 */
public class ComposeDisjointInReverse implements IComposer
{
    /**
     * The mask's pixel (0,0) lines up with destination (dstX, dstY), and its width serves as the
     * row stride. The image must be backed by a DataBufferInt, or the cast in compose fails.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                         int srcX, int srcY, int dstX, int dstY )
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Only the single source alpha byte is read.
        byte sv = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        int[] maskRawStorage = ( (DataBufferInt) maskImage.getData().getDataBuffer() ).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
        }

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for( int y=dy1; y<dy2; y++ )
            {
                int dstix = y * dstStride + dx1;
                // The mask row and column are the destination position minus (dstX, dstY). Clip
                // boxes must fall inside the mask at that offset, or the array access throws.
                int maskix = (y-dstY) * maskStride + (dx1-dstX);

                for( int x=dx1; x<dx2; x++ )
                {
                    int dv = dstRawStorage[ dstix ];
                    int mv = maskRawStorage[ maskix ];

                    // fb(a/r/g/b) derived from source alpha, maskRawStorage and dest alpha
                    int fbDiv = dv >>> 24;
                    // Example: mask channel 0 with dA 100 gives 255 * 255 / 100 = 650, which is
                    // above 255, so the factor becomes 0 and the channel is cleared. A zero dA
                    // also ends at 0.
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ( ( (255 - ((sv & 0xFF) * ((mv >>> 24)       ) + 127) / 255) * 255 ) / fbDiv);
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ( ( (255 - ((sv & 0xFF) * ((mv >>> 16) & 0xff) + 127) / 255) * 255 ) / fbDiv);
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : ( ( (255 - ((sv & 0xFF) * ((mv >>> 8 ) & 0xff) + 127) / 255) * 255 ) / fbDiv);
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : ( ( (255 - ((sv & 0xFF) * ((mv      ) & 0xff) + 127) / 255) * 255 ) / fbDiv);

                    // Ratios above 255 give 0, others 255 minus the ratio. For example, source 255
                    // and mask channel 128 with dA 255 give 127, then 128.
                    fbA = fbA > 0xff ? 0x00 : 0xff-fbA;
                    fbR = fbR > 0xff ? 0x00 : 0xff-fbR;
                    fbG = fbG > 0xff ? 0x00 : 0xff-fbG;
                    fbB = fbB > 0xff ? 0x00 : 0xff-fbB;

                    // set dest (a/r/g/b)
                    int da = ( ( (0xff & (dv >>> 24)       ) * fbA + 0x7f ) /  0xff);
                    int dr = ( ( (0xff & (dv >>> 16)) * fbR + 0x7f ) /  0xff);
                    int dg = ( ( (0xff & (dv >>>  8)) * fbG + 0x7f ) /  0xff);
                    int db = ( ( (0xff & (dv       )) * fbB + 0x7f ) /  0xff);

                    // The factors stay within 0..255 and each product is rounded back down by 255,
                    // so every channel fits in 8 bits and packs without masking.
                    dstRawStorage[ dstix ] = da << 24 | dr << 16 | dg << 8 | db;

                    dstix++;
                    maskix++;
                }
            }
        }

    }
}
