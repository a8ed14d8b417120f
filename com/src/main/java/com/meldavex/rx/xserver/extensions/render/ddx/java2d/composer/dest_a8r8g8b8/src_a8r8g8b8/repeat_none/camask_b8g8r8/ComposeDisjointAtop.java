/*
 * Combines source and destination through a per-channel mask with disjoint atop weights. The
 * source factor is floored at 0, while the destination factor is capped at 255. compose collects
 * the destination, source and mask int arrays, moves negative source offsets onto the destination,
 * and cuts each clip-region box to the source rectangle. Then, walking each row with source,
 * destination and mask indices in step, it computes both factor sets per pixel and writes the
 * rounded, clamped ARGB sum over the destination pixel.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8r8g8b8.repeat_none.camask_b8g8r8;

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
 * Disjoint atop through a per-channel mask. The factors come from one minus the destination alpha
 * and one minus the source alpha times the mask; the source is weighted by the mask.
 */
public class ComposeDisjointAtop implements IComposer {

	/**
	 * Per-channel mask read from dstX,dstY onward: its low byte weights red, bits 8-15 green and
	 * bits 16-23 blue.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointAtop(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

    @Override
    public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
        final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
        final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

        final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
        final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
        final int dstStride = surfaceBuffer.getStorageStride();

        final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
        final int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
        final int srcStride = srcBuffer.getStorageStride();

        // The cast needs an int-backed raster, or it throws ClassCastException. Mask rows are
        // stepped by the image width, one int per pixel.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // A null clip means the whole destination drawable.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // Negative source offsets are pushed onto the destination: srcX -3 with dstX 10 becomes
        // srcX 0, dstX 13. The mask origin moves with dstX and stays aligned with source column 0.
        if(srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // The far edges add the surface translation to the source size. toDestX and toDestY
        // convert source coordinates to destination coordinates, with srcX + toDestX equal to
        // dstX.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        for(final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // With dstX 10, a source of width 20 at srcX 0 and box columns 5..50, only columns
            // 10..30 survive. A box cut to nothing runs no iterations.
            if(dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if(dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
            if(dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if(dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }

            for(int y = dy1; y < dy2; y++) {

                // Destination indices use box coordinates as they are. Source indices undo the
                // mapping, and mask indices count from dstX,dstY.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int fbA, fbR, fbG, fbB,
                        faA, faR, faG, faB,
                        da, dr, dg, db;
                    faA = sv >>> 24;
                    // faR, faG and faB first hold srcAlpha*mask rounded into 0..255 and then serve
                    // as divisors. For example, srcAlpha 255 and mask 200 give (51000+127)/255 =
                    // 200.
                    faR = ((sv >>> 24) * ((mv ) & 0xff) + 127) / 255;
                    faG = ((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255;
                    faB = ((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255;
                    // faA divides by the source alpha.
                    faA = (faA == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faA);
                    // fa = 255 - 255*(255 - destAlpha)/(srcAlpha*mask), or 0 when that is negative
                    // or the divisor is 0. Destination alpha 200, srcAlpha 255 and mask 200 give
                    // 255*55/200 = 70, so fa = 185.
                    faR = (faR == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faR);
                    faG = (faG == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faG);
                    faB = (faB == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faB);
                    // A zero divisor yields Integer.MAX_VALUE, which exceeds 0xFF. So a source
                    // whose masked alpha rounds to 0 contributes nothing.
                    faA = (faA > 0xFF) ? (0) : (255 - faA);
                    faR = (faR > 0xFF) ? (0) : (255 - faR);
                    faG = (faG > 0xFF) ? (0) : (255 - faG);
                    faB = (faB > 0xFF) ? (0) : (255 - faB);

                    final int fbDiv;
                    fbDiv = dv >>> 24;
                    // fb = (65025 - srcAlpha*mask)/destAlpha, capped at 255 rather than flipped,
                    // unlike the fa factors. fbA uses the source alpha in place of the mask, and
                    // every fb is 255 when destination alpha is 0. Alpha 200 with srcAlpha 255 and
                    // mask 200 gives fb = 70.
                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (255 - (sv >>> 24)) / fbDiv);
                    fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv >>> 24) * (mv & 0xff)) / fbDiv);
                    fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv >>> 24) * ((mv >>> 8) & 0xff)) / fbDiv);
                    fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((65025 - (sv >>> 24) * ((mv >>> 16) & 0xff)) / fbDiv);
                    // A ratio over one is capped, not flipped. With srcAlpha 0 over destination
                    // alpha 100, a colour factor of 65025/100 = 650 is kept at 255.
                    if (fbA > 0xFF) fbA = 0xFF;
                    if (fbR > 0xFF) fbR = 0xFF;
                    if (fbG > 0xFF) fbG = 0xFF;
                    if (fbB > 0xFF) fbB = 0xFF;

                    // The sums are rounded by the added 0x7f.
                    da = (((sv >>> 24) * faA) + ((dv >>> 24) * fbA) + 0x7f) / 0xff;
                    // With srcAlpha 255 over destination alpha 200, faA is 200 and fbA is 0, so da
                    // = (51000 + 127)/255 = 200. The destination alpha is kept.
                    if (da > 0xff) da = 0xff;
                    // With source red 100, mask 200, faR 185, destination red 80 and fbR 70, red
                    // becomes (78*185 + 5600 + 127)/255 = 79.
                    dr = (((((sv >>> 16) & 0xff) * (mv & 0xff) + 127) / 255) * faR + (((dv >>> 16) & 0xff) * fbR) + 0x7f) / 0xff;
                    if (dr > 0xff) dr = 0xff;
                    dg = (((((sv >> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG + (((dv >> 8) & 0xff) * fbG) + 0x7f) / 0xff;
                    if (dg > 0xff) dg = 0xff;
                    db = ((((sv & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * faB + ((dv & 0xff) * fbB) + 0x7f) / 0xff;
                    if (db > 0xff) db = 0xff;

                    // The clamps keep each channel in its own byte before the channels are packed
                    // together.
                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | (db));
                }
            }
        }

    }
}
