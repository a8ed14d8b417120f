package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_b8g8r8.repeat_none.camask_a8r8g8b8;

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
import java.util.Iterator;

/**
 * Disjoint In onto an 8-bit alpha destination. Only the mask alpha is read and the source counts
 * as opaque, so the new destination alpha is the mask alpha times the source factor.
 */
public class ComposeDisjointIn implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();		
		byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();		
		
		// Get the actual stride of the underlying surface
		int dstStride = surfaceBuffer.getStorageStride();
		
		// The mask is separate from the target (is not directly held on the surface)
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		// If we don't have a explicit clip from the picture, let's use the dst drawable's one
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		int edX, edY;
		int dtofs, doffset;
		
		// If the src is off in a bit, let's adjust it across
		if (srcX < 0) {
			// Shift the destination by the same amount so the source/destination pairing is kept
			// while the source starts at 0.
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		}
		// Let's work out how much of the source (without repeats yet) we can use to 
		// composite from.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		edX = srcPicture.getDrawable().getWidth() + translation.x;
		edY = srcPicture.getDrawable().getHeight() + translation.y;
		dtofs = dstX - srcX;
		doffset = dstY - srcY;

		int dx1, dx2;
		int dy1, dy2;

		Iterator<Box> clipBoxIter = dstClipOnSurface.iterator();
		
		while (clipBoxIter.hasNext()) {
			Box nextClipRegionBox = clipBoxIter.next();
			
			// work out the borders we can fill
			dx1 = nextClipRegionBox.getX1();
			dy1 = nextClipRegionBox.getY1();
			dx2 = nextClipRegionBox.getX2();
			dy2 = nextClipRegionBox.getY2();
			
			// Clip the box to where source pixels exist; an empty result skips the box.
			if (dx1 < srcX + dtofs) {
				dx1 = srcX + dtofs;
			}
			if (dy1 < srcY + doffset) {
				dy1 = srcY + doffset;
			}
			if (dx2 > edX + dtofs) {
				dx2 = edX + dtofs;
			}
			if (dy2 > edY + doffset) {
				dy2 = edY + doffset;
			}
			int dstix, maskix;
			for (int y = dy1; y < dy2; y++) {
				dstix = y * dstStride + dx1;
				// The mask lines up with the destination origin given by dstX/dstY, not with the
				// surface origin.
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				int x = dx1;
				while (x < dx2)
				{
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					int fa;
					{
						int fa_div_a = mv >>> 24;
						// This ratio is (1 - dst alpha) / mask alpha on a 0..255 scale. A zero
						// mask alpha gives the MAX_VALUE sentinel.
						fa = fa_div_a == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv & 0xff)) / fa_div_a;
						
						// fa = max(0, 1 - ratio), so any ratio above 1, the sentinel included,
						// gives 0. With dv=200 and mask alpha 200 the ratio is 70, fa is 185 and
						// the destination becomes 200*185/255 = 145.
						if (fa > 255)
						{
							fa = 0;
						}
						else
						{
							fa = 255 - fa;
						}
						
						dstRawStorage[dstix] = (byte)(((mv >>> 24) * fa + 127) / 255);
					}
					
					x++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
