package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_a8r8g8b8;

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
 * Scales each channel of a destination pixel (blue in bits 16-23, green in 8-15, red in 0-7) by 255
 * minus the source bit times the matching mask channel.
 */
public class ComposeDisjointOver
    implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeDisjointOver(BufferedImage maskImage)
    {

        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX,  int srcY,  int dstX,  int dstY)
    {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
        final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;

        //get mask values
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        // The image width is used as the row stride, so the mask must be int-packed with no row
        // padding; any other buffer type fails the cast above.
        int maskStride = maskImage.getWidth();

        //fixup clip
        if (dstClipOnSurface == null) {
            // A null clip means the whole drawable.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //process clip
        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //process spans
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask origin sits at (dstX, dstY); every clip box must lie inside the mask or
                // this index runs out of bounds.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {

                    //get alpha,red,green,blue
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //compute implied values
                    int fbDiv = 0xFF;
                    // Multiplying and dividing by 255 leaves 255 minus the source bit times the
                    // mask channel, so each factor stays in 0..255.
                    int fbR =  fbDiv * (fbDiv-sv*(mv >>> 16 & 0xFF)) / fbDiv;
                    int fbG =  fbDiv * (fbDiv-sv*(mv >>>  8 & 0xFF)) / fbDiv;
                    int fbB =  fbDiv * (fbDiv-sv*(mv >>>  0 & 0xFF)) / fbDiv;
                    if (fbR > 0xFF) fbR = 0xFF;
                    if (fbG > 0xFF) fbG = 0xFF;
                    if (fbB > 0xFF) fbB = 0xFF;

                    //compute color values
                    int dr   = ((dv >>>  0 & 0xFF) * fbR + 127) / 255;
                    int dg   = ((dv >>>  8 & 0xFF) * fbG + 127) / 255;
                    int db   = ((dv >>> 16 & 0xFF) * fbB + 127) / 255;

                    //composite and write output color
                    int cv = (db << 16) | (dg << 8) | (dr);
                    dstRawStorage[dstix] = cv;
                }
            }
        }
    }
}
