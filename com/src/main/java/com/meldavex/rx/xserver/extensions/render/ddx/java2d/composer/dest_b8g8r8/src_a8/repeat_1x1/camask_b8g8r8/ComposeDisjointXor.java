/*
 * Scales each destination pixel inside the clip channel by channel by 255 minus the matching mask
 * channel times one source alpha byte, then writes the rounded result back to the destination's
 * int storage. Per pixel it also derives a second factor set from the mask bytes alone. The mask
 * is kept from construction and aligned with its origin at dstX, dstY; the source is read only at
 * the first byte of its byte storage. Clip boxes are walked row by row with destination and mask
 * indexes moving together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a8.repeat_1x1.camask_b8g8r8;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;

/*
 * Disjoint Xor: the source term is zero, so each destination channel is
 * scaled by the complement of the matching mask channel times the source
 * alpha.
 */
public class ComposeDisjointXor implements IComposer
{
	private final BufferedImage maskImage;

	/* ****************************************************************** */

	public ComposeDisjointXor(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	/* ****************************************************************** */

	@Override
	public void compose(
	Picture srcPicture,
	Picture dstPicture,
	Region dstClipOnSurface,
	int srcX, int srcY,
	int dstX, int dstY
	)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
	    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
	    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
	    int dstStride = surfaceBuffer.getStorageStride();

	    // The mask must be backed by a DataBufferInt, and its width serves as row stride.
	    int[] maskRawStorage = ((DataBufferInt)maskImage.getData().getDataBuffer()).getData();
	    int maskStride = maskImage.getWidth();
	    // The a8 source alpha scales each mask channel (alpha_s = Sa * M).
	    int sa = ((byte[]) srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] & 0xff;

	    // Without a clip the drawable's whole extent is composed.
	    if (dstClipOnSurface == null) dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

	    for(Box box : dstClipOnSurface)
	    {
	    	int dx1 = box.getX1();
	    	int dy1 = box.getY1();
	    	int dx2 = box.getX2();
	    	int dy2 = box.getY2();

	    	for(int y = dy1; y < dy2; y++)
	    	{
	    		int dstix = (y * dstStride) + dx1;
	    		// With dstX 10, dstY 5 and mask width 20, surface pixel (12, 7) reads mask index 2
	    		// * 20 + 2 = 42.
	    		int maskix = (y - dstY) * maskStride + (dx1 - dstX);

	    		for(int x = dx1; x < dx2; x++)
	    		{
	    			int dv, mv;
	    			int dr, dg, db;

	    			int fbR, fbG, fbB;
	    			int faR, faG, faB;

	    			// Both divisors stand for full scale, 255, in the 8-bit factor arithmetic.
	    			int faDiv = 255;
	    			int fbDiv = 255;

	    			/* fetch */
	    			dv = dstRawStorage[dstix];
	    			/* fetch mask */
	    			mv = maskRawStorage[maskix];


	    			// A zero mask byte would divide by zero, so it maps to Integer.MAX_VALUE,
	    			// which the clamp below turns into 255; any other byte gives 0 / m = 0.
	    			faR = ((mv & 0xFF) == 0) ? Integer.MAX_VALUE : (faDiv * 0) / (mv & 0xFF);
	    			faG = (((mv >>> 8) & 0xFF) == 0) ? Integer.MAX_VALUE : (faDiv * 0) / ((mv >>> 8) & 0xFF);
	    			faB = (((mv >>> 16) & 0xFF) == 0) ? Integer.MAX_VALUE : (faDiv * 0) / ((mv >>> 16) & 0xFF);
	    			if (faR > 0xFF) faR = 0xFF;
	    			if (faG > 0xFF) faG = 0xFF;
	    			if (faB > 0xFF) faB = 0xFF;

	    			// Each factor is 255 minus its mask byte times the source alpha: mask 255 under
	    			// an opaque source clears the channel, mask 0 leaves it unchanged.
	    			fbR = (fbDiv * (255 - ((sa * (mv & 0xFF) + 127) / 255))) / 255;
	    			fbG = (fbDiv * (255 - ((sa * ((mv >>> 8) & 0xFF) + 127) / 255))) / 255;
	    			fbB = (fbDiv * (255 - ((sa * ((mv >>> 16) & 0xFF) + 127) / 255))) / 255;
	    			// Clamping keeps each factor at most 255 before it scales an 8-bit channel.
	    			if (fbR > 0xFF) fbR = 0xFF;
	    			if (fbG > 0xFF) fbG = 0xFF;
	    			if (fbB > 0xFF) fbB = 0xFF;
	    			// With source alpha 128 and mask 255 the factor is 255 - (32640 + 127) / 255 =
	    			// 127, and channel 200 becomes (25400 + 127) / 255 = 100.
	    			dr = (((dv & 0xFF) * fbR + (fbDiv / 2)) / 255);
	    			dg = ((((dv >>> 8) & 0xFF) * fbG + (fbDiv / 2)) / 255);
	    			db = ((((dv >>> 16) & 0xFF) * fbB + (fbDiv / 2)) / 255);

	    			/* store */
	    			dstRawStorage[dstix] = (db << 16) | (dg << 8) | dr;

	    			// Stepping both indexes by one keeps the mask pixel aligned with the
	    			// destination pixel.
	    			dstix++;
	    			maskix++;
	    		}
	    	}
	    }
	}

}
