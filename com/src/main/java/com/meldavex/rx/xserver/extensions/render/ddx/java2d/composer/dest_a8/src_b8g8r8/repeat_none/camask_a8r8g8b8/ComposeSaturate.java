/*
 * Adds to each destination alpha byte as much of the masked opaque source as still fits below 255,
 * writing the result in place. The mask alpha sets how much source is offered, and the room left,
 * 255 - dv, limits how much is taken. compose resolves the destination's byte storage and stride
 * and uses the drawable extents for a null clip. It then moves a negative source origin into the
 * destination origin and clamps each clip box to the source rectangle in destination space. The
 * source contributes only its extents and translation, never its pixel values.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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

public class ComposeSaturate implements IComposer {
    /**
     * Its width is the mask row stride in ints, and compose needs a DataBufferInt behind it.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // One byte per pixel in surface coordinates, at y * dstStride + x.
        byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // A null clip covers the whole drawable.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source origin shifts the destination origin by the same amount: srcX -1 with
        // dstX 4 gives srcX 0 and dstX 5.
        if(srcX < 0){
            dstX -= srcX;
            srcX = 0;
        }
        if(srcY < 0){
            dstY -= srcY;
            srcY = 0;
        }

        // Source extents, used to clip each destination box; mask rows are indexed relative to dstX/dstY.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight()+ translation.y;

        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        int faDivA,fa;

        for (Box box : dstClipOnSurface){
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // A box clamped to nothing ends with dx1 >= dx2 or dy1 >= dy2 and is skipped.
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask is indexed from the adjusted destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    faDivA = mv >>> 24&0xFF;
                    // Mask alpha 0 takes the MAX_VALUE path and clamps to 255, yet contributes
                    // nothing because the next line multiplies it by 0, leaving dv unchanged. A
                    // full destination, dv 255, gives fa 0 and also keeps dv.
                    fa = faDivA == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv & 0xFF))) / (faDivA);
                    if (fa > 255) {
                        fa = 255;
                    }
                    // For dv 100 and mask alpha 200, fa = 39525/200 = 197 and da = (197*200 + 127)/255
                    // + 100 = 255. The added term is at most the smaller of mask alpha and 255 - dv.
                    int da = (fa * faDivA + 127) / 255 + (dv&0xFF);
                    if (da > 255) {
                        da = 255;
                    }
                    dstRawStorage[dstix] = (byte) da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
    
}
