/*
 * Darkens each destination pixel in the clip region that lies inside the source picture's area,
 * channel by channel, by 255 minus the source alpha times the matching mask channel. compose gets
 * the destination int buffer, the mask pixels and the source buffer, which holds one byte per
 * pixel. It uses a whole-drawable clip when none is given and moves negative source offsets into
 * the destination offset. Each clip box is clamped and then walked row by row. The mask image
 * given to the constructor is shared by every call and only read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8.repeat_none.camask_r8g8b8;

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

/**
 * Composer for an r8g8b8 destination that scales each destination channel by 255 minus the source
 * alpha times the matching mask channel.
 */
public class ComposeConjointOutReverse implements IComposer {
    /**
     * Mask with packed 0xRRGGBB channels, read one int per pixel; its rows are taken to be
     * getWidth() ints apart.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture,
                        Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        /* destination information */
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        /* Mask information */

        DataBufferInt maskBufferedImageStorage = (DataBufferInt) maskImage.getData().getDataBuffer();
        // BufferedImage.getData() returns a copy, so the mask is copied once on each call.
        int[] maskRawStorage = maskBufferedImageStorage.getData();
        int maskStride = maskImage.getWidth();



        /* Check everything. */
        if (null == dstClipOnSurface) {
            // With no clip given, the whole drawable extent of the destination is walked.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
            // A negative source offset shifts the destination start by the same amount the other
            // way; srcY -2 with dstY 5 becomes srcY 0 and dstY 7.
            dstX = dstX - srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        /* aligned src box */
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        /* Current drawing region coordinate */
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        int dr;
        int dg;
        int db;


        // The source is one byte per pixel.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
        // A source byte is found by undoing the toDestX/toDestY shift on the destination
        // coordinate; its rows are srcStride bytes apart.
        final int srcStride = srcBuffer.getStorageStride();
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            /* Clamp the current dst box to the source area moved into dst coordinates */
            if (dx1 < (srcX + toDestX) ) { dx1 = srcX + toDestX; }
            if (dy1 < (srcY + toDestY)) { dy1 = srcY + toDestY; }
            // The right and bottom edges use the source size plus its surface translation. A box
            // outside that area ends up empty and is skipped by the loops.
            if (dx2 > (srcX2 + toDestX)) { dx2 = srcX2 + toDestX; }
            if (dy2 > (srcY2 + toDestY)) { dy2 = srcY2 + toDestY; }

            int x,y;

            int dstix;
            int maskix;

            /*TODO: Performance aspect save for inner loop */

            for (y = dy1; y < dy2; y++) {
                dstix = (y * dstStride) + dx1;
                // The mask origin is at the adjusted (dstX, dstY), so the mask and destination
                // indices move in step.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    // Source alpha; it scales each mask channel below (x*y/255).
                    int sa = srcRawStorage[(y - toDestY) * srcStride + (x - toDestX)] & 0xff;
                    int mv = maskRawStorage[maskix];
                    // Each mask channel becomes round(sa * m / 255); sa 128 with red 200 gives
                    // (25600 + 127) / 255 = 100.
                    mv = (sa * (mv >>> 16 & 0xff) + 127) / 255 << 16 | (sa * (mv >>> 8 & 0xff) + 127) / 255 << 8 | (sa * (mv & 0xff) + 127) / 255;

                    int fdiv = 255;

                    // Multiplying by 255 and dividing by fdiv, also 255, gives back the scaled
                    // channel, so fbR, fbG and fbB stay in 0..255.
                    int fbR = (255 * ((mv >>> 16) & 0xff))/fdiv;
                    int fbG = (255 * ((mv >>> 8) & 0xff))/fdiv;
                    int fbB = (255 * (mv & 0xff))/fdiv;
                    // Each factor is 255 minus the scaled mask channel: red 100 gives 155, and a
                    // full 255 gives 0, which clears that channel.
                    fbR = (fbR > 255) ? 0 : 255 - fbR;
                    fbG = (fbG > 255) ? 0 : 255 - fbG;
                    fbB = (fbB > 255) ? 0 : 255 - fbB;

                    // Rounded product of channel and factor: destination red 200 with factor 155
                    // gives (31000 + 127) / 255 = 122. The packed result keeps only the three
                    // channels, so its top byte is zero.
                    dr = (((dv >>> 16) & 0xff) * fbR + 127)/255;
                    dg = (((dv >>> 8) & 0xff) * fbG + 127)/255;
                    db = ((dv & 0xff) * fbB + 127)/255;

                    /* Store the dst color */
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                } // for x
            } // for y
        } // for box
    }
}
