/*
 * Blends a source picture of one bit per pixel into a destination of one alpha byte per pixel,
 * using the xor factors: 255 minus destination alpha for the source and 255 minus source alpha for
 * the destination. The constructor stores the mask image. compose fetches both raw buffers, falls
 * back to the destination's full extents when no clip is given, and moves a negative source origin
 * into the destination offset. It then walks each clip box cropped to the source bounds, advancing
 * a source bit index, a destination byte index and a mask index together, one pixel at a time.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_b8g8r8;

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

public class ComposeXor implements IComposer {
    private final BufferedImage maskImage; //argb component alpha mask

    public ComposeXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Results are written in place into the destination byte array; the clip region is only
     * iterated, never modified.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        // The source stride counts ints, so shifting left by 5 turns it into bits per row; a
        // stride of 3 ints gives 96, which makes srcix below a bit index rather than a word index.
        final int srcStride = srcBuffer.getStorageStride() << 5;

        // getData on a BufferedImage returns a copy of the raster, so these ints are a snapshot;
        // the cast requires an int-packed image and throws ClassCastException for any other kind.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        //if the rectangle to get the composition for is not defined then compose for the whole dest surface
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved to 0 and the destination origin moves right by the
        // same amount, keeping the two aligned; srcX -3 with dstX 10 becomes srcX 0 with dstX 13.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // The source's right and bottom edges include the surface translation and are used only to
        // crop the boxes below.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding toDestX maps a source column to its destination column; since srcX + toDestX
        // equals dstX, the left crop below never starts before the destination origin.
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //crop the clipping region with the source boundaries
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            // When the crop leaves dx1 >= dx2 or dy1 >= dy2, the loops run zero times, so boxes
            // outside the source change nothing.
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            //simulate source RGB translation. Compensates source rect translation
            for (int y = dy1; y < dy2; y++) {
                // Row (y - toDestY) times bits per row, plus the source column, gives the bit
                // offset of this row's first pixel.
                int srcix = ((y - toDestY) * srcStride) + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    // Word srcix >> 5 holds 32 pixels with the leftmost in the top bit; srcix 37
                    // reads word 1 shifted right by 31 - 5 = 26, leaving 0 or 1.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 0x1f))) & 1;

                    // The byte is signed, so it is masked with 0xff wherever it is used as an
                    // alpha of 0 to 255.
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    //xor: fa = 1 - da, fb = 1 - sa
                    int fa = (255 - (dv & 0xff));
                    // Multiplying the bit by 255 turns it into a full source alpha of 0 or 255.
                    int fbA = (255 - sv * 255);
                    // Adding 127 rounds to the nearest value. fbA is 255 - sa, so a set bit gives
                    // 255 - dv and a clear bit keeps dv; dv 100 gives 155 or 100.
                    int da = (sv * 255 * fa + (dv & 0xff) * fbA + (255 / 2)) / 255;

                    if (da > 255) da = 255;
                    // The cast keeps the low 8 bits, so 200 is stored as a negative byte and reads
                    // back as 200 through & 0xff.
                    dstRawStorage[dstix] = (byte)da;
                }
            }
        }
    }


}
