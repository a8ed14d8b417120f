package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a1.repeat_none.camask_a8r8g8b8;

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
 * This is "Conjoint Xor mode" Composition. In this composition,
 * src picture uses PICT_FORMAT_A1, Dest Picture uses PICT_FORMAT_A8R8G8B8
 * and the mask is a component alpha A8R8G8B8 image.
 */

public class ComposeConjointXor implements IComposer {

    private final BufferedImage maskImage;

	public ComposeConjointXor(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}

	/**
	 * Alpha adds the A1 source weighted by Fa to the destination weighted by Fb. The source has no
	 * colour, so RGB is only the destination scaled by Fb.
	 */
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride(); // int stride

		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
		// Each int holds 32 one-bit pixels, so srcix counts bits.
		int srcStride = srcBuffer.getStorageStride() << 5; // bit stride

        int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
        int maskStride = maskImage.getWidth(); // int stride

		// if dstClipOnSurface is null, assume it's the boundary of dest drawable
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}

		// A negative source origin moves to zero and shifts the destination equally.
		if (srcX < 0) { dstX -= srcX; srcX = 0; }
		if (srcY < 0) { dstY -= srcY; srcY = 0; }

        /**
         * The source bounds srcX2 and srcY2 include the surface translation
         * of the source picture.
         */
        Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcX2 = translation.x + srcPicture.getDrawable().getWidth();
        int srcY2 = translation.y + srcPicture.getDrawable().getHeight();
        int toDestX = dstX - srcX;
        int toDestY = dstY - srcY;
        for (Box box : dstClipOnSurface) {
            int x1 = box.getX1(); int y1 = box.getY1();
            int x2 = box.getX2(); int y2 = box.getY2();
            // Clamp the box to the source extent mapped into destination space.
            if (x1 < srcX+toDestX) x1 = srcX+toDestX;
            if (y1 < srcY+toDestY) y1 = srcY+toDestY;
            if (x2 > srcX2+toDestX) x2 = srcX2+toDestX;
            if (y2 > srcY2+toDestY) y2 = srcY2+toDestY;
            for (int y = y1; y < y2; y++) {
                int srcix = (y-toDestY)*srcStride + (x1-toDestX);
                int dstix = y*dstStride + x1;
                // Mask pixel (0, 0) aligns with dstX, dstY.
                int maskix = (y-dstY)*maskStride + (x1-dstX);
                for (int x = x1; x < x2; x++) {
                    int sv = srcRawStorage[srcix >> 5]; // 1-bit
                    // Bits are taken most significant first within each int.
                    sv = (sv >>> (31-(srcix&31))) & 1;
                    int dv = dstRawStorage[dstix]; // argb
                    int mv = maskRawStorage[maskix]; // argb

                    int faDivA = mv >>> 24, faDivR = (mv >>> 16) & 0xff, faDivG = (mv >>> 8) & 0xff, faDivB = mv & 0xff;
		            // A zero divisor yields MAX_VALUE so the min(1, ...) below saturates. A zero
		            // mask channel makes Fa 0, and a fully transparent destination (fbDiv 0) makes
		            // Fb 0, clearing its colour.
		            int faA = (faDivA==0)?Integer.MAX_VALUE:(255 * (dv >>> 24)) / faDivA,
                        faR = (faDivR==0)?Integer.MAX_VALUE:(255 * (dv >>> 24)) / faDivR,
                        faG = (faDivG==0)?Integer.MAX_VALUE:(255 * (dv >>> 24)) / faDivG,
                        faB = (faDivB==0)?Integer.MAX_VALUE:(255 * (dv >>> 24)) / faDivB,
                        fbDiv = dv >>> 24;
		            // Each Fb channel uses the source bit times the matching mask channel over the
		            // destination alpha. For example, a set bit, mask alpha 64 and Da 128 give
		            // 255*64/128 = 127, so Fb alpha is 128.
		            int fbA = (fbDiv==0)?Integer.MAX_VALUE:(255 * sv * (mv >>> 24)) / fbDiv,
                        fbR = (fbDiv==0)?Integer.MAX_VALUE:(255 * sv * ((mv >>> 16) & 0xff)) / fbDiv,
                        fbG = (fbDiv==0)?Integer.MAX_VALUE:(255 * sv * ((mv >>> 8) & 0xff)) / fbDiv,
                        fbB = (fbDiv==0)?Integer.MAX_VALUE:(255 * sv * (mv & 0xff)) / fbDiv;
		            // Fa = 1 - min(1, Da/M)
		            faA = (faA > 255) ? 0 : (255 - faA);
		            faR = (faR > 255) ? 0 : (255 - faR);
		            faG = (faG > 255) ? 0 : (255 - faG);
		            faB = (faB > 255) ? 0 : (255 - faB);

		            // Fb = 1 - min(1, sv*M/Da)
		            fbA = (fbA > 255) ? 0 : (255 - fbA);
		            fbR = (fbR > 255) ? 0 : (255 - fbR);
		            fbG = (fbG > 255) ? 0 : (255 - fbG);
		            fbB = (fbB > 255) ? 0 : (255 - fbB);

		            // Adding 127 rounds to nearest. Alpha is clamped to keep the packed byte in
		            // range.
		            int da = (sv * faDivA*faA + ((dv >>> 24) * fbA) + 127) / 255; if (da > 255) da = 255;
                    // Colour needs no clamp, since a channel times Fb over 255 stays within
                    // 0..255.
                    int dr = (((dv >>> 16) & 0xff) * fbR + 127) / 255,
                        dg = (((dv >>> 8) & 0xff) * fbG + 127) / 255,
                        db = ((dv & 0xff) * fbB + 127) / 255;
                    dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;

                    srcix++; dstix++; maskix++;
                }
            }
        }
    }
}
