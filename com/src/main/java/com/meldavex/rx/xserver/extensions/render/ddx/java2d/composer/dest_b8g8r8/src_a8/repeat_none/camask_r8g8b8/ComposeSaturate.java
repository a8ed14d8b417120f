/*
 * Walks the part of a destination of packed ints that lies inside both the clip region and an
 * alpha source picture's translated extent, reading a per-channel mask at each pixel. For each
 * pixel it derives a clamped value per mask channel, then unpacks the destination's three channel
 * bytes and stores them back repacked. Bits 0-23 keep their values and bits 24-31 become zero. The
 * source picture contributes only its size and surface translation, not its pixel storage.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_none.camask_r8g8b8;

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
     * Mask whose three low bytes are read per pixel; rows are indexed by its width.
     */
    private final BufferedImage maskImage;

    public ComposeSaturate(BufferedImage maskImage){
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        // Destination pixels are packed ints, dstStride per row, and are rewritten in place.
        int dstRawStorage[] = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // The cast requires the mask raster to be backed by a DataBufferInt.
        int maskRawStorage[] = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // When no clip is given, the drawable's full extent serves as the only box.
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Clamping a negative source origin moves the destination origin by the same amount, so
        // srcX=-4, dstX=4 becomes srcX=0, dstX=8.
        if(srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        if(srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source's far edges are its width and height plus the surface translation, exclusive.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // toDest converts source coordinates to destination ones for clipping.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = (int)box.getX1();
            int dy1 = (int)box.getY1();
            int dx2 = (int)box.getX2();
            int dy2 = (int)box.getY2();

            // Boxes are trimmed to the source rectangle in destination space; an empty result
            // skips the box.
            if(dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;

            if(dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;

            if(dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;

            if(dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for(int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask row and column count from the adjusted destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // Mask red sits in bits 16-23, unlike the destination, where red is the low
                    // byte.
                    int faDivR = ((mv >>> 16 ) & 0xFF);
                    int faDivG = ((mv >>>  8 ) & 0xFF);
                    int faDivB = ((mv        ) & 0xFF);

                    //Check for 0 values as we do not want to throw a divide by zero exception
                    int faR = faDivR == 0? Integer.MAX_VALUE: 0/faDivR;
                    int faG = faDivG == 0? Integer.MAX_VALUE: 0/faDivG;
                    int faB = faDivB == 0? Integer.MAX_VALUE: 0/faDivB;

                    // The clamp changes only a value from the zero-channel branch, turning
                    // MAX_VALUE into 255; a nonzero channel such as 40 gives 0/40 = 0, which
                    // passes unchanged.
                    if(faR > 255) faR = 255;
                    if(faG > 255) faG = 255;
                    if(faB > 255) faB = 255;

                    // Destination red is the low byte and blue is bits 16-23.
                    int dr = ((dv        ) & 0xFF);
                    int dg = ((dv >>>  8 ) & 0xFF);
                    int db = ((dv >>> 16 ) & 0xFF);

                    // The same three channel values are written back in their original positions,
                    // which clears only the top byte.
                    dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;
                }
            }
        }
    }
}
