/*
 * Scales destination pixels inside the clip in place by a per-channel factor from the mask and
 * destination alpha. Source pixels are never read. The source picture still bounds the area
 * through its origin, size and surface translation, exactly as in the composers that do read it.
 * Each channel, alpha included, is multiplied by its own factor, and the rounded result overwrites
 * the pixel.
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

public class ComposeDisjointInReverse implements IComposer
{
	/**
	 * Read on every call. It must be int-backed, and its width is the mask row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointInReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();

      ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
      int[] dstRawStorage = (int[])surfaceBuffer.getRawStorage();
      int dstStride = surfaceBuffer.getStorageStride();

      DataBuffer maskDataBuffer = maskImage.getData().getDataBuffer();
      int[] maskRawStorage = ((DataBufferInt)maskDataBuffer).getData();
      int maskStride = maskImage.getWidth();

		// A null clip covers the full drawable extent.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

      // Because our source buffers can be shared among multiple source drawables (PictureJ2D)
      // they contain the pixels of all the drawables, so the 0,0 of the drawable is not actually
      // pixel 0 in the surface.
      if(srcX < 0)
      {
         // Moving both origins keeps the mask aligned with the destination area.
         dstX -= srcX;
         srcX = 0;
      }
      if(srcY < 0)
      {
         dstY -= srcY;
         srcY = 0;
      }
      // The source extent limits the affected area even though its pixels are not used.
      Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
      int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
      int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

      int toDestX = dstX - srcX;
      int toDestY = dstY - srcY;
		for(Box box : dstClipOnSurface)
		{
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // Clipping to the source footprint. An empty box leaves dx2<=dx1, and the row loop
            // does nothing.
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
               int dstix = y*dstStride + dx1;
               // Mask pixel (0,0) lies under the adjusted destination origin.
               int maskix = (y-dstY)*maskStride + (dx1-dstX);
               for(int x=dx1; x<dx2; x++)
               {
                  int dv = dstRawStorage[dstix];
                  int mv = maskRawStorage[maskix];

                  int fbDiv = (dv>>>24);
			         // For each channel, q = 255*(255-maskChannel)/dstAlpha. A transparent
			         // destination gives MAX_VALUE instead of dividing by zero.
			         int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (mv >>> 24)))/fbDiv);
			         int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - ((mv >>> 16)&0xff)))/fbDiv);
			         int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - ((mv >>> 8)&0xff)))/fbDiv);
			         int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - ((mv       )&0xff)))/fbDiv);

                  // Fb is 255-q, or 0 above 255. Opaque destination with mask channel 255 gives
                  // q=0 and Fb=255, which keeps the channel. Mask channel 0 gives q=255 and Fb=0.
                  // Destination alpha 128 with mask channel 128 gives q=32385/128=253 and Fb=2. A
                  // transparent destination clears every channel.
                  fbA = fbA > 255 ? 0 : 255 - fbA;
                  fbR = fbR > 255 ? 0 : 255 - fbR;
                  fbG = fbG > 255 ? 0 : 255 - fbG;
                  fbB = fbB > 255 ? 0 : 255 - fbB;

                  // A byte times a byte over 255 never passes 255, so no clamp is needed. For
                  // example, red 200 with Fb=2 gives (400+127)/255 = 2.
                  int da = ((dv >>> 24) * fbA + 0x7f) / 0xff;
                  int dr = (((dv >>> 16)&0xff)*fbR  + 0x7f) / 0xff;
                  int dg = (((dv >>> 8)&0xff)*fbG  + 0x7f) / 0xff;
                  int db = ((dv &0xff)*fbB  + 0x7f) / 0xff;

                  int result = (da<<24) | (dr<<16) | (dg<<8) | db;

                  dstRawStorage[dstix] = result;

                  // Only the destination and mask indexes move, since no source pixel is read.
                  dstix++;
                  maskix++;
               }
            }
		}
	}
}
