/*
 * Blends each source pixel with the matching destination pixel, channel by channel, for 24-bit
 * blue-green-red surfaces with no repeat. The clip boxes are trimmed to the translated source
 * area, and the source and destination indices advance together along each row. Every channel is
 * computed as source times fa plus destination times its factor, plus 127, divided by 255. With fa
 * set to 0 and each destination factor set to 255, the source adds nothing, the channels keep
 * their values, and the stored pixel's top byte becomes zero.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Handle drawing for <code>PictOpSaturate</code>
 * 
 */
public class ComposeSaturate implements IComposer {

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface,  int srcX, int srcY, int dstX, int dstY) {
		IDDXDrawable dstDrawable = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcDrawable = srcPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer dstSurface = dstDrawable.getBuffer();
		int[] dstRawStorage = (int[])dstSurface.getRawStorage();
		int dstStride = dstSurface.getStorageStride();
		
		ISurfaceBuffer srcSurface = srcDrawable.getBuffer();
		int[] srcRawStorage = (int[])srcSurface.getRawStorage();
		int srcStride = srcSurface.getStorageStride();
		
		// With no clip, the destination drawable's whole extent is used as the region.
		if (null == dstClipOnSurface) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// A negative source origin is clamped to zero and the destination origin moves by the same
		// amount, so both indices stay paired.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		}
		
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}

		// The right and bottom limits come from the source size plus its surface translation, so
		// reads stay within that width and height.
		Point srcOffset = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcBoundX = srcPicture.getDrawable().getWidth() + srcOffset.x;
		int srcBoundY = srcPicture.getDrawable().getHeight() + srcOffset.y;
		
		int destTranslationX = dstX - srcX;
		int destTranslationY = dstY - srcY;

		for (Box box : dstClipOnSurface) {
			int x1 = box.getX1();
			int y1 = box.getY1();
			int x2 = box.getX2();
			int y2 = box.getY2();
			int fa,fb,fg,fr;
			int s,d;
			int sr, sg, sb;
			int db, dg, dr;
			
			if (x1 < srcX + destTranslationX) {
				x1 = srcX + destTranslationX;
			}
			
			if (y1 < srcY + destTranslationY) {
				y1 = srcY + destTranslationY;
			}
			
			if (x2 > srcBoundX + destTranslationX) {
				x2 = srcBoundX + destTranslationX;
			}
			
			if (y2 > srcBoundY + destTranslationY) {
				y2 = srcBoundY + destTranslationY;
			}
			

			for (int y = y1;y < y2;++y) {
				// Destination row y and column x1 map to source row y minus the Y translation and
				// column x1 minus the X translation. Both indices then step by one per pixel.
				int srcix = (y - destTranslationY) * srcStride + (x1 - destTranslationX);
				int dstix = y * dstStride + x1;
				for (int x = x1;x < x2;++x) {
					
					// Only the low three bytes of each pixel take part, split into red, green and
					// blue by mask and shift.
					s = srcRawStorage[srcix];
					sr = s & 0xff;
					sg = (s>>>8) & 0xff;
					sb = (s>>>16) & 0xff;
					
					d = dstRawStorage[dstix];
					dr = d & 0xff;
					dg = (d>>>8) & 0xff;
					db = (d>>>16) & 0xff;
					
					int faDiv = 0xff;
					fa = 0;
					if (fa > 0xff) {
						fa = 0xff;
					}

					fr = 0xff;
					fg = 0xff;
					fb = 0xff;
									
					// Adding 127 before dividing by 255 rounds to nearest. For a destination
					// channel of 200, (0 + 200 * 255 + 127) / 255 = 51127 / 255 = 200, so the
					// channel is unchanged.
					dr = (sr * fa + dr * fr + 0xff/2)/0xff;
					if (dr > 0xff) {
						dr = 0xff;
					}

					dg = (sg * fa + dg * fg + 0xff/2)/0xff;
					if (dg > 0xff) {
						dg = 0xff;
					}
					
					db = (sb * fa + db * fb + 0xff/2)/0xff;
					if (db > 0xff) {
						db = 0xff;
					}

					// The channels are repacked with blue at bits 16 to 23 and a zero top byte
					// before being stored.
					d = (db<<16) | (dg<<8) | dr;
					dstRawStorage[dstix] = d;
					
					++srcix;
					++dstix;
				}
			}
		}
	}
}
