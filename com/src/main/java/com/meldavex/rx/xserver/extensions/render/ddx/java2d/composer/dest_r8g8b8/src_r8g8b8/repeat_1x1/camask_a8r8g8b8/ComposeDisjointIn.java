/*
 * Overwrites each destination pixel inside the clip with one solid source color, weighted channel
 * by channel by a mask. compose loads the destination and source int arrays and the mask's int
 * data, and uses the drawable's whole extents when no clip is given. It then walks each clip box
 * row by row, with a destination index and a mask index stepping together. The old destination
 * pixel is never read, so wherever a mask channel is 0, that channel becomes 0. The mask's top
 * byte is ignored, and the top byte written is always 0.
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

public class ComposeDisjointIn implements IComposer
{
    /**
     * The mask holds one int per pixel, and its width doubles as the row stride in that int array.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage)
    {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY,
            int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the first source pixel is read, and that value is reused for every destination
        // pixel.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
        {
            // Without a clip, the drawable's full extents are composited.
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
                // The mask is aligned so that its pixel (0,0) sits on destination (dstX, dstY).
                // Each clip box has to fall inside the mask at that offset, or the array access
                // fails or reads another row.
                int maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (int x=dx1; x < dx2; x++)
                {
                    int mv = maskRawStorage[maskix];

                    //
                    //   Porter / Duff Disjoint In
                    //
                    int faDivR = ((mv >>> 16) & 0xff);
                    int faDivG = ((mv >>> 8) & 0xff);
                    int faDivB = (mv & 0xff);

                    // A nonzero channel gives 0/faDiv = 0, while a zero channel would divide by
                    // zero, so it takes MAX_VALUE instead.
                    int faR = (faDivR == 0 ? Integer.MAX_VALUE : (0 / faDivR));
                    int faG = (faDivG == 0 ? Integer.MAX_VALUE : (0 / faDivG));
                    int faB = (faDivB == 0 ? Integer.MAX_VALUE : (0 / faDivB));

                    // After the flip, fa is 255 for any nonzero mask channel and 0 for a zero one.
                    // The source is also weighted by the mask channel below.
                    faR = (faR > 0xff ? 0 : 0xff - faR);
                    faG = (faG > 0xff ? 0 : 0xff - faG);
                    faB = (faB > 0xff ? 0 : 0xff - faB);

                    // Because fa is only 0 or 255, the result is 0 or the source channel weighted
                    // by the mask. For example, source 200 under mask 128 gives (25600+127)/255 =
                    // 100.
                    int dr = ((((sv >>> 16) & 0xff) * faDivR * faR / 255) + 0x7f) / 255;
                    int dg = ((((sv >>> 8) & 0xff) * faDivG * faG / 255) + 0x7f) / 255;
                    int db = (((sv & 0xff) * faDivB * faB / 255) + 0x7f) / 255;

                    // Each channel is at most (255*255+127)/255 = 255, so no channel spills into
                    // its neighbor when packed.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
