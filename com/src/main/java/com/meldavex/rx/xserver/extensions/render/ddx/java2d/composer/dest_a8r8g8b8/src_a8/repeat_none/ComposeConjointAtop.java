/*
 * Blends an 8-bit alpha-only source into a 32-bit ARGB destination with the conjoint atop factors,
 * writing straight into the destination's backing int array. The method first resolves both raw
 * buffers and shifts negative source origins onto the destination. It then clips each box of the
 * destination clip to the translated source rectangle and walks the clipped boxes row by row. Each
 * pixel reads a source byte and a destination int, derives the two blend factors from the two
 * alphas, and writes the result back in place.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_a8.repeat_none;

import com.meldavex.rx.xserver.ddx.javami.surface.ISurfaceBuffer;
import com.meldavex.rx.xserver.dix.drawable.IDDXDrawable;
import com.meldavex.rx.xserver.dix.region.Region;
import com.meldavex.rx.xserver.dix.region.RegionFactory;
import com.meldavex.rx.xserver.dix.structures.box.Box;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.IComposer;
import com.meldavex.rx.xserver.extensions.render.ddx.java2d.PictureComposeJ2D;
import com.meldavex.rx.xserver.extensions.render.structures.Picture;

import java.awt.Point;

/**
 * Represents {@link RenderConstants#PictOpConjointAtop} picture compose operation.
 *
 */

public class ComposeConjointAtop implements IComposer
{
	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		int fa;
		int fb;
		
		int sv;
		int dv;

		IDDXDrawable dstSurface = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcSurface = srcPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceData = dstSurface.getBuffer();
		int[] surfaceAddr = (int[])surfaceData.getRawStorage();
		int dstStride = surfaceData.getStorageStride();

		ISurfaceBuffer texData = srcSurface.getBuffer();
		byte[] texAddr = (byte[])texData.getRawStorage();
        int srcStride = texData.getStorageStride();

		if (dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().
				createRegion(dstPicture.getDrawable().getDrawableExtents());
		
		// A negative source origin moves the destination origin by the same amount, so reading
		// starts at source column 0 and the pixel pairing is unchanged.
		if (srcX < 0) {
			dstX -= srcX;
			srcX = 0;
		};

		if (srcY < 0) {
			dstY -= srcY;
			srcY = 0;
		};
		
		Point srcTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
        int srcLimX = srcPicture.getDrawable().getWidth()+srcTranslation.x;
        int srcLimY = srcPicture.getDrawable().getHeight()+srcTranslation.y;
        
        // This offset maps a source coordinate to a destination coordinate and stays fixed for
        // every box.
        int tToDstX = dstX - srcX;
        int tToDstY = dstY - srcY;

		for (Box b : dstClipOnSurface) {
			int bx1 = b.getX1();
			int by1 = b.getY1();
			int bx2 = b.getX2();
			int by2 = b.getY2();

			// Clamping the box to the source rectangle keeps srcix inside the source. If a box
			// lies fully outside, its low edge ends at or past its high edge and the loops skip
			// it.
			if (bx1 < srcX + tToDstX) bx1 = srcX + tToDstX;
           	if (by1 < srcY + tToDstY) by1 = srcY + tToDstY;
           	if (bx2 > srcLimX + tToDstX) bx2 = srcLimX + tToDstX;
           	if (by2 > srcLimY + tToDstY) by2 = srcLimY + tToDstY;

       		for (int y = by1; y < by2; y++) {
       			int srcix = (y-tToDstY)*srcStride + (bx1-tToDstX);
       			int dstix = y*dstStride + bx1;
       			for (int x = bx1; x < bx2; x++, srcix++, dstix++) {
       				sv = texAddr[srcix];
       				dv = surfaceAddr[dstix];
       				
       				// fa is dest alpha over source alpha scaled to 0..255 and capped at 255, and a
       				// zero source alpha yields 255. For source alpha 128 and dest alpha 64, fa is
       				// 255*64/128 = 127.
       				fa = ((sv&0xff) != 0) ? ((255*(dv>>>24))/(sv&0xff)) : Integer.MAX_VALUE;
       				if (fa > 255) fa = 255;
       				
       				// fb is 255 minus source alpha over dest alpha, floored at 0. With the numbers
       				// above, 255*128/64 = 510 exceeds 255, so fb is 0, and a zero dest alpha also
       				// gives 0.
       				fb = ((dv>>>24) != 0) ? ((255*(sv&0xff))/(dv>>>24)) : Integer.MAX_VALUE;
       				fb = (fb > 255) ? 0 : 255 - fb;
       				
       				// Adding 127 before dividing by 255 rounds to nearest: (128*127 + 64*0 +
       				// 127)/255 = 64.
       				int da = (((sv&0xff)*fa+(dv>>>24)*fb+127)/255);
       				if (da > 255) da = 255;
       				// The source holds no color, so each color channel is only the destination
       				// channel scaled by fb.
       				int dr = (((dv>>>16)&0xff)*fb+127)/255;
       				int dg = (((dv>>>8)&0xff)*fb+127)/255;
       				int db = ((dv&0xff)*fb+127)/255;
       				surfaceAddr[dstix] = (da<<24)|(dr<<16)|(dg<<8)|db;
       			}
       		}
		}
	}

}
