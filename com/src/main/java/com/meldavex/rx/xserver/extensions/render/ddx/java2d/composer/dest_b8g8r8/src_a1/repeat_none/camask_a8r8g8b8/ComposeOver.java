package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.IRegionFactory;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Iterator;

/**
 * Composites a b8g8r8 destination through a per-channel a8r8g8b8 mask. Only the source bits are
 * read, and the source size bounds the area.
 */
public class ComposeOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {

        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {


        //Get destination
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();

        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // Source rows are addressed in bits: the stride in ints times 32.
        int srcStride = srcBuffer.getStorageStride()<<5;

        //Get mask
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();

        // Mask rows are taken as one image width long, one int per pixel.
        int maskStride = maskImage.getWidth();

        //Limit work to destination window of interest (clip)
        if (dstClipOnSurface == null) {
            IRegionFactory factory = RegionFactory.getInstance();

            //Create region from the whole drawable
            dstClipOnSurface = factory.createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        //Negative offset for source? Move mask and destination instead
        if (srcX < 0) {
            // The shift leaves toDestX unchanged but skips destination columns that have no
            // source: srcX -3 with dstX 10 becomes 0 and 13.
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        //Surface boundaries for source
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        Iterator<Box> iterator = dstClipOnSurface.iterator();
        while (iterator.hasNext()) {
            Box box = iterator.next();

            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //Limit by source
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            // Box x2 and y2 are exclusive. A box outside the source leaves dx1 >= dx2 and writes
            // nothing.
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {


                int dstix = y * dstStride + dx1;
                // Mask pixel (0,0) lines up with destination (dstX, dstY).
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    //Get destination pixel and mask pixel (all channels)
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    // The source bit under this pixel, leftmost pixel first in each int, is 0 or 1.
                    int srcix = (y-toDestY)*srcStride + (x-toDestX);
                    int sv = (srcRawStorage[srcix>>5] >>> (31-(srcix&0x1F))) & 1;

                    //255 minus the source bit times the mask, per channel
                    int fbR = 255 - sv * ((mv >>> 16) & 0x000000FF);


                    int fbG = 255 - sv * ((mv >>> 8) & 0x000000FF);


                    int fbB = 255 - sv * ((mv) & 0x000000FF);

                    //Scale destination channels by that factor, rounded
                    int dr = (((dv) & 0x000000FF)  * fbR + 0x7F) / 255;
                    int dg = (((dv >>>  8) & 0x000000FF) * fbG + 0x7F) / 255;
                    int db = (((dv >>> 16) & 0x000000FF) * fbB + 0x7F) / 255;

                    //Store
                    dstRawStorage[dstix] =  ((db << 16) | (dg << 8) | (dr));
                }
            }

        }

    }
}
