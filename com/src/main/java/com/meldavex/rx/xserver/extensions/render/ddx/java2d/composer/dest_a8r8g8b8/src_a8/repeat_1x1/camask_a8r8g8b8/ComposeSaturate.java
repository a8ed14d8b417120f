/*
 * Applies Saturate in place to the destination's int ARGB storage with one source alpha byte and a
 * per-pixel ARGB mask, walking each clip box, or the full drawable extents when the clip is null.
 * Only the alpha channel changes: the source alpha, weighted by the mask alpha and a factor capped
 * at 255, is added to the destination alpha, and colour is written back as read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_a8r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeSaturate implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeSaturate(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,
			int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		byte[] srcRawStorage = (byte[]) srcBuffer.getRawStorage();
		// Only element 0 is read, so every pixel uses this one signed byte, masked with 0xff where
		// it is used.
		byte sv = srcRawStorage[0];
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			for (int y = dy1; y < dy2; y++) {
				int dstix = y*dstStride+dx1;
				// The mask is indexed from (dstX, dstY), so its row is y-dstY and its column
				// starts at dx1-dstX.
				int maskix = (y-dstY)*maskStride+(dx1-dstX);
				for(int x = dx1; x < dx2; x++, dstix++, maskix++) {
					int dv = dstRawStorage[dstix]; // aRGB
					int mv = maskRawStorage[maskix]; // aRGB
					int faDivA = ((sv & 0xff) * (mv >>> 24) + 127) / 255;
					// Unlike faDivA, the colour divisors are the raw mask channels, with no source
					// factor.
					int faDivR = (mv >>> 16)&0xff;
					int faDivG = (mv >>> 8)&0xff;
					int faDivB = (mv)&0xff;
					
					// Each factor is (255 - dest alpha) * 255 / (sv * mask channel). A zero divisor
					// would divide by zero, so it takes MAX_VALUE and the clamp below brings it to
					// 255. For example, dest alpha 128, sv 255 and mask alpha 254 give 255*127/254
					// = 127.
					int faA = faDivA == 0 ? Integer.MAX_VALUE : 255 * (255-(dv >>> 24)) / faDivA;
					int faR = faDivR == 0 ? Integer.MAX_VALUE : 255 * (255-(dv >>> 24)) / faDivR;
					int faG = faDivG == 0 ? Integer.MAX_VALUE : 255 * (255-(dv >>> 24)) / faDivG;
					int faB = faDivB == 0 ? Integer.MAX_VALUE : 255 * (255-(dv >>> 24)) / faDivB;
					
					// These clamps also turn the MAX_VALUE case into exactly 255.
					if (faA > 255) faA = 255;
					if (faR > 255) faR = 255;
					if (faG > 255) faG = 255;
					if (faB > 255) faB = 255;

					// For example, source 255, mask alpha 254 and dest alpha 128 give a source
					// term 254 and factor 127, so (32258+32640+127)/255 = 255.
					int da = (((((sv & 0xff) * (mv >>> 24) + 127) / 255)*faA + 255 * (dv >>> 24) + 127) / 255);
					if (da > 255) da = 255;
					
					int dr = (dv >>> 16)&0xff;
					int dg = (dv >>> 8)&0xff;
					int db = (dv)&0xff;
					
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
	
}
