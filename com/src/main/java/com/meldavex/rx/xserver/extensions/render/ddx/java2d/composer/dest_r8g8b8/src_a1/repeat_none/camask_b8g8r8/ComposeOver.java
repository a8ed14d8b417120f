/*
 * Scales each destination pixel's channels down by a per-channel mask, but only where a one-bit
 * source has its bit set. compose turns the destination clip (or, if null, the drawable's extents)
 * into boxes and first moves negative source origins onto the destination. Each box is trimmed to
 * the source's extent in destination coordinates. Inside it, every pixel reads one source bit, the
 * mask pixel offset from dstX/dstY and the current destination value. It then stores destination
 * times (255 minus mask) / 255 back into the same array.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a1.repeat_none.camask_b8g8r8;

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
 * Composites into a surface of packed 0xRRGGBB ints with a per-channel mask image. The source
 * supplies its alpha bit and its extents, which bound the area that changes.
 */
public class ComposeOver implements IComposer {

    /**
     * Mask read as packed ints; the lowest byte applies to red, the next to green, the third to
     * blue, and a DataBufferInt backing is required by the cast in compose.
     */
    private final BufferedImage maskImage;

    public ComposeOver(BufferedImage maskImage) {
        this.maskImage = maskImage;
    }

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {

        IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        int dstStride = surfaceBuffer.getStorageStride();
        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth();

        if (dstClipOnSurface == null)
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        
        // Shifting both origins keeps the same pixel pairing while starting the source read at
        // column or row 0.
        if (srcX < 0) {
            dstX -= srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            dstY -= srcY;
            srcY = 0;
        }
        // srcX2 and srcY2 are the source's far edges: width or height plus the surface
        // translation.
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;

        // The source is one bit per pixel, most significant bit first; its stride is counted in bits.
        final ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride() << 5;
        for (Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // clip the box to the source extents in destination coordinates
            if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
            // With width 20, translation 0, srcX 5 and dstX 40, the box is cut to columns 40 to
            // 55, visiting source columns 5 through 19.
            if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
            if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
            if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;

            // A box left empty by trimming (dy1 >= dy2 or dx1 >= dx2) skips these loops.
            for (int y = dy1; y < dy2; y++) {
                int dstix = y * dstStride + dx1;
                // The mask index is relative to dstX/dstY, so the mask's origin sits at the
                // destination origin.
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                for (int x = dx1; x < dx2; x++, dstix++, maskix++) {
                    int dv = dstRawStorage[dstix];
                    // Source bit; sv times the mask is each channel's source alpha.
                    int srcix = (y - toDestY) * srcStride + (x - toDestX);
                    // srcix >> 5 picks the 32-bit word and 31 - (srcix & 31) the shift, so bit 0
                    // of a row is the top bit of its word.
                    int sv = (srcRawStorage[srcix >> 5] >>> (31 - (srcix & 31))) & 1;
                    int mv = sv * maskRawStorage[maskix];

                    // per-component destination factor: 1 - mask
                    int fbR = 255-(mv        & 0xff);
                    int fbG = 255-(mv >>>  8 & 0xff);
                    int fbB = 255-(mv >>> 16 & 0xff);

                    // Green 100 with mask green 255 gives factor 0 and (0+127)/255 = 0; mask green
                    // 0 keeps 100.
                    int dr = (((dv >>> 16 & 0xff) *  fbR + 0x7f) / 255);
                    int dg = (((dv >>>  8 & 0xff) *  fbG + 0x7f) / 255);
                    int db = (((dv        & 0xff) *  fbB + 0x7f) / 255);

                    // Only the low 24 bits are stored, and the top byte is written as zero.
                    dstRawStorage[dstix] = (dr << 16 | dg << 8 | db );
                }
            }
        }
    }
}
