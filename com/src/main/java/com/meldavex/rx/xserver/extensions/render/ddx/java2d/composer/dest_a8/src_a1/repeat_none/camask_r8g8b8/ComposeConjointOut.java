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
 * CompositeSrcOut_noca with a dest format of a8 and a source format of a1 and pictOp Out.
 * Acts like a stencil¬¬: 0 when overlap opaque part of mask; 255 when overlap transparent part of mask, but also when outside mask.
 */
public class ComposeConjointOut implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeConjointOut(final BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Sets each a8 destination value to 255 - dv where the a1 source bit is 1 and to 0 where it is
	 * 0, only inside both the clip and the mapped source rectangle.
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
		// Shifting dst with src keeps the offset: srcY -2, dstY 5 becomes srcY 0, dstY 7, and
		// toDestY stays 7.
		if ( srcY < 0) { dstY -= srcY; srcY = 0; }
		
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
			
			// Clamping can empty the box (dx1 >= dx2 or dy1 >= dy2), and then nothing is written
			// for it.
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
					// Most significant bit first: srcix 37 reads word 1 shifted right by 26, which
					// is its sixth bit from the top.
					int sv = (srcRawStorage[srcix>>5] >>> (31 - (srcix & 31))) & 1; // 0..1 // Switch // ca (RGB) not used
					byte dv = (dstRawStorage[dstix]); // 0..255 // a only // ca (alpha) not used
					int mv = (maskRawStorage[maskix]); // Mask // currently not used
					int da; // Dest alpha

					int faDivA = 255, faA; // Factor alpha in 0...255 range // (All applicable operations eliminated)
					// faA equals dv and never exceeds 255, so it always becomes 255 - dv.
					faA = (faDivA*(dv&0xff))/255; if (faA>255) faA = 0; else faA = 255-faA; // Factor alpha
					
					// For dv 200 and sv 1, faA is 55 and (255*55+127)/255 = 55. With sv 0 the
					// result is 0.
					da = (sv*255*faA + 127)/255; // New dest value with alpha // TODO: currently ca (RGB) not used
					
					dstRawStorage[dstix] = (byte) da; // New value
					
					srcix++; // Incr index in input array
					dstix++; // Incr index in output array
					maskix++;
				}
			}
		}
	}
}
