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

/**
 * Reverse disjoint Out on an a8r8g8b8 destination. The destination, the mask and the source bits
 * are read; the source picture also bounds the area that is written.
 */
public class ComposeDisjointOutReverse implements IComposer {

    private final BufferedImage maskImage;

    /**
     * The mask image must be backed by a DataBufferInt, or compose fails on the cast.
     */
    public ComposeDisjointOutReverse(BufferedImage maskImage) {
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
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        //The source is a bit array, so the stride is counted in bits
        int srcStride = srcBuffer.getStorageStride() << 5;

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin is moved into the destination, so the origin stays at 0 or
        // above.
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
                int srcIndex = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstIndex = y * dstStride + dx1;
                // Mask row 0 lines up with dstY and column 0 with dstX. Rows are taken to be
                // exactly the image width apart.
                int maskIndex = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    int srcValue =srcRawStorage[(srcIndex>>5)]>>>(31-(srcIndex&0x1f)) & 0x1;
                    int dstValue =dstRawStorage[dstIndex];
                    int maskValue =maskRawStorage[maskIndex];

                    //Destination factors: 255 * (255 - source bit * mask) / dest alpha per component
                    int ia = dstValue >>> 24;
                    // Red is read from the low byte and blue from bits 16 to 23.
                    int mrValue = srcValue * (maskValue & 0xFF);
                    int mgValue = srcValue * (maskValue >>> 8 & 0xFF);
                    int mbValue = srcValue * (maskValue >>> 16 & 0xFF);

                    // A zero dest alpha skips the division, and MAX_VALUE clamps to 255, so the
                    // colours are kept. With a set bit the alpha factor is 0, so the result alpha is
                    // (a*0+127)/255 = 0; a clear bit keeps the pixel.
                    int factorAlpha = ia == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - srcValue * 0xFF))/ia;
                    int factorRed   = ia == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - mrValue))/ia;
                    int factorGreen = ia == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - mgValue))/ia;
                    int factorBlue  = ia == 0 ? Integer.MAX_VALUE : (0xFF * (0xFF - mbValue))/ia;

                    //Clamped at 255
                    factorAlpha = factorAlpha > 0xFF ? 0xFF : factorAlpha;
                    factorRed = factorRed > 0xFF ? 0xFF : factorRed;
                    factorGreen = factorGreen > 0xFF ? 0xFF : factorGreen;
                    factorBlue = factorBlue > 0xFF ? 0xFF : factorBlue;


                    //Scale components by normalized factors
                    int resultAlpha = (((dstValue >>> 24)        * factorAlpha) + 127)/0xFF;
                    // With a set bit, dest alpha 128 and mask 64, the factor is 255*191/128 = 380, which
                    // clamps to 255 and keeps the colour. With dest alpha 255 it is 191, so red
                    // 100 becomes (19100+127)/255 = 75.
                    int resultRed   = (((dstValue >>> 16 & 0xFF) * factorRed  ) + 127)/0xFF;
                    int resultGreen = (((dstValue >>> 8 & 0xFF)  * factorGreen) + 127)/0xFF;
                    int resultBlue  = (((dstValue & 0xFF)        * factorBlue) + 127) /0xFF;

                    dstRawStorage[dstIndex] = (resultAlpha << 24) | (resultRed << 16) | (resultGreen << 8) | (resultBlue);


                    srcIndex++;
                    dstIndex++;
                    maskIndex++;
                }
            }
        }
    }
}
