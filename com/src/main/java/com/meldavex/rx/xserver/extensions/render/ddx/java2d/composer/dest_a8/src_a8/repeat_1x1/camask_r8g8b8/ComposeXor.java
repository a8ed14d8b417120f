package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a8.repeat_1x1.camask_r8g8b8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/**
  Dca.sat,Disa = (1-Da).Sca + (1-Sa).Dca
*/
public class ComposeXor implements IComposer
{
	private final BufferedImage maskImage;

	/**
	 * The mask image is kept as given and read on every compose call. Its raster must be backed by
	 * a DataBufferInt, or the cast in compose fails.
	 */
	public ComposeXor(final BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	da = dstrawstorage[x] & 0xff; - the surface color
	mv = r|g|b - the mask (alpha should be discarded)
	use the green for all components (Java2d does not support A8 masks)
	faA = faR = faG = faB = (255 - da)
	fbA = fbR = fbG = fbB = (255 - sa);
	rA = (sa*faA + da*fbA + 127)/255
	if rA > 255 rA = 255
	*/
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture, Region dstClipOnSurface, final int srcX, final int srcY, final int dstX, final int dstY)
	{
		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		final IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final byte[] dstRawStorage = (byte[])surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();

		final ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
		final byte[] srcRawStorage = (byte[])srcBuffer.getRawStorage();
		// A8 always repeat so no need for srcStride, always 1x1 so srcX/srcY will always be 0

		final byte sv = srcRawStorage[0];
		// Mask pixels are one int each, with the image width as row stride, addressed from (dstX,
		// dstY). Every clip box must lie inside that placement, or the read leaves the array.
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		// A null clip means the whole destination drawable.
		if(dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		for(final Box box : dstClipOnSurface)
		{
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();

			for(int y=dy1; y<dy2; y++)
			{
				int dstix  = y * dstStride + dx1;
				int maskix = (y-dstY) * maskStride + (dx1 - dstX);
				for(int x=dx1; x<dx2; x++)
				{
					final byte dv = dstRawStorage[dstix];
					final int  mv = maskRawStorage[maskix];

					// fa is the destination transparency, 255 - da.
					final int fa = 255 - (dv & 0xff);
					final int fbA = 255 - (sv & 0xff);

					// Adding 127 rounds the division to nearest. Example: sa=200 and da=60 give
					// fa=195 and fbA=55, and (39000 + 3300 + 127)/255 = 166. The old destination
					// is kept in proportion to fbA, the source transparency.
					int da = ((sv & 0xff) * fa + ((dv & 0xff) * fbA) + 127)/255;
					if(da > 255) da = 255;

					dstRawStorage[dstix] = (byte)da;

					dstix++;
					maskix++;
				}
			}
		}
	}
}
