/*
 * Blends an A8 source into an A8 destination per pixel as da = (sv*faA + dv*fbA + 127)/255, where
 * faA = min(255, 255*dv/sv) and fbA is 255 minus 255*sv/dv, or 0 once that ratio passes 255.
 * compose fetches both byte buffers and strides and a copy of the mask's int array. It defaults
 * the clip to the whole destination drawable and shifts a negative source origin onto the
 * destination. It then walks each clip box cut to the source extent, advancing source, destination
 * and mask indices together along each row.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_none.camask_r8g8b8;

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
 * Writes an A8 destination from an A8 source, one byte per pixel. Both buffers must be byte arrays
 * or the casts throw.
 */
public class ComposeConjointAtop implements IComposer {
    /**
     * compose casts this image's buffer to DataBufferInt and uses its width as the row stride, so
     * rows must be packed with no padding.
     */
    private final BufferedImage maskImage;

    public ComposeConjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // getData() copies the whole image on every call to compose.
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // With no clip given, the whole destination drawable is used.
        if (dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }
        // For example, srcY -2 and dstY 5 become srcY 0 and dstY 7, so destination row 7 still
        // reads source row 0.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        // The source's right and bottom bounds are its width and height plus this translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // Adding toDestX or toDestY to a source coordinate gives the destination coordinate it
        // lands on.
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // If clamping leaves x1 at or past x2, or y1 at or past y2, the row and pixel loops
            // run zero times.
            if (dx1 < srcX + toDestX)
                dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY)
                dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX)
                dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY)
                dy2 = srcY2 + toDestY;

            for (int y =dy1; y < dy2; y++) {
                int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int dstix = y*dstStride + dx1;
                // The mask is indexed from the adjusted dstX and dstY, so it must cover every
                // clipped pixel or the read throws.
                int maskix = (y-dstY)*maskStride + (dx1-dstX);
                for (int x = dx1; x < dx2; x++) {
                    // A zero source alpha gives faA 255 and fbA 255, so da = (dv*255 + 127)/255 =
                    // dv and the destination is unchanged.
                    int faDivA = srcRawStorage[srcix] & 0xFF;

                    byte sv = srcRawStorage[srcix];
                    byte dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    // faA is min(255, 255*dv/sv); a zero source alpha gives 255.
                    int faA = (faDivA == 0) ? 255 : (255 * (dv & 0xFF)) / faDivA;
                    if (faA > 255) faA = 255;
                    int fbDiv = (dv & 0xFF);
                    // When dv is 0, Integer.MAX_VALUE avoids dividing by zero and takes the zero
                    // branch on the next line.
                    int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : (255*(sv & 0xFF))/fbDiv;
                    // Where 255*sv/dv exceeds 255, fbA ends as 0; otherwise it is 255 minus
                    // that ratio.
                    fbA = fbA > 255 ? 0 : (255 - fbA);
                    // sv 128 and dv 128 give (32640 + 127)/255 = 128, rounded to nearest.
                    int da = ((sv & 0xFF)*faA + (dv & 0xFF)*fbA + 127)/255;
                    // This clamp bounds da to 0..255 before the narrowing cast below.
                    if (da > 255) da = 255;

                    dstRawStorage[dstix] = (byte)da;

                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }

}
