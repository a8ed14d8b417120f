package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_a1.repeat_none.camask_r8g8b8;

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
 * CompositeSrcOver_noca with a dest format of a8 and a source format of a1 and pictOp Over.
 * Acts like a stencil.
 */
public class ComposeConjointOver implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeConjointOver(final BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Sets each a8 destination value to 255 where the a1 source bit is 1 and to 0 where it is 0,
	 * inside both the clip and the mapped source rectangle.
	 */
	@SuppressWarnings("boxing")
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
	                    Region dstClipOnSurface,
	                    int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable(); // Owner of the dst surface.
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable(); // Owner of the src surface.
		ISurfaceBuffer surfaceBuffer;
		
		surfaceBuffer = surfaceOwner.getBuffer(); // Get buffer information for dst image.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		surfaceBuffer = srcOwner.getBuffer(); // Get buffer information for src image.
		int[] srcRawStorage = (int[]) surfaceBuffer.getRawStorage();
		// Stride in ints times 32 is a stride in bits, so srcix below counts pixels of the packed
		// a1 source.
		int srcStride = surfaceBuffer.getStorageStride()<<5; // 1 bit per pixel
		
		// The mask must be a DataBufferInt image covering every clipped pixel relative to dstX and
		// dstY.
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		
		if (dstClipOnSurface == null)
		{
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		// Make sure offsets are positive
		if (srcX < 0) { dstX -= srcX; srcX = 0; }
		// Shifting dst with src keeps toDestX and toDestY unchanged.
		if (srcY < 0) { dstY -= srcY; srcY = 0; }
		
		// Calculate region of source Picture, in dst surface coordinates
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
		
		// Calculate the translation required to go from src to dst coordinates
		int toDestX = dstX - srcX; // Safe ?
		int toDestY = dstY - srcY; // Safe ?
		
		for (Box box: dstClipOnSurface)
		{
			int dx1 = box.getX1(), dy1 = box.getY1();
			int dx2 = box.getX2(), dy2 = box.getY2();
			
			// Clamping can empty the box (dx1 >= dx2), and then the box is skipped.
			if (dx1 < srcX+toDestX) dx1 = srcX+toDestX;
			if (dy1 < srcY+toDestY) dy1 = srcY+toDestY;
			if (dx2 > srcX2+toDestX) dx2 = srcX2+toDestX;
			if (dy2 > srcY2+toDestY) dy2 = srcY2+toDestY;
			
			for (int y = dy1; y < dy2; y++)
			{
				int srcix = ((y-toDestY)*srcStride + dx1-toDestX);
				int dstix = y*dstStride + dx1;
				int maskix = (y-dstY)*maskStride + (dx1-dstX);

				for (int x = dx1; x < dx2; x++)
				{
					// Most significant bit first: srcix 37 reads word 1 shifted right by 26.
					int sv = (srcRawStorage[srcix>>5] >>> (31 - (srcix & 31))) & 1; // 0..1 // Switch // ca (RGB) not used
					byte dv = (dstRawStorage[dstix]); // 0..255 // a only // ca (alpha) not used
					int mv = (maskRawStorage[maskix]); // Mask // currently not used
					int da; // Dest alpha

					int fbDiv = dv&0xff, fbA; // Factor alpha in 0...255 range // (All applicable operations eliminated, some divide things)
					fbA = sv*255*255;
					// MAX_VALUE covers dv 0. For a set bit 65025/dv exceeds 255 for dv 1..254 and is
					// 255 at dv 255, so fbA ends at 0; for a clear bit it ends at 255.
					if (fbDiv==0) fbA = Integer.MAX_VALUE; else fbA /= fbDiv; if (fbA>255) fbA = 0; else fbA = 255-fbA;
					
					// sv 1 gives (65025+127)/255 = 255 and sv 0 keeps dv, so the sum tops out at
					// 255.
					da = (255*(sv*255) + (dv&0xff)*fbA + 127)/255; // New dest value with alpha // TODO: currently ca (RGB) not used // TODO or 255*sv?
					if (da>255) da = 255;
					
					dstRawStorage[dstix] = (byte) da; // New value

					srcix++; // Incr index in input array
					dstix++; // Incr index in output array
					maskix++;
				}
			}
		}
	}
}
