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
 * CompositeSrcOut_noca with a dest format of a8 and a source format of a1 and pictOp Out_Reverse.
 * Acts like a stencil¬¬: 0 when overlap opaque part of mask; 255 when overlap transparent part of mask, but also when outside mask.
 */
public class ComposeConjointOutReverse implements IComposer
{
	private final BufferedImage maskImage;
	
	public ComposeConjointOutReverse(final BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/**
	 * Every byte inside the clip and the mapped source rectangle ends up 0 where the source bit is
	 * 1 and keeps its value where it is 0.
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
		
		int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
		// The mask must be a DataBufferInt image covering every clipped pixel relative to dstX and
		// dstY.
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
					int sv = (srcRawStorage[srcix>>5] >>> (31 - (srcix & 31))) & 1; // 0..1 // Switch // ca (RGB) not used
					byte dv = (dstRawStorage[dstix]); // 0..255 // a only // ca (alpha) used
					int mv = (maskRawStorage[maskix]); // Mask // currently not used
					int da; // Dest alpha

					int fbDiv = dv&0xff, fbA; // Factor (based on dest) in 0...255 range // (All applicable operations eliminated, some divide things)
					fbA = sv*255*255;
					// MAX_VALUE avoids dividing by zero when dv is 0 and then maps to 0. With a set
					// bit, for dv 1..254, 65025/dv exceeds 255 and gives 0; for dv 255 it is 255,
					// and 255-255 = 0. With a clear bit fbA is 255.
					if (fbDiv==0) fbA = Integer.MAX_VALUE; else fbA /= fbDiv; if (fbA>255) fbA = 0; else fbA = 255-fbA;
					
					// With fbA 0 the result is 127/255 = 0 for every dv; fbA 255 keeps dv.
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
