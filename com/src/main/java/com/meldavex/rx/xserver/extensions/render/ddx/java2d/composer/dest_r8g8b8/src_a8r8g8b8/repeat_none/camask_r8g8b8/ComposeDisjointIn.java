/*
 * Replaces each destination pixel inside the clip, trimmed to where the source lands, with the
 * source colour scaled channel by channel by a mask channel. The destination is never read. The
 * mask comes from the constructor. compose reads source, mask and destination as packed int
 * arrays, trims each clip box, then walks it row by row with three indices that advance together.
 * The source alpha byte is not used, and the written pixels carry 0 in bits 24..31.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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
 * Composes a packed ARGB source into a 24-bit destination through a per-channel mask, without
 * repeating the source. Each destination channel becomes the matching source channel scaled by the
 * mask channel.
 */
public class ComposeDisjointIn implements IComposer {
    /**
     * Red, green and blue sit in bits 16..23, 8..15 and 0..7. The mask's top-left lines up with
     * (dstX, dstY) after the negative-offset shift below.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointIn(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * A null clip stands for the destination's whole extents. All three buffers must be
     * int-backed, or the casts throw ClassCastException. The mask must cover the trimmed area,
     * since its indices are not clamped to its size.
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();
        // BufferedImage.getData returns a copy of the whole image as one raster, so each call
        // copies the mask and only reads it.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset shifts the destination start by the same amount and begins at
        // source column 0, so toDestX is unchanged. Example: srcX -3 and dstX 10 become 0 and 13.
        if (srcX < 0) {
            dstX =dstX - srcX;
            srcX = 0;
        }

        if (srcY < 0) {
            dstY =dstY - srcY;
            srcY = 0;
        }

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

            // Limits the box to source columns srcX up to srcX2, mapped into destination space. A
            // box left empty or inverted makes the loops below run zero times.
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

            for(int y = dy1; y < dy2; y++){
                int srcix = (dx1 -toDestX) + (y - toDestY) * srcStride;
                int dstix = dx1 + y * dstStride;
                int maskix = (dx1 -dstX) + (y - dstY) * maskStride;
                for(int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int mv = maskRawStorage[maskix];

                    int faDivR = mv >>> 16 & 0xFF;
                    int faDivG = mv >>> 8 & 0xFF;
                    int faDivB = mv & 0xFF;
                    // For any nonzero mask channel 0/faDivR is 0, so the value here is 0 or
                    // Integer.MAX_VALUE. The zero test also keeps the division from throwing.
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : 0/faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : 0/faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : 0/faDivB;

                    // After this the factor is 0 where the mask channel is 0 and 255 otherwise.
                    // The source channel is then weighted by the mask channel.
                    faR = faR > 255 ? 0 : (255 - faR);
                    faG = faG > 255 ? 0 : (255 - faG);
                    faB = faB > 255 ? 0 : (255 - faB);
                    // The source term is then weighted by the mask channel.
                    faR = faR * faDivR / 255;
                    faG = faG * faDivG / 255;
                    faB = faB * faDivB / 255;

                    // With the factor equal to the mask channel, this is s*m/255 rounded to
                    // nearest. Example: source red 200 and mask 128 give (25600 + 127) / 255 =
                    // 100.
                    int dr = ((((sv >>> 16) & 0xFF) * faR) + 127)/255;
                    int dg = ((((sv >>> 8) & 0xFF) * faG) + 127)/255;
                    int db = (((sv & 0xFF) * faB) + 127)/255;

                    dstRawStorage[dstix] = (dr << 16) | (dg << 8) | db;

                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
