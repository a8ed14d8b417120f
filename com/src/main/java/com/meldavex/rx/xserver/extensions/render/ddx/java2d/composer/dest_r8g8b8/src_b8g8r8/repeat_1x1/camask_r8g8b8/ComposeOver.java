package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_1x1.camask_r8g8b8;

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
 * Adds the repeated source pixel, weighted by the mask, to the destination, which is scaled by the
 * inverted mask.
 */
public class ComposeOver implements IComposer{
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
                        int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        //Get surface specifics
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        //Get pattern from src
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Only element 0 is read because the source is a single repeated pixel. srcX and srcY are
        // unused.
        int sv = srcRawStorage[0];

        //Get alpha image internals
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        // The stride is the image width, so the mask raster must have no row padding.
        int maskStride = maskImage.getWidth();

        //Src and dst only share clip
        //Clip is in absolute surface coordinates
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask origin is at (dstX, dstY), so clip boxes must stay inside the mask.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //Calc destination factors from inverted mask
                    int fbR = 255 - ((mv >>> 16) & 0xff);
                    int fbG = 255 - ((mv >>> 8) & 0xff);
                    int fbB = 255 - ((mv) & 0xff);

                    //calc R
                    int dr = (((mv >>> 16) & 0xff) * (sv & 0xff) + ((dv >>> 16) & 0xff) * fbR + 127) / 255;
                    // The source factor is the mask byte, giving (source * mask + dest * (255 -
                    // mask)) / 255. With mask 0 the result is the destination channel, and with
                    // mask 255 it is the source channel. The source is b8g8r8, so its low byte
                    // feeds red.
                    if (dr > 0xff) dr = 0xff;

                    //calc g
                    int dg = (((mv >>> 8) & 0xff) * ((sv >>> 8) & 0xff) + ((dv >>> 8) & 0xff) * fbG + 127) / 255;
                    if (dg > 0xff) dg = 0xff;

                    //calc B
                    int db = (((mv) & 0xff) * ((sv >>> 16) & 0xff) + ((dv) & 0xff) * fbB + 127) / 255;
                    if (db > 0xff) db = 0xff;

                    // Every channel has been clamped to 255, so the shifts cannot overlap. The top
                    // byte is written as 0.
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | (db);

                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
