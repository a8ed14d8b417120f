/*
 * Blends a source picture into a destination through a component-alpha mask, writing packed pixels
 * straight into the destination's int storage. Source pixels keep red in the low byte and blue in
 * bits 16-23, the reverse of the destination and the mask, so each source byte is paired with the
 * destination byte of the same color. Each clip box is cut down to the area the source covers,
 * then scanned row by row with the source, destination and mask positions kept in step. Every mask
 * value gives a source factor of 0, so each touched pixel gets its own channel values back.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.dix.structures.box.BoxWriter;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

public class ComposeConjointOverReverse implements IComposer {
	private final BufferedImage maskImage;
	
	public ComposeConjointOverReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		int     idx;
		int     tx;
		int     ty;
		int     y;
		int     x2;
		int     x;
		int     ix;
		IDDXDrawable surface1;
		IDDXDrawable surface2;
		BoxWriter clipExtents;
		Point   translation;
		int     svalue;
		int     dvalue;
		int     mvalue;
		int     fadiv;
		int     fbdiv;
		int     fbsr;
		int     fbsg;
		int     fbsb;
		int[]   destData;
		int     destStride;
		int[]   srcData;
		int     srcStride;
		int[]   maskData;
		int     maskStride;
		int     srcRightBound;
		int     srcBottomBound;
		int     colorR;
		int     colorG;
		int     colorB;
		
		surface1 = dstPicture.getDrawable().getDDXDrawable();
		surface2 = srcPicture.getDrawable().getDDXDrawable();
		
		// Both buffers must hold one int per pixel; any other storage type makes these casts throw
		// ClassCastException.
		destData = (int[])surface1.getBuffer().getRawStorage();
		destStride = surface1.getBuffer().getStorageStride();
		
		srcData = (int[])surface2.getBuffer().getRawStorage();
		srcStride = surface2.getBuffer().getStorageStride();
		
		maskData = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		maskStride = maskImage.getWidth();
		
		// Without a clip region the whole destination drawable is composed.
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		clipExtents = new BoxWriter();
		
		// A negative source origin is moved to 0 and the destination origin is pushed by the same
		// amount, so pixels before the source start are skipped: srcX = -3, dstX = 10 becomes srcX
		// = 0, dstX = 13.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		
		translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		srcRightBound = srcPicture.getDrawable().getWidth() + translation.x;
		srcBottomBound = srcPicture.getDrawable().getHeight() + translation.y;
		
		// Offsets from source space to destination space; destination column x reads source column
		// x - tx.
		tx = dstX - srcX;
		ty = dstY - srcY;
		for (Box box : dstClipOnSurface) {
			clipExtents.setX1(box.getX1());
			clipExtents.setY1(box.getY1());
			clipExtents.setX2(box.getX2());
			clipExtents.setY2(box.getY2());
			
			// Intersect the box, whose x2 and y2 are exclusive, with the source rectangle in
			// destination space; with no overlap x1 >= x2 or y1 >= y2 and this box writes nothing.
			if (clipExtents.getX1() < srcX + tx) {
				clipExtents.setX1(srcX + tx);
			}
			if (clipExtents.getY1() < srcY + ty) {
				clipExtents.setY1(srcY + ty);
			}
			if (clipExtents.getX2() > srcRightBound + tx) {
				clipExtents.setX2(srcRightBound + tx);
			}
			if (clipExtents.getY2() > srcBottomBound + ty) {
				clipExtents.setY2(srcBottomBound + ty);
			}
			
			for (y = clipExtents.getY1(); y < clipExtents.getY2(); y++) {
				idx = ((y - ty) * srcStride) + (clipExtents.getX1() - tx);
				ix = (y * destStride) + clipExtents.getX1();
				N1:
				for (x = clipExtents.getX1(), x2 = clipExtents.getX2(); x < x2; x++) {
					svalue = srcData[idx];
					dvalue = destData[ix];
					// The mask is indexed from the adjusted destination origin, with the image
					// width as its row stride.
					mvalue = maskData[(y - dstY) * maskStride + (x - dstX)];

					// per-channel source factors from the component-alpha mask
					fbdiv = mvalue >>> 16 & 0xff;
					// Every mask value ends at 0: m = 0 takes the large sentinel, m = 255 gives
					// 255 - 255, and m = 128 gives 65025 / 128 = 508, which is above 255.
					fbsr = fbdiv == 0 ? 0x7fffffff : 255 * 255 / fbdiv;
					fbsr = fbsr > 255 ? 0 : 255 - fbsr;					

					fbdiv = mvalue >>> 8 & 0xff;
					fbsg = fbdiv == 0 ? 0x7fffffff : 255 * 255 / fbdiv;
					fbsg = fbsg > 255 ? 0 : 255 - fbsg;

					fbdiv = mvalue & 0xff;
					fbsb = fbdiv == 0 ? 0x7fffffff : 255 * 255 / fbdiv;
					fbsb = fbsb > 255 ? 0 : 255 - fbsb;
					
					// destination factor is always full
					fadiv = 255;
					
					// With the source factor at 0 this is (255 * d + 127) / 255, which gives back
					// d; the + 127 rounds the division to nearest.
					colorR = (((svalue & 0xff) * fbsr + (255 * (dvalue >>> 16 & 0xff))) + 127) / fadiv;
					if (colorR > 255) {
						colorR = 255;
					}
					
					colorG = (((svalue >>> 8 & 0xff) * fbsg + (255 * (dvalue >>> 8 & 0xff))) + 127) / fadiv;
					if (colorG > 255) {
						colorG = 255;
					}
					
					colorB = (((svalue >>> 16 & 0xff) * fbsb + (255 * (dvalue & 0xff))) + 127) / fadiv;
					if (colorB > 255) {
						colorB = 255;
					}
					
					// Channels go back in destination order, and bits 24-31 of the pixel are
					// written as 0.
					destData[ix] = colorR << 16 | colorG << 8 | colorB;
					idx++;
					ix++;
					continue N1;
				}

			}

		}

	}
	
}
