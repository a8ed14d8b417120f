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
 * CompositeSrcIn_noca with a dest format of a8 and a source format of a1 and pictOp In_Reverse.
 * Acts like a stencil.
 */
public class ComposeConjointInReverse implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeConjointInReverse(final BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Each byte keeps its value where the source bit is 1 and is cleared where it is 0, inside the
	 * clip and the mapped source rectangle.
	 */
	@SuppressWarnings("boxing")
	@Override
	public void compose(final Picture srcPicture, final Picture dstPicture,
	                    Region dstClipOnSurface,
	                    int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable(); // Owner of the dst surface.
		ISurfaceBuffer surfaceBuffer;
		
		surfaceBuffer = surfaceOwner.getBuffer(); // Get buffer information for dst image.
		byte[] dstRawStorage = (byte[]) surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		surfaceBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer(); // Get buffer information for src image.
		int[] srcRawStorage = (int[]) surfaceBuffer.getRawStorage();
		int srcStride = surfaceBuffer.getStorageStride()<<5; // 1 bit per pixel
		
		// The mask must be backed by a DataBufferInt and cover every clipped pixel relative to
		// dstX and dstY.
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
			
			// Clamping to the mapped source rectangle can leave dx1 >= dx2, and then the row loop
			// writes nothing.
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
					int sv = (srcRawStorage[srcix>>5] >>> (31 - (srcix & 31))) & 1; // 0..1 // Switch // ca (RGB) not used
					byte dv = (dstRawStorage[dstix]); // 0..255 // a only // ca (alpha) used
					int mv = (maskRawStorage[maskix]); // Mask // currently not used
					int da; // Dest alpha

					int fbDiv = dv&0xff, fbA; // Factor (based on dest) in 0...255 range // (All applicable operations eliminated, some divide things)
					fbA = sv*255*255;
					// Integer.MAX_VALUE takes the place of dividing by zero when dv is 0. With a set
					// bit any dv from 1 to 254 gives 65025/dv above 255, and dv 255 gives exactly
					// 255, so fbA ends at 255; a clear bit gives 0.
					if (fbDiv==0) fbA = Integer.MAX_VALUE; else fbA /= fbDiv; if (fbA>255) fbA = 255;
					
					// With fbA 255, (dv*255+127)/255 = dv, so dv 100 stays 100; fbA 0 gives 0.
					da = ((dv&0xff)*fbA + 127)/255; // New dest value with alpha // TODO: currently ca (RGB) not used
					
					dstRawStorage[dstix] = (byte) da; // Store new value

					srcix++; // Incr index in input array
					dstix++; // Incr index in output array
					maskix++;
				}
			}
		}
	}
}
