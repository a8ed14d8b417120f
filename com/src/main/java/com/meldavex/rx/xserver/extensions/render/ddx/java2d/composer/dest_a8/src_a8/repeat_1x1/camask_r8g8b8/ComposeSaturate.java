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
 Dca.sat,Disa = min(Sa,1-Da).Sca + Dca
*/
public class ComposeSaturate implements IComposer
{
	private final BufferedImage maskImage;

	/**
	 * The mask image is kept as given and read on every compose call. Its raster must be backed by
	 * a DataBufferInt, or the cast in compose fails.
	 */
	public ComposeSaturate(final BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	da = dstrawstorage[x] & 0xff; - the surface color
	mv = r|g|b - the mask (alpha should be discarded)
	use the green for all components (Java2d does not support A8 masks)
	faA = faR = faG = faB = (255*(255-da))/sa
	if fa > 255 fa = 255

	fbA = fbR = fbG = fbB = 255 always (Da=1).
	rA = ((sa*faA + da*255 + 127)/255)
	if rA ... > 255 rA = 255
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
		// Mask pixels are one int each, and the image width is the row stride. They are addressed
		// from the destination origin (dstX, dstY), so every clip box must lie inside the mask
		// placed there, or the read leaves the array.
		final int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		final int maskStride = maskImage.getWidth();

		// A null clip means the whole destination drawable. An empty region writes nothing.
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

					// faA = min(1, (1-Da)/Sa) scaled to 255; a zero source alpha adds nothing, so any faA serves.
					int faA = (sv & 0xff) == 0 ? 255 : (255*(255-(dv & 0xff))) / (sv & 0xff);
					if(faA > 255) faA = 255;

					// Adding 127 before dividing by 255 rounds to nearest. Example: sa=128 and
					// da=100 give faA=308 clamped to 255, and (32640 + 25500 + 127)/255 = 228.
					int da = ((sv & 0xff) * faA + ((255*(dv & 0xff))) + 127) / 255;
					if(da > 255) da = 255;

					// The clamp keeps da in 0..255, so the byte cast stores it unchanged.
					dstRawStorage[dstix] = (byte)da;

					dstix++;
					maskix++;
				}
			}
		}
	}
}
