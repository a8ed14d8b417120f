/*
 * Blends a source picture into a destination picture through a per-channel mask and writes each
 * result back into the destination's packed ARGB int array. The constructor keeps the mask.
 * compose reads the three arrays, moves negative source offsets onto the destination, and cuts
 * each clip-region box to the source rectangle. It then walks each box row by row with source,
 * destination and mask indices advancing together. The source gets full weight, and the
 * destination gets the conjoint over factor computed per pixel.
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

public class ComposeConjointOver implements IComposer {

	/**
	 * Per-channel mask read from dstX,dstY onward: its low byte weights red, bits 8-15 green and
	 * bits 16-23 blue.
	 */
	private final BufferedImage maskImage;

	public ComposeConjointOver(BufferedImage maskImage) {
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

        // No clip means the whole destination drawable is a candidate.
        if(dstClipOnSurface == null) {
            dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
        }

        // A negative source offset moves the destination start instead, so srcX -3 with dstX 10
        // becomes srcX 0, dstX 13. The mask origin follows dstX, so mask column 0 meets source
        // column 0.
        if(srcX < 0) {
            dstX = dstX - srcX;
            srcX = 0;
        }
        if(srcY < 0) {
            dstY = dstY - srcY;
            srcY = 0;
        }

        final Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

        // srcX2 and srcY2 are the source's far edges in surface coordinates. toDestX and toDestY
        // carry a source coordinate onto the destination, so srcX + toDestX equals dstX.
        final int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
        final int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
        final int toDestX = dstX - srcX;
        final int toDestY = dstY - srcY;


        for(final Box box : dstClipOnSurface) {
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Each box is cut to the source rectangle placed on the destination. With dstX 10, a
            // source of width 20 at srcX 0 and box columns 5..50, columns 10..30 remain. A box cut
            // to nothing leaves the loops below with no iterations.
            if(dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
            if(dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
            if(dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
            if(dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }

            for(int y = dy1; y < dy2; y++) {

                // Box coordinates index the destination buffer directly. The source index
                // subtracts the mapping, and the mask index subtracts dstX,dstY.
                int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
                int dstix = (y * dstStride) + dx1;
                int maskix = (y - dstY) * maskStride + (dx1 - dstX);

                for(int x = dx1; x < dx2; x++, srcix++, dstix++, maskix++) {
                    final int sv = srcRawStorage[srcix];
                    final int dv = dstRawStorage[dstix];
                    final int mv = maskRawStorage[maskix];

                    final int fbDiv;

                    int fbA, fbR, fbG, fbB, da, dr, dg, db;

                    // Per channel, fb = 255 - srcAlpha*mask/destAlpha, or 0 when that is negative
                    // or destination alpha is 0. Alpha 200 with srcAlpha 255 and mask red 100 gives
                    // 127, so fbR = 128.
                    fbDiv = dv >>> 24;
                    // Alpha uses the source alpha in place of the mask.
                    fbA = fbDiv == 0 ? Integer.MAX_VALUE : (255 * (sv >>> 24) / fbDiv);
                    fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * ((mv ) & 0xff) / fbDiv);
                    fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * ((mv >>> 8) & 0xff) / fbDiv);
                    fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((sv >>> 24) * ((mv >>> 16) & 0xff) / fbDiv);
                    // A zero destination alpha yields Integer.MAX_VALUE, which falls into the
                    // over-255 branch and makes those factors 0.
                    fbA = (fbA > 0xFF) ? (0) : (255 - fbA);
                    fbR = (fbR > 0xFF) ? (0) : (255 - fbR);
                    fbG = (fbG > 0xFF) ? (0) : (255 - fbG);
                    fbB = (fbB > 0xFF) ? (0) : (255 - fbB);

                    // Adding 0x7f before dividing by 0xff rounds to nearest. Two full terms can
                    // reach 510, hence the clamps.
                    da = ((255 * (sv >>> 24)) + ((dv >>> 24) * fbA) + 0x7f) / 0xff;
                    // With srcAlpha 255 over destination alpha 200, fbA is 0, because 255*255/200
                    // = 325 exceeds 255. So da = (65025 + 127)/255 = 255.
                    if (da > 0xff) da = 0xff;
                    // The source colour is weighted by its mask channel alone; source alpha
                    // reaches the colour only through fb.
                    dr = (((mv & 0xff) * ((sv >>> 16) & 0xff)) + (((dv >>> 16) & 0xff) * fbR) + 0x7f) / 0xff;
                    if (dr > 0xff) dr = 0xff;
                    dg = ((((mv >>> 8) & 0xff) * ((sv >> 8) & 0xff)) + (((dv >> 8) & 0xff) * fbG) + 0x7f) / 0xff;
                    if (dg > 0xff) dg = 0xff;
                    db = ((((mv >>> 16) & 0xff) * (sv & 0xff)) + ((dv & 0xff) * fbB) + 0x7f) / 0xff;
                    if (db > 0xff) db = 0xff;

                    // Without the clamps, a channel above 255 would spill into the next channel's
                    // bits here.
                    dstRawStorage[dstix] = ((da << 24) | (dr << 16) | (dg << 8) | (db));
                }
            }
        }

    }
}
