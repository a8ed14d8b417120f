/*
 * Adds each source pixel to the destination pixel beneath it, after scaling the destination
 * channel by 255 minus the matching channel of a mask image given at construction. All three
 * buffers hold red in the low byte, green next and blue above. compose clamps each destination
 * clip box to the shifted source extents and reads source, destination and mask at the same
 * position. It then writes the saturated sum back into the destination, so a zero mask channel
 * adds source to destination unchanged and a full one replaces destination with source.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointOver implements IComposer {

    // Mask image for ComponentAlpha mode
    private final BufferedImage maskImage;

    /**
     * The mask raster must be int-backed for the DataBufferInt cast in compose; its width is its
     * stride, and its origin lines up with dstX, dstY.
     */
    public ComposeDisjointOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Retrieve surface buffers
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
        int srcStride = srcBuffer.getStorageStride();

        // Retrieve mask buffer
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Only render into clip area
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Move a negative source origin to zero, shifting the destination accordingly
        if(srcX < 0) { dstX -= srcX; srcX = 0; }
        // Shifting a negative source origin to zero moves the destination origin by the same
        // amount, so the offset below and the mapping of source to destination pixels do not
        // change.
        if(srcY < 0) { dstY -= srcY; srcY = 0; }

        // Get composing bounds
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // srcX2 and srcY2 are the exclusive source edges, the drawable size plus the source
        // picture's surface translation.
        int srcX2 = (srcPicture.getDrawable().getWidth() + translation.x);
        int srcY2 = (srcPicture.getDrawable().getHeight() + translation.y);
        int toDestX = dstX - srcX, toDestY = dstY - srcY;

        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Compute intersection of destination bounds and src-over-dst extents in REPEAT_NONE
            //  mode
            if(dx1 < srcX + toDestX) dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY) dy1 = srcY + toDestY;
            if(dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
            if(dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;

            // Boxes outside the source area end up with crossed bounds after clamping and are
            // skipped by these loops.
            for(int y = dy1; y < dy2; y++) {
                // The source, destination and mask row indices start at the clamped dx1 and then
                // move together one pixel per step.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y) * dstStride + (dx1);
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++) {
                    int sv = srcRawStorage[srcix];
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    {

                        // Mask components: red in the low byte, then green, then blue
                        int sa = 255;

                        int fbDiv = 255;

                        // Because sa and fbDiv are both 255, fbR is exactly 255 minus the mask red
                        // and never above 255, so the clamps below do not change it.
                        int fbR = ((sa * (0xff - (mv & 0xff))) / fbDiv);
                        int fbG = ((sa * (0xff - ((mv >>> 8) & 0xff))) / fbDiv);
                        int fbB = ((sa * (0xff - ((mv >>> 16) & 0xff))) / fbDiv);

                        if(fbR > 255) fbR = 255;
                        if(fbG > 255) fbG = 255;
                        if(fbB > 255) fbB = 255;

                        // The sum is 255 * src plus dst * factor, plus 127 for rounding, all over
                        // 255. Source red 100, destination red 200 and mask red 128 give (25500 +
                        // 25400 + 127) / 255 = 200.
                        int dr = ((255 * (sv & 0xff)) + (((dv & 0xff) * fbR) + 0x7f)) / 0xff;
                        // The clamp catches sums above 255: source and destination red 200 under
                        // mask red 0 give (51000 + 51000 + 127) / 255 = 400, stored as 255.
                        if(dr > 255) dr = 255;
                        int dg = ((255 * ((sv >>> 8) & 0xff)) + ((((dv >>> 8) & 0xff) * fbG) + 0x7f)) / 0xff;
                        if(dg > 255) dg = 255;
                        int db = ((255 * ((sv >>> 16) & 0xff)) + ((((dv >>> 16) & 0xff) * fbB) + 0x7f)) / 0xff;
                        if(db > 255) db = 255;
                        // With each channel capped at 255, the high byte of the stored pixel is
                        // zero.
                        dstRawStorage[dstix] = ((db << 16) | (dg << 8) | (dr));
                    }

                    srcix++; dstix++; maskix++;
                }
            }
        } // Clip rects
    }
}
