/*
 * Blends a masked source rectangle into the destination's int pixel array, box by box over the
 * clip region. The setup, origin shifting, clipping and the three walking indexes are the same as
 * the other composers here. Only the per-channel factors differ. The source weight is the capped
 * quotient of destination transparency over the mask channel, and the destination weight is 255
 * minus the capped quotient of inverted mask over destination alpha. The result overwrites the
 * destination pixel.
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

/**
 * Composites an r8g8b8 source onto an a8r8g8b8 destination through a per-channel mask. The source
 * alpha is taken as 255, scaled by the mask alpha.
 */
public class ComposeDisjointAtopReverse implements IComposer
{
	/**
	 * Read on every compose call. Its raster must be int-backed, and its width serves as the mask
	 * row stride.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointAtopReverse(BufferedImage maskImage)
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

		// A null clip means the full drawable extent.
		if(dstClipOnSurface == null)
			dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

      // Because our source buffers can be shared among multiple source drawables (PictureJ2D)
      // they contain the pixels of all the drawables, so the 0,0 of the drawable is not actually
      // pixel 0 in the surface.
      if(srcX < 0)
      {
         // The destination shifts by the amount the source origin was raised, so pixel pairing is
         // kept. For example, srcY=-2 and dstY=5 become 0 and 7.
         dstX -= srcX;
         srcX = 0;
      }
      if(srcY < 0)
      {
         dstY -= srcY;
         srcY = 0;
      }
      // The far edges include the drawable's offset in the shared surface buffer.
      Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
      int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
      int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;

      // This offset is the same before and after the negative-origin adjustment, since both
      // origins moved by the same amount.
      int toDestX = dstX - srcX;
      int toDestY = dstY - srcY;
		for(Box box : dstClipOnSurface)
		{
            int dx1 = box.getX1();
            int dy1 = box.getY1();
            int dx2 = box.getX2();
            int dy2 = box.getY2();

            // The box is clipped to the source rectangle moved into destination space. If nothing
            // overlaps, dx2<=dx1 or dy2<=dy1 and no pixel is touched.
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
               // The mask row and column are counted from the adjusted dstX/dstY, not from the
               // box.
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

                  // For each channel, q = 255*(255-dstAlpha)/maskChannel. A zero mask channel
                  // yields MAX_VALUE to avoid dividing by zero.
                  int faA = (faDivA == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivA);
                  int faR = (faDivR == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivR);
                  int faG = (faDivG == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivG);
                  int faB = (faDivB == 0) ? Integer.MAX_VALUE : ((255 * (255 - (dv >>> 24))) / faDivB);

                  // Fa is q capped at 255, so a zero mask channel gives Fa=255. Destination alpha
                  // 128 with mask channel 255 gives q=127 and Fa=127.
                  faA = faA > 255 ? 255 : faA;
                  faR = faR > 255 ? 255 : faR;
                  faG = faG > 255 ? 255 : faG;
                  faB = faB > 255 ? 255 : faB;

                  int fbDiv = (dv>>>24);
			         // A transparent destination yields MAX_VALUE here instead of dividing by
			         // zero.
			         int fbA = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - (mv >>> 24)))/fbDiv);
			         int fbR = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - ((mv >>> 16)&0xff)))/fbDiv);
			         int fbG = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - ((mv >>> 8)&0xff)))/fbDiv);
			         int fbB = (fbDiv == 0) ? Integer.MAX_VALUE : ((255 * (255 - ((mv       )&0xff)))/fbDiv);

                  // The quotient is capped first, so the inversion below always lands in 0..255.
                  fbA = fbA > 255 ? 255 : fbA;
                  fbR = fbR > 255 ? 255 : fbR;
                  fbG = fbG > 255 ? 255 : fbG;
                  fbB = fbB > 255 ? 255 : fbB;

                  // Fb is inverted, so a transparent destination gets Fb=0. With mask channel 255,
                  // the quotient is 0 and Fb=255, which keeps the whole old destination value.
                  fbA = 255 - fbA;
                  fbR = 255 - fbR;
                  fbG = 255 - fbG;
                  fbB = 255 - fbB;

                  // Two rounded products can exceed 255, so each channel is clamped. For example,
                  // masked source red 200 with Fa=127 plus destination red 100 with Fb=255 gives
                  // (25400+25500+127)/255 = 200. Alpha with mask alpha 255 and destination alpha
                  // 128 gives (32385+32640+127)/255 = 255.
                  int da = ((mv >>> 24)*faA  + (dv>>> 24)*fbA + 0x7f) / 0xff;
                  da = da > 255 ? 255 : da;
                  int dr = (((((sv >>> 16)&0xff)*((mv >>> 16)&0xff) + 0x7f) / 0xff)*faR  + ((dv >>> 16)&0xff)*fbR + 0x7f) / 0xff;
                  dr = dr > 255 ? 255 : dr;
                  int dg = (((((sv >>>  8)&0xff)*((mv >>>  8)&0xff) + 0x7f) / 0xff)*faG  + ((dv >>> 8)&0xff)*fbG + 0x7f) / 0xff;
                  dg = dg > 255 ? 255 : dg;
                  int db = (((((sv       )&0xff)*((mv       )&0xff) + 0x7f) / 0xff)*faB  + ( dv        &0xff)*fbB + 0x7f) / 0xff;
                  db = db > 255 ? 255 : db;

                  // The channels are already clamped to 0..255, so shifting needs no masking.
                  int result = (da<<24) | (dr<<16) | (dg<<8) | db;

                  dstRawStorage[dstix] = result;

                  // The three indexes move one column at a time in step.
                  srcix++;
                  dstix++;
                  maskix++;
               }
            }
		}
	}
}
