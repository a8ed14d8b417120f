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
 * Only the destination, the mask and the source bits are read. The source drawable's size and
 * translation also clip the boxes.
 */
public class ComposeDisjointInReverse implements IComposer {
	
	
	private final BufferedImage maskImage;
	
	public ComposeDisjointInReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, 
			int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = ((int[]) surfaceBuffer.getRawStorage());
		int dstStride = surfaceBuffer.getStorageStride();
		
		ISurfaceBuffer srcBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
		int[] srcRawStorage = ((int[]) srcBuffer.getRawStorage());
		/* Source is one bit per pixel, most significant bit first; stride is counted in bits */
		int srcStride = srcBuffer.getStorageStride() << 5;
		
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		int toDestX = dstX - srcX;
		int toDestY = dstY - srcY;
		
		// Each box is clamped to the source extent mapped into destination space.
		// Only the source bits are read.
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			/* Loop boundary accounts for source clipping */
			if (dx1 < srcX + toDestX) { dx1 = srcX + toDestX; }
			if (dy1 < srcY + toDestY) { dy1 = srcY + toDestY; }
			if (dx2 > srcX2 + toDestX) { dx2 = srcX2 + toDestX; }
			if (dy2 > srcY2 + toDestY) { dy2 = srcY2 + toDestY; }
			
			for (int y = dy1; y < dy2; ++y) {
				int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
				int dstix = y * dstStride + dx1;
				// The mask row and column are measured from dstX, dstY, so the mask has to cover
				// the destination rectangle starting there.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				for (int x = dx1; x < dx2; ++x, ++srcix, ++dstix, ++maskix) {
					int sv = (srcRawStorage[srcix >> 5] >>> (Integer.SIZE - 1 - (srcix & (Integer.SIZE - 1)))) & 1;
					int dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					/* Destination factor divisor is the destination alpha */
					int fbDiv = (dv >>> 24);
					/* Replace division by zero with max value */
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - sv * (mv >>> 24))) / fbDiv);
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - sv * ((mv >>> 16) & 0xff))) / fbDiv);
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - sv * ((mv >>> 8) & 0xff))) / fbDiv);
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : ((255 * (255 - sv * (mv & 0xff))) / fbDiv);
					
					// A zero destination alpha, or a quotient above 255, gives a factor of 0;
					// otherwise the factor is 255 minus the quotient. For example, sv 1 and Da 255 with a
					// mask channel of 0 gives a quotient of 255 and a factor of 0, while a mask
					// channel of 255 gives a factor of 255.
					fbA = fbA > 255 ? 0 : (255 - fbA);
					fbR = fbR > 255 ? 0 : (255 - fbR);
					fbG = fbG > 255 ? 0 : (255 - fbG);
					fbB = fbB > 255 ? 0 : (255 - fbB);

					// Each channel is scaled by its own mask-derived factor, with rounding. When
					// Da is 0, every channel becomes 0.
					int da = ((dv >>> 24) * fbA + 255 / 2) / 255;
					int dr = (((dv >>> 16) & 0xff) * fbR + 255 / 2) / 255;
					int dg = (((dv >>> 8) & 0xff) * fbG + 255 / 2) / 255;
					int db = ((dv & 0xff) * fbB + 255 / 2) / 255;

					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg << 8) | db;
				}
			}
		}
	}
		
	
}
