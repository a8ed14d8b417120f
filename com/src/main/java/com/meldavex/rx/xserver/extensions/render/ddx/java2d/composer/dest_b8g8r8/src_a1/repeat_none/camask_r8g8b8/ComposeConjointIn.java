/*
 * Sets to zero every destination pixel that lies in both the clip and the source rectangle placed
 * at the destination offset. The clip defaults to the whole destination drawable, and a negative
 * source origin shifts the destination start before clamping. The source bits are not read; only
 * the source's size and surface translation bound the area.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_none.camask_r8g8b8;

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
 * Holds only the mask handed to its constructor, and nothing else persists between compose calls.
 */
public class ComposeConjointIn implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointIn(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        // Destination rows are indexed in ints, one per pixel.
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface==null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // srcX -5 with dstX 20 turns into srcX 0 and dstX 25, which narrows the cleared area from
        // the left.
        if (srcX<0) {
            dstX-=srcX;
            srcX=0;
        }

        if (srcY<0) {
            dstY-=srcY;
            srcY=0;
        }

        // The source's right and bottom bounds come from its drawable size plus its surface
        // translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

        final int toDestX = dstX-srcX;
        final int toDestY = dstY-srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // With the source mapped to columns 25 through 45, a clip box from 0 to 30 is cut to
            // 25 to 30.
            if (dx1 < srcX+toDestX) {
                dx1 = srcX+toDestX;
            }

            if (dy1 < srcY+toDestY) {
                dy1 = srcY+toDestY;
            }

            if (dx2 > srcX2+toDestX) {
                dx2 = srcX2+toDestX;
            }

            if (dy2 > srcY2+toDestY) {
                dy2 = srcY2+toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                int dstix = y*dstStride+dx1;
                int maskix = (y-dstY)*maskStride+(dx1-dstX);

                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int mv = maskRawStorage[maskix];

                    // Every channel and the top byte become zero, so the result does not depend on
                    // the destination's previous value.
                    dstRawStorage[dstix]=0;
                }
            }
        }
    }
}
