/*
 * Scales an int-per-pixel surface in place, channel by channel, using a mask placed at (dstX,
 * dstY). compose reads the source alpha once and falls back to the drawable extents when no clip
 * is given. It then walks each clip box row by row with matched surface and mask indexes. Each
 * channel becomes d*fb/255 rounded, with fb the truncated sa*m/255, so a zero source alpha or mask
 * byte clears that channel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Scales each destination channel by the matching byte of a per-channel r8g8b8 mask times the
 * source alpha. Only the alpha of the 1x1 source is read.
 */
public class ComposeDisjointInReverse implements IComposer
{
    /**
     * The image must be int-backed for the DataBufferInt cast in compose. Only its low three bytes
     * per pixel are read.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture,
                        Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY)
    {


        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();


        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // maskStride is the image width, so mask rows are indexed as width ints apart.
        int maskStride = maskImage.getWidth();
        // The alpha of the single source pixel scales every mask byte.
        int srcA = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

        if (dstClipOnSurface == null)
        {
            // A null clip covers the whole drawable extents.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }


        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();


            for (int y = dy1; y < dy2; y++)
            {
                final int startDstix = y * dstStride + dx1;
                // The mask origin sits at (dstX, dstY). For example, dstX=10, dstY=5, a box at
                // (12, 7) and maskStride 100 give 2*100+2 = 202.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1, dstix = startDstix; x < dx2; x++, dstix++, maskix++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = 0xFF;
                    // sa*m/0xFF truncates before the subtraction, and the outer 0xFF and fbDiv
                    // cancel. For example, sa=255, m=128 gives 128, so fbR is 127 here.
                    int fbR = 0xFF * (0xff - srcA * ((mv >>> 16) & 0xFF) / 0xFF) / fbDiv;
                    int fbG = 0xFF * (0xff - srcA * ((mv >>> 8) & 0xFF) / 0xFF) / fbDiv;
                    int fbB = 0xFF * (0xff - srcA * ((mv) & 0xFF) / 0xFF) / fbDiv;

                    // fb ends equal to sa*m/0xFF, since fbR is 0xFF - sa*m/0xFF and never exceeds
                    // 0xFF.
                    fbR = fbR > 0xFF ? 0 : 0xFF - fbR;
                    fbG = fbG > 0xFF ? 0 : 0xFF - fbG;
                    fbB = fbB > 0xFF ? 0 : 0xFF - fbB;

                    // This is a rounded divide by 0xFF, e.g. an opaque source, d=200, m=128 gives
                    // (25600+127)/255 = 100.
                    int dr =  (((dv >>> 16) & 0xFF) * fbR + 0x7F) / 0xFF;
                    int dg =  (((dv >>> 8) & 0xFF) * fbG + 0x7F) / 0xFF;
                    int db =  (((dv) & 0xFF) * fbB + 0x7F) / 0xFF;

                    // With d and fb both at most 255, each channel is at most (65025+127)/255 =
                    // 255, so packing needs no clamp. The top byte is written as 0.
                    int viewColor = (dr << 16) | (dg << 8) | (db);
                    dstRawStorage[dstix] = viewColor;
                }
            }
        }


    }
}
