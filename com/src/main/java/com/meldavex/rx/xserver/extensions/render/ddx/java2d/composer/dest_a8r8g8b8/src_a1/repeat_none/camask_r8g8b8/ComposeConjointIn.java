/*
 * Composites a one-bit-per-pixel source onto a packed 32-bit ARGB destination. The written pixel
 * depends only on the source bit and the destination alpha: the alpha is kept where the bit is set
 * and cleared where it is not, and red, green and blue are set to 0. compose resolves the raw
 * arrays, defaults a null clip to the drawable extents, shifts negative source offsets, and walks
 * each clip box trimmed to the source extent.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_r8g8b8;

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

public class ComposeConjointIn implements IComposer {

    private final BufferedImage maskImage;

    public ComposeConjointIn(BufferedImage maskImage) {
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
        // Shifting by 5 gives a stride in bits, so srcix addresses one-bit pixels.
        int srcStride = srcBuffer.getStorageStride() << 5;


        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();


        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset moves the destination start right or down by the same amount,
        // e.g. srcX = -4, dstX = 0 becomes srcX = 0, dstX = 4.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }


        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);


        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;


        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;


        for (Box box : dstClipOnSurface) {

            int dx1 = box.getX1();
            int dy1 = box.getY1();

            int dx2 = box.getX2();
            int dy2 = box.getY2();


            // The clamps intersect the box with the source extent mapped into the destination; an
            // empty intersection leaves the row or column loop with nothing to do.
            if (dx1 < (srcX + toDestX)) {
                dx1 = srcX + toDestX;
            }

            if (dy1 < (srcY + toDestY)) {
                dy1 = srcY + toDestY;
            }

            if (dx2 > (srcX2 + toDestX)) {
                dx2 = srcX2 + toDestX;
            }

            if (dy2 > (srcY2 + toDestY)) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; ++y) {

                // srcix is a bit index into the source and dstix an int index into the
                // destination.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; ++x) {

                    // source is 1 bit per pixel, 32 pixels per int, most significant bit first
                    int s = srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f)) & 0x1;
                    int d = dstRawStorage[dstix];
                    int ma = maskRawStorage[maskix];

                    int faDivA = (255);
                    // This equals the destination alpha, e.g. 200 stays 200.
                    int faA = 255 * ((d >>> 24)) / 255;

                    if (faA > 255)
                        faA = 255;

                    // For s = 1, (255*a + 127)/255 is exactly a, for example (255*200 + 127)/255 =
                    // 200. For s = 0 it is 127/255, which is 0.
                    int da = (s * 255 * faA + 127) / 255;

                    // Only alpha is stored, so red, green and blue become 0 at every pixel
                    // written.
                    dstRawStorage[dstix] = da << 24;
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
