/*
 * Repacks each destination pixel in the clip region that lies inside the source picture's area
 * from its own red, green and blue, so the top byte of every touched int becomes zero. Source
 * pixels are not read; the source picture only sets the bounds through its size and surface
 * translation. compose uses a whole-drawable clip when none is given and moves negative source
 * offsets into the destination offset. It then walks each clamped box row by row, stepping the
 * destination and mask indices together. The mask image given to the constructor is shared by
 * every call and only read.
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

public class ComposeConjointOverReverse implements IComposer {
    /**
     * Mask with packed 0xRRGGBB ints; its rows are taken to be getWidth() ints apart.
     */
    private final BufferedImage maskImage;

    public ComposeConjointOverReverse(BufferedImage maskImage) {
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
        // getData() returns a copy of the image, so the mask is copied on each call.
        int[] maskRawStorage = maskBufferedImageStorage.getData();
        int maskStride = maskImage.getWidth();



        /* Check everything. */
        if (null == dstClipOnSurface) {
            // With no clip given, the destination's full drawable extent is walked.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
            // A negative source offset moves the destination start the other way; srcX -1 with
            // dstX 6 becomes srcX 0 and dstX 7.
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


        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            /* Clamp the current dst box to the source area moved into dst coordinates */
            if (dx1 < (srcX + toDestX) ) { dx1 = srcX + toDestX; }
            if (dy1 < (srcY + toDestY)) { dy1 = srcY + toDestY; }
            // The right and bottom limits are the source size plus its surface translation,
            // shifted into destination space. An empty result skips the box.
            if (dx2 > (srcX2 + toDestX)) { dx2 = srcX2 + toDestX; }
            if (dy2 > (srcY2 + toDestY)) { dy2 = srcY2 + toDestY; }


            int x,y;

            int dstix;
            int maskix;

            /*TODO: Performance aspect save for inner loop */

            for (y = dy1; y < dy2; y++) {
                dstix = (y * dstStride) + dx1;
                // Mask coordinates are counted from the adjusted (dstX, dstY), in step with the
                // destination index.
                maskix = ((y - dstY) * maskStride) + (dx1 - dstX);

                for (x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = (mv >>> 16) & 0xff;
                    int faDivG = (mv >>> 8) & 0xff;
                    int faDivB = mv & 0xff;
                    // For a channel c from 1 to 255, (255 * 255) / c is at least 255, and c of 0
                    // maps to Integer.MAX_VALUE; c 128 gives 508.
                    int faR = (faDivR == 0) ? Integer.MAX_VALUE : (255 * 255)/faDivR;
                    int faG = (faDivG == 0) ? Integer.MAX_VALUE : (255 * 255)/faDivG;
                    int faB = (faDivB == 0) ? Integer.MAX_VALUE : (255 * 255)/faDivB;
                    // A quotient of exactly 255, from channel 255, gives 255 - 255 = 0, and larger
                    // quotients also give 0, so faR, faG and faB come out 0 for every mask value.
                    faR = (faR > 255) ? 0 : 255 - faR;
                    faG = (faG > 255) ? 0 : 255 - faG;
                    faB = (faB > 255) ? 0 : 255 - faB;

                    /* The opaque destination stays as it is */
                    dr = (dv >>> 16) & 0xff;
                    dg = (dv >>> 8) & 0xff;
                    db = dv & 0xff;



                    /* Store the dst color */
                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    dstix++;
                    maskix++;
                } // for x
            } // for y
        } // for box
    }
}
