/*
 * Scales each destination pixel channel by channel by a mask image and writes the result back in
 * place, without reading any source pixels. The source picture only supplies the area: its size
 * and surface translation, together with the origins, bound each clip box. Boxes come from the
 * given clip region, or from the destination drawable's extents when it is null. Each row is then
 * walked with paired destination and mask indices.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeDisjointInReverse implements IComposer {

    /**
     * This is an int-packed mask whose pixel 0,0 lines up with the destination point dstX, dstY.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();
        // One copy of the mask raster is made per call, and the image must be int-backed for the
        // cast to succeed.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // clip the coordinates of the source drawing region.
        if (srcX < 0) {
            // Moving a negative source origin to zero shifts the destination origin by the same
            // amount, so srcY -2 with dstY 5 becomes 0 and 7.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source bounds only limit the area here, since nothing from the source buffer is
        // read.
        final int srcX2 = srcPicture.getDrawable().getWidth () + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1(); // left
            int dy1 = box.getY1(); // top
            int dx2 = box.getX2(); // right
            int dy2 = box.getY2(); // bottom

            // Cuts the box to where the source would land on the destination. An empty result
            // skips the box.
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix =  (y           )*dstStride + (dx1           );
                int maskix = (y-dstY       )*maskStride + (dx1-dstX       );

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Per-channel destination factor from the component-alpha mask.
                    int fbDiv = 255;
                    // 255 * (255 - m) / 255 is exactly 255 - m, and the step below turns it back
                    // into m. Each factor therefore equals its mask channel, so mask 128 gives
                    // factor 128.
                    int fbR = (255 * (255 - (mv&0xFF))      ) / fbDiv;
                    int fbG = (255 * (255 - ((mv>>>8)&0xFF))) / fbDiv ;
                    int fbB = (255 * (255 - ((mv>>>16)&0xFF))) / fbDiv;
                    fbR = fbR > 255 ? 0 : 255 - fbR;
                    fbG = fbG > 255 ? 0 : 255 - fbG;
                    fbB = fbB > 255 ? 0 : 255 - fbB;
                    // Red is read from bits 16 to 23 of the destination. With d = 200 and factor
                    // 128, (25600 + 127) / 255 = 100, and a mask channel of 0 zeroes that channel.
                    int dr = (((dv>>>16)&0xFF) * fbR + 127) / 255;
                    int dg = (((dv>>>8)&0xFF)  * fbG + 127) / 255;
                    int db = ((dv&0xFF)        * fbB + 127) / 255;
                    // The top byte of the stored pixel ends as zero.
                    dstRawStorage[dstix] = (dr<<16) | (dg<<8) | db;
                }
            }

        }
    }
}
