package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
 * Optimizing Composer for software composition for:
 * op=ConjointXor, srcFormat=A8R8G8B8, dstFormat=A8, srcRepeat=TRUE, maskFormat=X24R8G8B8, maskComponentAlpha=TRUE
 */

public class ComposeConjointXor implements IComposer
{
    private final BufferedImage maskImage;

    public ComposeConjointXor(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    /**
     * Compose source to destination
     *
     * @param srcPicture source
     * @param dstPicture destination
     * @param dstClipOnSurface region relative to destination Drawable, where composition should happen
     * @param srcX x offset from source Drawable origin
     * @param srcY y offset from source Drawable origin
     * @param dstX x offset from destination Drawable origin
     * @param dstY y offset from destination Drawable origin
     */
    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();

        // The source repeats as a single pixel, so its first element supplies the colour for every
        // destination pixel.
        int sv = srcRawStorage[0];


        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();
        if (dstClipOnSurface == null) {
            // Without a clip region, the whole destination drawable is composed.
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        for (Box box: dstClipOnSurface) {
            final int dx1 = box.getX1();
            final int dy1 = box.getY1();
            final int dx2 = box.getX2();
            final int dy2 = box.getY2();
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask index follows the destination pixel, offset by dstX, dstY. The mask
                // width is used as its row stride.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++) {
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];
                    //fbComposeConjointXorCA
                    //fa
                    int faA = (255 * (dv & 0x0ff)) ;
                    faA = (sv >>> 24) == 0 ? 0x7fffffff : (faA / (sv >>> 24));
                    faA = faA > 255 ? 0 : 255 - faA;
                    //fb
                    int fbDiv = (dv & 0x0ff) ;
                    int fbA = fbDiv == 0 ? 0x7fffffff : (255 * (sv >>> 24))/fbDiv;
                    fbA = fbA > 255 ? 0 : 255 - fbA;

                    // Example: source alpha 200 and destination 55 give faA 185 and fbA 0, so
                    // (37000 + 127) / 255 = 145.
                    int da = (((sv >>> 24) * faA + (dv & 0x0ff) * fbA+0x7f)/255);
                    // The clamp keeps the result within one byte before the narrowing cast.
                    if (da > 255) {
                        da = 255;
                    }

                    dstRawStorage[dstix] = (byte)da;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
