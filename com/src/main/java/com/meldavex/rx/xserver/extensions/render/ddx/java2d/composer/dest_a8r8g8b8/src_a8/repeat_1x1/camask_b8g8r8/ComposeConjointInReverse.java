package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_1x1.camask_b8g8r8;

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
 * Reverse conjoint in: only the single source alpha byte is read; each destination colour channel
 * is scaled by the source alpha times mask to destination alpha ratio and alpha by the
 * source-to-destination-alpha ratio, capped at 255.
 */
public class ComposeConjointInReverse implements IComposer {

	private final BufferedImage maskImage;

	public ComposeConjointInReverse(final BufferedImage maskImage) {
		this.maskImage = maskImage;
	}
	
	@Override
	public void compose(
			    final Picture srcPicture
			  , final Picture dstPicture
			  , Region dstClipOnSurface
			  , final int srcX
			  , final int srcY
			  , final int dstX
			  , final int dstY
		) {

		final IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		
		final ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
		final int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
		final int dstStride = surfaceBuffer.getStorageStride();	
		// The source repeats one alpha byte for every pixel.
		final byte sv = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0];
		
		int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
		
		final int maskStride = maskImage.getWidth();
		
		if(dstClipOnSurface==null){
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());			
		}
		
		for(Box box : dstClipOnSurface){
			final int dx1 = box.getX1();
			final int dy1 = box.getY1();
			final int dx2 = box.getX2();
			final int dy2 = box.getY2();
			
			for(int y = dy1; y < dy2;  y++){
				int dstix = y * dstStride + dx1;
				// The mask is indexed relative to dstX and dstY, so clip boxes must lie within the
				// mask at that offset.
				int maskix = (y - dstY) * maskStride + (dx1 - dstX);
				
				for(int x = dx1;  x < dx2;  x++, dstix++, maskix++){
					final int dv = dstRawStorage[dstix];
					final int mv = maskRawStorage[maskix];
					final int fbDiv =        (dv >>> 24);
					// Zero destination alpha would divide by zero; Integer.MAX_VALUE clamps to 255
					// below, so such pixels keep their colors.
					int fbA = fbDiv == 0 ? Integer.MAX_VALUE : 255 * (sv & 0xff) / fbDiv;
					int fbR = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * (mv & 0xff) / fbDiv;
					int fbG = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * ((mv >>> 8) & 0xff) / fbDiv;
					int fbB = fbDiv == 0 ? Integer.MAX_VALUE : (sv & 0xff) * ((mv >>> 16) & 0xff) / fbDiv;
					
					// fbA is min(255, 255 * Sa / a); with Sa 255 it is 255, and (a * 255 + 127) / 255
					// leaves the alpha unchanged.
					if (fbA > 255) fbA = 255;
					if (fbR > 255) fbR = 255;
					if (fbG > 255) fbG = 255;
					if (fbB > 255) fbB = 255;
					
					int da = (((dv >>> 24))         * fbA + 127) / 255;
					// Example: Sa 255, mask 100 and alpha 200 give fbR 127; red 200 becomes (25400
					// + 127) / 255 = 100.
					final int dr = ((dv >>> 16 & 0xff) * fbR + 127) / 255;
					final int dg = ((dv >>>  8 & 0xff) * fbG + 127) / 255;
					final int db = ((dv        & 0xff) * fbB + 127) / 255;
					dstRawStorage[dstix] = (da << 24) | (dr << 16) | (dg <<  8) | (db);
				}
			}
		}
		

	}
	
}
