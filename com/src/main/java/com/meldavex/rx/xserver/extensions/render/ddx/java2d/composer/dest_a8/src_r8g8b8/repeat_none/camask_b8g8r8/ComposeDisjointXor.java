/*
 * Composites onto an 8-bit alpha destination by rewriting each destination byte that lies both in
 * the clip and inside the source as placed on the destination. The new byte depends only on the
 * old one and works out to 255 minus it. compose first gets the destination byte array, its stride
 * and the mask's int pixels. It then supplies a default clip and moves any negative source origin
 * onto the destination. Finally it walks each clip box row by row, advancing a destination index
 * and a mask index together.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_a8.src_r8g8b8.repeat_none.camask_b8g8r8;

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

public class ComposeDisjointXor implements IComposer
{
	/**
	 * Read in compose as int pixels, so its raster must be backed by a DataBufferInt or the cast
	 * throws ClassCastException.
	 */
	private final BufferedImage maskImage;

	public ComposeDisjointXor(BufferedImage maskImage)
	{
		this.maskImage= maskImage;
	}

	@Override
	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
		IDDXDrawable surfaceOwner= dstPicture.getDrawable().getDDXDrawable();

		ISurfaceBuffer surfaceBuffer= surfaceOwner.getBuffer();

		byte dstRawStorage[]= (byte[])surfaceBuffer.getRawStorage();

		int dstStride= surfaceBuffer.getStorageStride();

		int maskRawStorage[]= ((DataBufferInt)(maskImage.getData().getDataBuffer())).getData();

		int maskStride= maskImage.getWidth();

		// A null clip stands for the whole drawable, so a region is built from its extents.
		if (dstClipOnSurface == null)
			dstClipOnSurface= RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());

		// A negative source origin shifts the destination instead: srcX -5 with dstX 10 becomes
		// srcX 0 and dstX 15.
		if (srcX < 0)
		{
			dstX -= srcX;

			srcX= 0;
		}

		if (srcY < 0)
		{
			dstY -= srcY;

			srcY= 0;
		}

		Point translation= PictureComposeJ2D.getSurfaceTranslation(srcPicture);

		int srcX2 = srcPicture.getDrawable().getWidth()+translation.x;

		int srcY2 = srcPicture.getDrawable().getHeight()+translation.y;

		int toDestX= dstX-srcX;

		int toDestY= dstY-srcY;

		for (Box box : dstClipOnSurface)
		{
			int dx1 = box.getX1();

			int dy1 = box.getY1();

			int dx2 = box.getX2();

			int dy2 = box.getY2();

			// The lower edge srcX+toDestX equals dstX, and the upper edge adds the source width
			// plus translation; a box left empty makes the row loop skip.
			if (dx1 < (srcX+toDestX))
				dx1 = (srcX+toDestX);

			if (dy1 < (srcY+toDestY))
				dy1 = (srcY+toDestY);

			if (dx2 > (srcX2+toDestX))
				dx2 = (srcX2+toDestX);

			if (dy2 > (srcY2+toDestY))
				dy2 = (srcY2+toDestY);

			for (int y= dy1; y < dy2; y++)
			{
				int dstix= y*dstStride+dx1;

				int maskix= (y-dstY)*maskStride+(dx1-dstX);

				for (int x= dx1; x < dx2; x++)
				{
					byte dv= dstRawStorage[dstix];

					int  mv= maskRawStorage[maskix];

					int faDivA= 255;

					// This reduces to 255 minus the destination byte; a byte of 100 gives 155.
					int faA= ((255)*(255-(dv&0xff)))/255;

					if (faA > 255)
						faA= 255;

					int fbA= 0;

					// A zero byte cannot be a divisor, so it takes the largest int, which is
					// clamped to 255 below; any other byte gives 0/d = 0.
					if ((dv&0xff) == 0)
					{
						fbA= Integer.MAX_VALUE;
					}
					else
					{
						fbA= fbA/(dv&0xff);
					}

					if (fbA > 255)
						fbA= 255;

					// The +127 rounds the division by 255. A byte of 100 gives (155*255+127)/255 =
					// 155, and a byte of 0 gives (65025+0+127)/255 = 255.
					int da= ((faA*255)+((dv&0xff)*fbA)+127)/255;

					if (da > 255)
						da= 255;

					dstRawStorage[dstix]= (byte)(da);

					dstix++;

					maskix++;
				}
			}
		}
	}
}
