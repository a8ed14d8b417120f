/*
 * Scales each destination pixel inside the clip in place, channel by channel, by a mask; no source
 * pixel is read. compose loads the destination int array and the mask's int data, and uses the
 * drawable's whole extents when no clip is given. It then walks every clip box row by row, with a
 * destination index and a mask index moving in step. The mask's top byte is ignored, and the top
 * byte written is always 0.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointInReverse implements IComposer
{
    /**
     * The mask is int-backed, one int per pixel, and rows are its width apart.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
            int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            // A null clip covers the destination drawable's full extents.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y=dy1; y < dy2; y++)
            {
                int dstix = (y * dstStride) + dx1;
                // Mask pixel (0,0) sits on destination (dstX, dstY), so each clip box must fall
                // inside the mask at that offset.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x=dx1; x < dx2; x++)
                {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //
                    //   Porter / Duff Disjoint InReverse
                    //

                    int fbR = (255 * (0xff - (((mv >>> 16) & 0xff)))) / 255;
                    int fbG = (255 * (0xff - (((mv >>> 8) & 0xff)))) / 255;
                    int fbB = (255 * (0xff - ((mv & 0xff)))) / 255;
                    // Because (255 * n) / 255 is exactly n, fb above is 255 minus the mask channel
                    // and never above 255, so the flip turns it back into the mask channel.
                    fbR = (fbR > 0xff ? 0 : 0xff - fbR);
                    fbG = (fbG > 0xff ? 0 : 0xff - fbG);
                    fbB = (fbB > 0xff ? 0 : 0xff - fbB);

                    // Each channel is the destination times the mask channel, rounded. Dest 255
                    // under mask 255 gives (65025+127)/255 = 255, and mask 0 gives 0.
                    int dr = ((((dv >>> 16) & 0xff) * fbR) + 0x7f) / 255;
                    int dg = ((((dv >>> 8) & 0xff) * fbG) + 0x7f) / 255;
                    int db = (((dv & 0xff) * fbB) + 0x7f) / 255;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
