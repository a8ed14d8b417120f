/*
 * Writes a disjoint In result from a one-bit source into packed 32-bit destination pixels, box by
 * box over the clip region. compose maps source coordinates to the destination through one fixed
 * offset, narrows each clip box to the source rectangle, then walks its rows, reading one source
 * bit and the destination alpha per pixel. A set bit keeps the destination alpha and a clear bit
 * makes it 0. Red, green and blue are stored as 0 in both cases.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointIn implements IComposer {

    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(
            Picture srcPicture,
            Picture dstPicture,
            Region dstClipOnSurface,
            int srcX,
            int srcY,
            int dstX,
            int dstY
    ) {
        //Import surfaces and set iteration values
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        //The source is a bit array, so the stride is counted in bits
        int srcStride = srcBuffer.getStorageStride() << 5;

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip region the whole destination drawable is covered.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // The destination origin moves with the source origin, so the offset below is unchanged:
        // srcX -3 with dstX 10 becomes 0 and 13, still offset 13, and the clip then starts at x
        // 13.
        if(srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        //Source extents on the surface
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // A box lying wholly outside the source ends with dx1 >= dx2 or dy1 >= dy2, so its loops
        // write nothing.
        for(Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            //Clipping checks
            if (dx1 < srcX + toDestX) {
                dx1 = srcX + toDestX;
            }
            if (dy1 < srcY + toDestY) {
                dy1 = srcY + toDestY;
            }
            if (dx2 > srcX2 + toDestX) {
                dx2 = srcX2 + toDestX;
            }
            if (dy2 > srcY2 + toDestY) {
                dy2 = srcY2 + toDestY;
            }

            for (int y = dy1; y < dy2; y++) {
                // srcIndex counts bits and dstIndex counts ints, one per pixel; with a two-int
                // source stride, source row 1 starts at bit 64.
                int srcIndex = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstIndex = y * dstStride + dx1;
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    // Bits are taken from the most significant end of each word: srcIndex 37 reads
                    // word 1 shifted right by 26.
                    int srcValue =srcRawStorage[(srcIndex>>5)]>>>(31-(srcIndex&0x1f)) & 0x1;
                    int dstValue =dstRawStorage[dstIndex];
                    int maskValue =maskRawStorage[maskIndex];

                    //Source factor: 255 * (255 - dest alpha) / source alpha, source alpha is 255
                    int factorAlpha = ((255 - (dstValue >>> 24)) * 255) / 255;

                    //Inverted and clamped at 0
                    factorAlpha = factorAlpha > 255 ? 0 : 0xFF-factorAlpha;

                    //Scale back to ARGB
                    int resultAlpha = ((srcValue  * 255) * factorAlpha + 127) / 255;


                    // Dest alpha 200 gives factor 55, which inverts to 200, and with a set bit
                    // (255*200+127)/255 = 200, so alpha is kept.
                    dstRawStorage[dstIndex] = (resultAlpha << 24);

                    srcIndex++;
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
