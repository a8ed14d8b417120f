/*
 * Blends one opaque source colour through a per-channel mask onto a packed ARGB surface. The
 * destination alpha weights the masked source, and 255 minus each mask channel weights the old
 * destination colour. compose reads the first source pixel, walks every clip box row by row and
 * rewrites each destination int in place. The mask is aligned so that its pixel (0,0) sits on
 * destination (dstX, dstY).
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeAtop implements IComposer {
    /**
     * Mask read as packed ints, with the red weight in the low byte and the blue weight in bits 16
     * to 23, the reverse of the surface packing; rows are taken as width ints apart.
     */
    private final BufferedImage maskImage;

    public ComposeAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        // Only the first source pixel is read, so every destination pixel gets the same colour;
        // its top byte is never used, so the source counts as opaque.
        int sv = srcRawStorage[0];

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        // A null clip is replaced by the drawable's full extents.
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
                // With dstX=10, dstY=5 and a box starting at (12,7), the first mask index is
                // 2*maskStride+2; a clip box outside the mask placed there reads past its bounds.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fa = dv >>> 24;
                    int fbA = 0;
                    // fbA is 0, so da below is (255*fa+127)/255, which is the old destination
                    // alpha.
                    int fbR = (255 - (mv&0xff));
                    int fbG = (255 - ((mv>>>8)&0xff));
                    int fbB = (255 - ((mv>>>16)&0xff));


                    int da = (255 * fa + (dv >>> 24) * fbA + 127) / 255;
                    if (da > 255) {da = 255;}
                    // The clamp keeps the value out of the next channel's bits when packing.
                    int dr = (((((sv >>> 16) & 0xff) * (mv & 0xff) + 127) / 255) * fa + ((dv >>> 16)  & 0xff) * fbR + 127) / 255;
                    if (dr > 255) {dr = 255;}
                    int dg = (((((sv >>> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * fa + ((dv >>> 8)  & 0xff) * fbG + 127) / 255;
                    if (dg > 255) {dg = 255;}
                    int db = ((((sv & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * fa + (dv & 0xff) * fbB + 127) / 255;
                    if (db > 255) {db = 255;}

                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
