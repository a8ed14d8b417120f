/*
 * Blends a source picture with red in the low byte and blue in bits 16 to 23 into a 32-bit ARGB
 * destination buffer, writing the results in place. A per-channel mask of the same byte order
 * weights the blend. compose moves negative source offsets onto the destination, clamps every
 * destination clip box to the translated source rectangle and processes each pixel. Source weights
 * grow with the destination alpha. Destination weights come from the mask's complement over the
 * destination alpha and are clamped rather than inverted, so the output alpha always equals the
 * input destination alpha.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointAtop implements IComposer {

    /**
     * The backing buffer must be a DataBufferInt, and its width doubles as the row stride.
     */
    private final BufferedImage maskImage;

    public ComposeDisjointAtop(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int []) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int []) srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Without a clip, the drawable's full extents are used.
        if (dstClipOnSurface == null)
        {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }

        // Rows shift the same way: srcY -1 and dstY 0 become 0 and 1.
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }

        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // The exclusive source edges include the surface translation, and the clamps below cap
        // each box at them.
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

        // dreadful pixel by pixel manipulation :(
        // todo: optimize, get 2 different cases: 32 bit drawble and 32 bit picture
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        for (final Box box : dstClipOnSurface)
        {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2(); // not included
            int dy2 = box.getY2(); // not included

            // A box outside the mapped source ends empty after clamping and writes nothing.
            if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            for (int y = dy1; y < dy2; ++y)
            {
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = y * dstStride + dx1;
                // Mask coordinates are relative to (dstX, dstY), so the mask must span the clipped
                // area.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; ++x) {

                    // all integer arithmetic!!

                    int sv = srcRawStorage[srcix];      // xbgr
                    int dv = dstRawStorage[dstix];      // argb
                    int mv = maskRawStorage[maskix];    // xbgr

                    // The source weight is 255*(255 - dstA)/mask inverted to 255 minus it, or 0
                    // when that is above 255 or the mask channel is 0. For alpha the divisor is
                    // 255, so faA equals dstA.
                    int faDivA = 255;
                    int faDivR = (mv & 0x000000ff);
                    int faDivG = ((mv & 0x0000ff00) >>> 8);
                    int faDivB = ((mv & 0x00ff0000) >>> 16);
                    int faA = (255 * (255 - (dv >>> 24))) / faDivA;
                    int faR = faDivR == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivR;
                    int faG = faDivG == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivG;
                    int faB = faDivB == 0 ? Integer.MAX_VALUE : (255 * (255 - (dv >>> 24))) / faDivB;
                    faA = faA > 255 ? 0 : 255 - faA;
                    faR = faR > 255 ? 0 : 255 - faR;
                    faG = faG > 255 ? 0 : 255 - faG;
                    faB = faB > 255 ? 0 : 255 - faB;

                    // The destination weight is 255*(255 - mask)/dstA clamped to 255 and not
                    // inverted, and dstA 0 gives 255. fbA is 0 unless dstA is 0.
                    int fbDiv = dv >>> 24;
                    int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 0 / fbDiv;
                    int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (mv & 0x000000ff))) / fbDiv;
                    int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv & 0x0000ff00) >>> 8))) / fbDiv;
                    int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - ((mv & 0x00ff0000) >>> 16))) / fbDiv;
                    if (fbA > 255) fbA = 255;
                    if (fbR > 255) fbR = 255;
                    if (fbG > 255) fbG = 255;
                    if (fbB > 255) fbB = 255;

                    // actual compose
                    int da = (255 * faA + (dv >>> 24) * fbA + 127) / 255;
                    // If dstA is 0, faA and dstA*fbA are both 0; otherwise fbA is 0 and faA is
                    // dstA. Either way the output alpha equals the input alpha.
                    if (da > 255) da = 255;

                    // Example: dstA 255 and mask red 255 give faR 255 and fbR 0, so red is
                    // (255*srcR + 127) / 255 = srcR. dstA 0 with mask red 255 gives faR 0 and fbR
                    // 255, which keeps the destination red.
                    int dr = ((sv & 0x000000ff) * faR + ((dv & 0x00ff0000) >>> 16) * fbR + 127) / 255;
                    if (dr > 255) dr = 255;

                    int dg = (((sv & 0x0000ff00) >>> 8) * faG + ((dv & 0x0000ff00) >>> 8) * fbG + 127) / 255;
                    if (dg > 255) dg = 255;

                    int db = (((sv & 0x00ff0000) >>> 16) * faB + ((dv & 0x000000ff)) * fbB + 127) / 255;
                    if (db > 255) db = 255;

                    // The clamped channels repack into ARGB.
                    int result = (da << 24) | (dr << 16) | (dg << 8) | db;
                    dstRawStorage[dstix] = result;

                    // Each index moves one int per pixel.
                    ++srcix;
                    ++dstix;
                    ++maskix;
                }
            }
        }
    }
}
