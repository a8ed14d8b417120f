/*
 * Replaces destination pixels inside the clip with the masked source scaled by a per-channel
 * factor. That factor comes from destination alpha and the mask channel. The old destination
 * colour enters only through its alpha in that factor and is not added to the result. Origin
 * shifting, clipping to the source's footprint and row indexing match the other composers in this
 * package.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8r8g8b8.src_r8g8b8.repeat_none.camask_a8r8g8b8;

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
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;

public class ComposeDisjointIn implements IComposer
{
	/**
	 * Read on every call. Its raster must be a DataBufferInt, and its width is used as the mask
	 * stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointIn(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
		IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();

      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
      int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
      int dstStride = surfaceBuffer.getStorageStride();

      ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
      int[] srcRawStorage = (int[])srcBuffer.getRawStorage();
      int srcStride = srcBuffer.getStorageStride();

      DataBuffer maskDataBuffer = maskImage.getData().getDataBuffer();
      int[] maskRawStorage = ((DataBufferInt)maskDataBuffer).getData();
      int maskStride = maskImage.getWidth();

		// Without a clip, the whole drawable is covered.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

      // Because our source buffers can be shared among multiple source drawables (PictureJ2D)
      // they contain the pixels of all the drawables, so the 0,0 of the drawable is not actually
      // pixel 0 in the surface.
		if(srcX < 0)
		{
			// Both origins move by the same amount, so pixel pairing is unchanged. For example,
			// srcX=-4 and dstX=0 become 0 and 4.
			dstX -= srcX;
			srcX = 0;
		}
		if(srcY < 0)
		{
			dstY -= srcY;
			srcY = 0;
		}
		// Only the right and bottom limits carry the drawable's offset in the shared surface
		// buffer.
		Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
		int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
		int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

      // This equals the offset before the adjustment, because both origins moved together.
      int toDestX = dstX - srcX;
      int toDestY = dstY - srcY;
		for(Box box : dstClipOnSurface)
		{
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The clip box is narrowed to the source rectangle in destination space. An empty
            // result skips both loops.
            if(dx1 < srcX + toDestX)
               dx1 = srcX + toDestX;
            if(dy1 < srcY + toDestY)
               dy1 = srcY + toDestY;
            if(dx2 > (srcX2 + toDestX))
               dx2 = srcX2 + toDestX;
            if(dy2 > (srcY2 + toDestY))
               dy2 = srcY2 + toDestY;
            for(int y=dy1; y<dy2; y++)
            {
               // The mask is indexed relative to the adjusted dstX/dstY, while source and
               // destination are indexed through toDest.
               int srcix = (y-toDestY)*srcStride + (dx1-toDestX);
               int dstix = y*dstStride + dx1;
               int maskix = (y-dstY)*maskStride + (dx1-dstX);
               for(int x=dx1; x<dx2; x++)
               {
                  int sv = srcRawStorage[srcix];
                  int dv = dstRawStorage[dstix];
                  int mv = maskRawStorage[maskix];

			         int faDivA = mv >>> 24;
			         int faDivR = (mv >>> 16)&0xff;
			         int faDivG = (mv >>>   8)&0xff;
			         int faDivB = (mv       )&0xff;

			         // For each channel, q = 255*(255-dstAlpha)/maskChannel, truncated. A zero
			         // mask channel gives MAX_VALUE so no division by zero happens.
			         int faA = (faDivA == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivA);
			         int faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivR);
			         int faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivG);
			         int faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivB);

                  // Fa is 255-q, or 0 above 255. An opaque destination gives q=0 and Fa=255. A
                  // transparent destination with mask channel 255 gives q=255 and Fa=0, so that
                  // channel is written as 0. A zero mask channel always gives 0.
                  faA = faA > 255 ? 0 : 255 - faA;
                  faR = faR > 255 ? 0 : 255 - faR;
                  faG = faG > 255 ? 0 : 255 - faG;
                  faB = faB > 255 ? 0 : 255 - faB;

			         // The source alpha is 255, scaled by the mask alpha and by Fa. A product
			         // of two bytes divided by 255 never goes over 255, so no clamp is needed.
			         int da = ((mv >>> 24)*faA + 0x7f) / 0xff;
			         // For example, masked red 200 with Fa=128 gives (25600+127)/255 = 100.
			         int dr = (((((sv >>> 16)&0xff)*((mv >>> 16)&0xff) + 0x7f) / 0xff)*faR  + 0x7f) / 0xff;
			         int dg = (((((sv >>>  8)&0xff)*((mv >>>  8)&0xff) + 0x7f) / 0xff)*faG  + 0x7f) / 0xff;
			         int db = (((((sv       )&0xff)*((mv       )&0xff) + 0x7f) / 0xff)*faB  + 0x7f) / 0xff;

                  // Every channel is at most 255, so plain shifts pack it.
                  int result = (da<<24) | (dr<<16) | (dg<<8) | db;

                  dstRawStorage[dstix] = result;

                  // Source, destination and mask indexes advance together.
                  srcix++;
                  dstix++;
                  maskix++;
               }
            }
		}
	}
}
