/*
 * Scales each 8-bit destination alpha in place by a factor built from that alpha and the mask
 * pixel's alpha; source pixel values are never read. compose still uses the source picture's
 * origin, size and surface translation to limit which destination pixels change. It trims each
 * clip box to that placed extent and walks destination bytes and mask ints together along each
 * row. Mask indices are relative to the destination origin, and only each mask int's top byte is
 * used.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_none.camask_a8r8g8b8;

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
 * Fb = max(1 - (1-Am)/Ad, 0), where Am is the mask alpha
 * Fa = 0
 */
public class ComposeDisjointInReverse implements IComposer {
    /**
     * Mask read as packed ints through DataBufferInt, with the image width as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointInReverse(final BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(final Picture srcPicture,
                        final Picture dstPicture,
                        Region dstClipOnSurface,
                        int srcX,
                        int srcY,
                        int dstX,
                        int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip covers the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin moves to 0 and shifts the destination origin equally, so srcY
        // -2 with dstY 5 becomes 0 and 7.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Trims the box to the source's placed extent; an empty result makes the loops run
            // zero times.
            if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
            if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }
            
            for (int y = dy1; y < dy2; ++y)
            {
                int dstix = y * dstStride + dx1;
                // The mask index uses the shifted dstX, dstY, so mask pixel (0,0) lines up with
                // the destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x)
                {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    int fbDiv = (dv & 0xff);
                    // A destination alpha of 0 takes the MAX_VALUE sentinel, which avoids dividing
                    // by zero and yields factor 0, so the pixel stays 0; Ad 200 with Am 128 gives
                    // 255*127/200 = 161, so the factor is 255-161 = 94.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (mv >>> 24))) / fbDiv);
                    fbA = (fbA > 255) ? 0 : (255 - fbA);
                    // Same example: (200*94+127)/255 = 74; the result never exceeds Ad, so the
                    // byte cast keeps it intact.
                    int da = ((dv & 0xff) * fbA + 127) / 255;

                    dstRawStorage[dstix] = (byte)da;
                    ++dstix;
                    ++maskix;
                }
            }
        }

    }
}
