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
 * Disjoint Over onto an 8-bit alpha destination. The source counts as opaque with a full factor,
 * weighted by the mask alpha, and only the mask alpha is read.
 */
public class ComposeDisjointOver implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeDisjointOver(BufferedImage maskImage)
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
			// Shift the destination origin to match a negative source origin, so each destination
			// pixel keeps its source pixel.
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
			
			// Limit the box to the source extent placed at dstX/dstY; an empty box is skipped.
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
				// The mask is indexed from dstX/dstY.
				maskix = (y - dstY) * maskStride + (dx1 - dstX);
				int x = dx1;
				while (x < dx2)
				{
					byte dv = dstRawStorage[dstix];
					int mv = maskRawStorage[maskix];
					int fb;
					{
						int fb_div = (dv & 0xff);
						// fb = min(1, (1 - mask alpha) / dst alpha). A zero destination alpha
						// gives the sentinel, clamped to 255 before use.
						fb = (fb_div == 0) ? Integer.MAX_VALUE : 255 * (255 - (mv >>> 24)) / fb_div;
						
						if (fb > 255)
						{
							fb = 255;
						}
						// The source term is the opaque source weighted by the mask alpha; a zero
						// mask alpha leaves the destination unchanged.
						int res = ((mv >>> 24) * 255 + (dv & 0xff) * fb + 127) / 255;
						if (res > 255)
						{
							res = 255;
						}
						dstRawStorage[dstix] = (byte)res;
					}
					
					x++;
					dstix++;
					maskix++;
				}
			}
		}
	}
}
