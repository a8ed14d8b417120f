package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_b8g8r8;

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
 * Component-alpha composer that scales the destination in place per channel by one minus the
 * source alpha times the mask. Only the alpha of the 1x1 source pixel is read.
 */
public class ComposeConjointOutReverse implements IComposer {


    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)   {

        /* Destination data */
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer  = surfaceOwner.getBuffer();
        final int dstRawStorage[]           = (int[])surfaceBuffer.getRawStorage();
        final int dstStride                 = surfaceBuffer.getStorageStride();

        // The mask must be backed by a DataBufferInt or this cast throws. Its stride is its width,
        // one int per pixel.
        final int maskRawStorage[]          = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride                = maskImage.getWidth();

        // The 1x1 source pixel supplies the alpha that scales each mask channel.
        final int srcA                      = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (final Box box : dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++)  {
                int dstix = (y * dstStride) + dx1;
                // The mask origin sits at (dstX, dstY), so clip boxes must lie inside the mask
                // placed there.
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1; x < dx2; x++)  {
                    //  dr = dc * Fb, with Fb taken per channel from the source alpha and the mask


                    final int dv = dstRawStorage[dstix];
                    final int mv  = maskRawStorage[maskix];

                    // With a divisor of 255, fb is the source alpha times the mask channel over 255
                    // (0..255). After the next step fb is 255 minus that, so mask 0 keeps the
                    // destination and mask 255 under an opaque source clears it.
                    final int fbDiv   = 255;
                    int fbR           = (srcA*(mv & 0xff))/fbDiv;
                    int fbG           = (srcA*((mv >>> 8) & 0xff))/fbDiv;
                    int fbB           = (srcA*((mv >>> 16) & 0xff))/fbDiv;

                    fbR = fbR > 255 ? 0 : 255-fbR;
                    fbG = fbG > 255 ? 0 : 255-fbG;
                    fbB = fbB > 255 ? 0 : 255-fbB;

                    // Example: dc=200, fb=128 gives (25600 + 127)/255 = 100.
                    final int dr = (((dv & 0xff) * fbR + 127) / 255);
                    final int dg = ((((dv >>> 8) & 0xff) * fbG) + 127) / 255;
                    final int db = ((((dv >>> 16) & 0xff) * fbB) + 127) / 255;

                    // Each pixel is read before it is overwritten, so writing into the same array
                    // is safe per pixel.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
