/*
 * Sets the 8-bit alpha of each visited destination pixel to full coverage, 255, by adding a
 * constant 255 to a scaled term taken from the old alpha byte and then clamping. As in the other
 * composers here, compose moves negative source offsets onto the destination, intersects each clip
 * box with the unrepeated source rectangle placed at (dstX, dstY), and walks that rectangle row by
 * row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeConjointOver implements IComposer {
    private final BufferedImage maskImage;

    public ComposeConjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY){
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();

        final byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final int[] maskRawStorage = ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();
        // maskStride counts ints, which matches the int array indexing used below.
        final int maskStride = maskImage.getWidth();

        // If no clipping is specified, create a region covering the entire drawable
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // TODO:  assumes SAME end of src and dst and mask, whenever they overlap
        //  Neither source nor destination is repeating, so if either off screen there's no overlap
        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // srcX2 and srcY2 are the exclusive right and bottom edges of the source, taken as the
        // drawable width or height plus the picture's surface translation; width 40 with
        // translation.x = 5 gives srcX2 = 45.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box: dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            if(dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if(dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }

            // The right and bottom edges are clamped the same way: with srcX2 = 45 and toDestX =
            // 10, no destination column at 55 or beyond is touched.
            if(dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if(dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {
                int dstix = y * dstStride + dx1;
                int maskix = ((y-dstY) * maskStride) + (dx1-dstX);

                for (int x = dx1; x < dx2; ++x) {
                    final byte dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int fb;
                    int da;
                    {
                        int fbDiv = dv & 0xff;
                        // A zero destination alpha saturates the factor
                        fb = (fbDiv == 0) ? Integer.MAX_VALUE : (255 * 255) / fbDiv;
                        fb = (fb > 0xff) ? 0 : 0xff - fb;
                        // Because fb is 0, the scaled term is (0 + 127) / 255 = 0 and da is 255
                        // for every pixel; the clamp below keeps the value within byte range
                        // before the cast.
                        da = ((255) + ((dv & 0xff) * fb + (255 >> 1)) / 255);
                    }
                    if (da > 0xff) da = 0xff;
                    dstRawStorage[dstix] = (byte) da;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
