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
 * Component-alpha composer that sets every destination pixel inside the clip and the source bounds
 * to 0, whatever the mask or destination holds.
 */
public class ComposeConjointIn implements IComposer {

    /**
     * Contains our client-specified mask image for Component Alpha operations
     */
    private final BufferedImage maskImage;

    /**
     * Constructor
     *
     * <br><br>PRECONDITIONS:<br>
     * 'maskImage' must be V_ImageTypeInt__TYPE_INT_ARGB
     *
     * @param maskImage contains our client-specified mask image for Component Alpha operations
     */
    public ComposeConjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * @see IComposer#compose(com.meldavex.rx.xserver.extensions.render.structures.Picture,
     *                        com.meldavex.rx.xserver.extensions.render.structures.Picture,
     *                        com.meldavex.rx.xserver.dix.region.Region,
     *                        int, int, int, int)
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // A mask not backed by DataBufferInt fails this cast, hence the constructor precondition.
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // A negative source offset moves the destination by the same amount. srcX -3 and dstX 10
        // become 0 and 13, so destination columns 10 to 12 keep their value.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        //The left and top edges of the source picture
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        //The right and bottom edges of the source picture
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        //Offset from source space to destination space
        int toDestX = dstX - srcX;
        // srcX + toDestX always equals dstX, so the left and top trims stop at dstX and dstY.
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trim the left edge if necessary
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            // Trim the upper edge if necessary
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            // Trim the right edge if necessary
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            // Trim the lower edge if necessary
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            // A box wholly outside the source ends up empty after trimming, and nothing is
            // cleared.
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is still read at every pixel, so it must cover the trimmed area.
                // Otherwise ArrayIndexOutOfBoundsException stops the loop partway, leaving later
                // pixels unchanged.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    // Get the mask pixel value
                    int mv = maskRawStorage[maskix];
                    // Compute our result pixel value.
                    dstRawStorage[dstix] = 0;
                }
            }
        }

    }
}
