package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8r8g8b8.repeat_1x1.camask_r8g8b8;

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
 * Do the following..
 * 
 *     Dc = (Dc * MSa)  /  255
 *     Da = MSa
 */

public class ComposeAtopReverse implements IComposer {
	private final BufferedImage maskImage;
	
	
	public ComposeAtopReverse(BufferedImage maskImage) {
		this.maskImage = maskImage;
	}


	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY) {
		// Only the source alpha is read; it scales the mask in the destination factor.
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
		int dstStride = surfaceBuffer.getStorageStride();
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		int maskStride = maskImage.getWidth();
		// The source alpha scales each mask channel in Fb (alpha_s = Sa * M).
		int sa = ((int[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 24;
		
		if (dstClipOnSurface == null) {
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
		}
		
		for (Box box : dstClipOnSurface) {
			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
			
			
			for (int y=dy1; y < dy2; y++) {
				int dstIndex = (y * dstStride) + dx1;
				// Mask is addressed relative to (dstX, dstY) with its width as stride; clip boxes
				// must stay inside it.
				int maskIndex = ((y - dstY) * maskStride) + (dx1 - dstX);
				
				for (int x=dx1; x < dx2; x++) {
					int dstValue = dstRawStorage[dstIndex];
					int maskValue = maskRawStorage[maskIndex];
					
					// Each mask channel times the source alpha scales the destination channel of
					// the same colour.
					int dstFactorR = ((sa * ((maskValue >>> 16) & 0xFF) + 127) / 255);
					int dstFactorG = ((sa * ((maskValue >>> 8) & 0xFF) + 127) / 255);
					int dstFactorB = ((sa * (maskValue & 0xFF) + 127) / 255);
					
					// red
					int resultR = (((dstValue) & 0xFF) * dstFactorR + 127) / 255;
					// green
					int resultG = (((dstValue >>> 8) & 0xFF) * dstFactorG + 127) / 255;
					// blue
					int resultB = (((dstValue >>> 16) & 0xFF) * dstFactorB + 127) / 255;
					
					// Adding 127 before dividing by 255 rounds to nearest: Dc=1, mask 128 and an
					// opaque source give (128+127)/255 = 1 rather than 0. The largest case,
					// 255*255+127, still divides to 255, so no clamp is needed.
					dstRawStorage[dstIndex] = (resultB << 16) |  (resultG << 8) | resultR;
					
					dstIndex++;
					maskIndex++;
				}
			}
		}
	}

}
