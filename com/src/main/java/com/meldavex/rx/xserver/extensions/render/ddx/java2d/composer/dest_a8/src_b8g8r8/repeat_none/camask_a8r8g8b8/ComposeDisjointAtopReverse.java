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
 * Disjoint AtopReverse onto an 8-bit alpha destination. Only the alpha byte of each 32-bit mask
 * pixel is read, and the source always counts as fully opaque (255).
 */
public class ComposeDisjointAtopReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse(BufferedImage maskImage)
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
			// A negative source origin moves the destination origin by the same amount, so each
			// destination pixel still pairs with the same source pixel. For example, srcX=-3 and
			// dstX=10 become srcX=0 and dstX=13.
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
			
			// Clamp the box to the source area mapped into destination space, where srcX + dtofs
			// equals dstX. If the box ends up empty, the loops below do nothing.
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
				// The mask is indexed relative to dstX/dstY, so mask pixel (0,0) lies under the
				// first destination pixel of the operation.
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				int x = dx1;
				while (x < dx2)
				{
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					int fa;
					int fb;
					{
						int fa_div_a = mv >>> 24;
						// fa = min(1, (1 - dst alpha) / mask alpha), scaled to 0..255. A zero mask
						// alpha gives the MAX_VALUE sentinel, which is clamped to 255 before it is
						// ever multiplied.
						fa = fa_div_a == 0 ? Integer.MAX_VALUE : 255 * (255 - (dv & 0xff)) / fa_div_a;
						if (fa > 255)
						{
							fa = 255;
						}
						int fb_div = (dv & 0xff);
						// A zero destination alpha likewise gives the sentinel, which leads to fb
						// = 0 below.
						fb = (fb_div == 0) ? Integer.MAX_VALUE : 255 * (255 - (mv >>> 24)) / fb_div;
						
						/* Special case for 'Disjoint' rules: If the ratio is bigger than 1, then
						 * the destination factor is 0
						 */
						
						if (fb > 255)
						{
							fb = 0;
						}
						else
						{
							fb = 255 - fb;
						}
						// This is a rounded divide by 255. With dv=200 and mask alpha 200, fa=70
						// and fb=255-70=185, so res=(14000+37000+127)/255=200.
						int res = ((mv >>> 24) * fa + (dv & 0xff) * fb + 127) / 255;
						if (res > 255)
						{
							res = 255;
						}
						dstRawStorage[dstix] = (byte) res;
					}
					
					x++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
