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
 * Component-alpha composer that adds one repeated source pixel, scaled by the mask, to the
 * destination, which is scaled by one minus the source alpha times the mask per channel,
 * saturating at 255.
 */
public class ComposeConjointOver implements IComposer {


    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }


    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)   {

        /* Destination data */
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner     = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer  = surfaceOwner.getBuffer();
        final int dstRawStorage[]           = (int[])surfaceBuffer.getRawStorage();
        final int dstStride                 = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer      = srcOwner.getBuffer();
        final int srcRawStorage[]           = (int[])srcBuffer.getRawStorage();
        // The source is a 1x1 repeat, so only its first pixel is read.
        final int sv                        = srcRawStorage[0];

        final int maskRawStorage[]          = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride                = maskImage.getWidth();

        // A null clip means the whole drawable.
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
                    //  dr = MIN (sc * m + dc * Fb, 1), with Fb taken per channel from the source
                    //  alpha and the mask

                    final int dv = dstRawStorage[dstix];
                    final int mv  = maskRawStorage[maskix];

                    final int fbDiv   = 255;
                    // fb is the source alpha times the mask channel over 255, and the next step
                    // turns it into 255 minus that.
                    int fbR           = ((sv >>> 24)*(mv & 0xff))/fbDiv;
                    int fbG           = ((sv >>> 24)*((mv >>> 8) & 0xff))/fbDiv;
                    int fbB           = ((sv >>> 24)*((mv >>> 16) & 0xff))/fbDiv;

                    fbR = fbR > 255 ? 0 : 255-fbR;
                    fbG = fbG > 255 ? 0 : 255-fbG;
                    fbB = fbB > 255 ? 0 : 255-fbB;

                    // The source term is scaled by the mask channel, its factor being 1. Example:
                    // sc=200, dc=100, mask 0 gives (0 + 25500 + 127)/255 = 100. The largest sum,
                    // 2*65025 + 127, fits an int.
                    int dr = ((mv & 0xff)*((sv >>> 16) & 0xff) + (dv & 0xff) * fbR + 127) / 255;
                    if (dr > 255) {
                        dr = 255;
                    }

                    int dg = (((mv >>> 8) & 0xff)*((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 255) {
                        dg = 255;
                    }

                    int db = (((mv >>> 16) & 0xff)*(sv & 0xff) + ((dv >>> 16) & 0xff) * fbB + 127) / 255;
                    if (db > 255) {
                        db = 255;
                    }

                    // Source red lands in the low byte, and the top byte is written as 0.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
