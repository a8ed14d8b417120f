/*
 * Combines source and destination through a per-channel mask, weighting each side by how little
 * the other covers it. The source is weighted by 255 minus 255*destAlpha/(srcAlpha*mask), and the
 * destination by 255 minus srcAlpha*mask/destAlpha, each floored at 0. compose gathers the three
 * int arrays, shifts negative source offsets onto the destination, and cuts each clip box to the
 * source rectangle. Then, for each pixel, with three indices moving together, it computes both
 * factor sets and overwrites the destination with the packed ARGB sum.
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

public class ComposeConjointXor implements IComposer {

	/**
	 * Per-channel mask addressed from dstX,dstY: its low byte pairs with red, bits 8-15 with green
	 * and bits 16-23 with blue.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointXor(BufferedImage maskImage) {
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

        // The cast requires an int-backed raster, or ClassCastException is thrown. One mask row is
        // the image width in ints.
        final int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        final int maskStride = maskImage.getWidth();

        // Without a clip region, the destination drawable's extents are used.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset is moved onto the destination: srcY -4 with dstY 2 becomes srcY
        // 0, dstY 6. Because the mask is indexed from dstY, it shifts too.
        if(srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // srcX2 and srcY2 are the source's far edges including the surface translation. toDestX
        // and toDestY add to a source coordinate to give its destination coordinate.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        for(final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is narrowed to the source area shown on the destination, starting at
            // dstX,dstY. If nothing remains, the loops do not iterate.
            if(dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if(dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
            if(dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if(dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }

            for(int y = dy1; y < dy2; y++) {

                // Destination indices use box coordinates directly. The source index maps them
                // back through toDestX and toDestY, and the mask index counts from dstX,dstY.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    int faA, faR, faG, faB,
                        fbA, fbR, fbG, fbB,
                        da, dr, dg, db;
                    faA = sv >>> 24;
                    // faR, faG and faB start as srcAlpha*mask rounded into 0..255, so 255 and 200
                    // give 200. That value then becomes the divisor of the ratio.
                    faR = ((sv >>> 24) * ((mv ) & 0xff) + 127) / 255;
                    faG = ((sv >>> 24) * ((mv >>> 8) & 0xff) + 127) / 255;
                    faB = ((sv >>> 24) * ((mv >>> 16) & 0xff) + 127) / 255;
                    // faA divides by the source alpha.
                    faA = (faA == 0) ? Integer.MAX_VALUE : ((255 * (dv >>> 24)) / faA);
                    // fa = 255 - 255*destAlpha/(srcAlpha*mask), floored at 0. It is 0 when the
                    // divisor is 0.
                    faR = (faR == 0) ? Integer.MAX_VALUE : ((255 * (dv >>> 24)) / faR);
                    faG = (faG == 0) ? Integer.MAX_VALUE : ((255 * (dv >>> 24)) / faG);
                    faB = (faB == 0) ? Integer.MAX_VALUE : ((255 * (dv >>> 24)) / faB);
                    // Integer.MAX_VALUE from a zero divisor exceeds 0xFF, so a source whose masked
                    // alpha rounds to 0 gets fa 0.
                    faA = (faA > 0xFF) ? (0) : (255 - faA);
                    faR = (faR > 0xFF) ? (0) : (255 - faR);
                    faG = (faG > 0xFF) ? (0) : (255 - faG);
                    faB = (faB > 0xFF) ? (0) : (255 - faB);

                    final int fbDiv;
                    // Destination alpha is the shared divisor for all four fb factors.
                    fbDiv = dv >>> 24;
                    // fb = 255 - srcAlpha*mask/destAlpha, floored at 0. It is 0 when destination
                    // alpha is 0. fbA uses the source alpha in place of the mask.
                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (sv >>> 24) / fbDiv);
                    fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * ((mv ) & 0xff) / fbDiv);
                    fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * ((mv >>> 8) & 0xff) / fbDiv);
                    fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * ((mv >>> 16) & 0xff) / fbDiv);
                    // A zero destination alpha gives every fb 0. When both alphas are 0, every
                    // factor is 0 and the whole pixel becomes 0.
                    fbA = (fbA > 0xFF) ? (0) : (255 - fbA);
                    fbR = (fbR > 0xFF) ? (0) : (255 - fbR);
                    fbG = (fbG > 0xFF) ? (0) : (255 - fbG);
                    fbB = (fbB > 0xFF) ? (0) : (255 - fbB);

                    // At most one of fa and fb is nonzero for a channel. With srcAlpha 255, mask 200
                    // over destination alpha 100 gives fa 128 and fb 0. Equal values of 128 give
                    // 255*128/128 = 255, so both factors are 0 and the channel becomes 0. Sums are rounded by the
                    // added 0x7f and clamped to 255.
                    da = (((sv >>> 24) * faA) + ((dv >>> 24) * fbA) + 0x7f) / 0xff;
                    if (da > 0xff) da = 0xff;
                    // With source red 200, mask 200, faR 128 and fbR 0, red becomes (157*128 +
                    // 127)/255 = 79, and the destination red drops out.
                    dr = (((((sv >>> 16) & 0xff) * (mv & 0xff) + 127) / 255) * faR + (((dv >>> 16) & 0xff) * fbR) + 0x7f) / 0xff;
                    if (dr > 0xff) dr = 0xff;
                    dg = (((((sv >> 8) & 0xff) * ((mv >>> 8) & 0xff) + 127) / 255) * faG + (((dv >> 8) & 0xff) * fbG) + 0x7f) / 0xff;
                    if (dg > 0xff) dg = 0xff;
                    db = ((((sv & 0xff) * ((mv >>> 16) & 0xff) + 127) / 255) * faB + ((dv & 0xff) * fbB) + 0x7f) / 0xff;
                    if (db > 0xff) db = 0xff;

                    // The clamps keep each channel in one byte, so the shifts cannot mix channels.
                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | (db));
                }
            }
        }

    }
}
