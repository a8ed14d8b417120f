/*
 * Scales each destination pixel, channel by channel, by 255 minus the matching channel of a mask
 * image supplied at construction. Pixels keep red in the low byte, green next and blue above. The
 * source picture supplies only the area limits: compose clamps each destination clip box to the
 * source extents shifted by the offset, and no source pixel is read. Each scaled value is written
 * back over the pixel it was read from, so a full mask channel clears that channel and a zero one
 * leaves it unchanged.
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

public class ComposeDisjointOutReverse implements IComposer {

    // Mask image for ComponentAlpha mode
    private final BufferedImage maskImage;

    /**
     * compose casts the mask's data buffer to DataBufferInt and takes the mask width as its row
     * stride.
     */
    public ComposeDisjointOutReverse(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        // Retrieve surface buffers
        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();

        // Retrieve mask buffer
        int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        // Only render into clip area
        if(dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

        // Move a negative source origin to zero, shifting the destination accordingly
        if(srcX < 0) { dstX -= srcX; srcX = 0; }
        // Moving a negative source origin to zero shifts the destination origin by the same
        // amount, so the source-to-destination offset computed below is unaffected.
        if(srcY < 0) { dstY -= srcY; srcY = 0; }

        // Get composing bounds
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        // These edges come from the source drawable's size plus its translation, and they bound
        // the drawn area even though source pixels are not read.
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

            // The clamped box may be empty, in which case this loop does not run.
            for(int y = dy1; y < dy2; y ++) {
                int dstix = (y) * dstStride + (dx1);
                // The mask is indexed from dstX, dstY, so mask pixel (0, 0) lies under the
                // destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++) {
                    int dv = dstRawStorage[dstix];
                    int mv = maskRawStorage[maskix];

                    {

                        // Mask components: red in the low byte, then green, then blue
                        int sa = 255;

                        int fbDiv = 255;

                        // With sa and fbDiv both 255, the factor is exactly 255 minus the mask
                        // channel and never exceeds 255, so the clamps below never change it: mask
                        // red 128 gives 127.
                        int fbR = ((sa * (0xff - (mv & 0xff))) / fbDiv);
                        int fbG = ((sa * (0xff - ((mv >>> 8) & 0xff))) / fbDiv);
                        int fbB = ((sa * (0xff - ((mv >>> 16) & 0xff))) / fbDiv);

                        if(fbR > 255) fbR = 255;
                        if(fbG > 255) fbG = 255;
                        if(fbB > 255) fbB = 255;

                        // This is a rounded scale: destination red 200 with factor 127 gives
                        // (25400 + 127) / 255 = 100.
                        int dr = (((dv & 0xff) * fbR + 0x7f) / 0xff);
                        int dg = ((((dv >>> 8) & 0xff) * fbG + 0x7f) / 0xff);
                        int db = ((((dv >>> 16) & 0xff) * fbB + 0x7f) / 0xff);
                        // Only the three low bytes are set, so the stored pixel's high byte is
                        // zero.
                        dstRawStorage[dstix] = ((db << 16) | (dg << 8) | (dr));
                    }

                    dstix++; maskix++;
                }
            }
        } // Clip rects
    }
}
