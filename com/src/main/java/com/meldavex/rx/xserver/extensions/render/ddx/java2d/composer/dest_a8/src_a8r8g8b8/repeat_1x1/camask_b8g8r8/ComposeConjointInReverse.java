/*
 * Rewrites each destination alpha byte inside the clip to about min(d, As), where d is the
 * destination alpha and As is the alpha of one ARGB int read from the source and used for every
 * pixel. compose fetches the destination bytes, the stride and the mask ints once. It then walks
 * each clip box row by row, moving destination and mask indices together. A null clip is replaced
 * by a region over the drawable's full extents.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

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
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // Only element 0 is read, so one source value feeds every pixel. sv >>> 24 takes its top
        // byte unsigned as As.
        int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y=dy1; y < dy2; y++)
            {
                int dstix = y*dstStride+dx1;
                // The mask index subtracts dstX and dstY, so mask (0,0) sits at destination (dstX,
                // dstY). A box outside that area indexes past the array and throws.
                int maskix = (y-dstY)*maskStride+(dx1-dstX);
                for (int x=dx1; x < dx2; x++)
                {
                    // A byte above 127 reads back negative, so each use masks dv with 0xFF.
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbA;
                    int fbDiv = dv & 0xFF;
                    // With d 0 the sentinel is clamped to 0xFF below, and da comes to 127 / 255 =
                    // 0.
                    if (fbDiv == 0) {
                        fbA = 0x7FFFFFFF; // TODO CHECK correct?
                    } else {
                        // Worked: As 100 and d 200 give 127, and da = (200 * 127 + 127) / 255 =
                        // 100, the source alpha.
                        fbA = (0xFF * (sv >>> 24)) / fbDiv;
                    }
                    // 255 * As / fbDiv is at least 255 wherever As is at least fbDiv, so fbA then
                    // leaves this clamp as 0xFF.
                    if (fbA > 0xFF) {
                        fbA = 0xFF;
                    }

                    // The + 0x7F rounds; with fbA 0xFF, d * 255 + 127 over 255 gives d back, e.g. 200.
                    int da = (((dv & 0xFF) * fbA) + 0x7F) / 0xFF;

                    dstRawStorage[dstix] = (byte)da;

                    dstix++;
                    maskix++;
                }
            }
        }

    }

}
