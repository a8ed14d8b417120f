/*
 * Scales each destination channel by the matching mask channel, giving d * m / 255 rounded, and
 * never reads a source pixel. The source picture still bounds the work: each box of the
 * destination clip, or of the full destination extents when the clip is null, is trimmed to the
 * source rectangle moved into destination space before its pixels are rewritten in place. Pixels
 * pack red in the low byte, green in the next and blue in the third.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_b8g8r8.repeat_none.camask_b8g8r8;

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

public class ComposeInReverse
 implements IComposer
{
	/**
	 * Supplies the per-channel factors; its red, green and blue bytes scale the matching
	 * destination channels on every compose call.
	 */
	private final BufferedImage maskImage;

	// ===============================================================
	// Construction
	// ===============================================================

	public ComposeInReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	// ===============================================================
	// IComposer Implementation
	// ===============================================================

	@Override
	public void compose(Picture srcPicture, Picture dstPicture,
			Region dstClipOnSurface, int srcX, int srcY, int dstX, int dstY)
	{
	     IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
	     
	     ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
	     int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
	     int dstStride = surfaceBuffer.getStorageStride();
	     
	     // Mask rows are taken as maskImage.getWidth() ints apart, and mask pixel (0, 0) lines up
	     // with destination pixel (dstX, dstY).
	     int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
	     int maskStride = maskImage.getWidth();
	     
	     /* If caller passed in null region use complete drawable extents */
	     if (dstClipOnSurface == null)
	     {
	       dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
	     }
	     
	     /* Adjust coords of a copy if they are negative */
	     if (srcX < 0)
	     {
	       dstX -= srcX;
	       srcX = 0;
	     }
	     if (srcY < 0)
	     {
	       dstY -= srcY;
	       srcY = 0;
	     }
	     
	     /* Source extents offset by surface start point */
	     Point translation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);
	     int srcX2 = srcPicture.getDrawable().getWidth() + translation.x;
	     int srcY2 = srcPicture.getDrawable().getHeight() + translation.y;
	     
	     int toDestX = dstX - srcX;
	     int toDestY = dstY - srcY;
	     
	     for (Box box : dstClipOnSurface)
	     { 
	       int dx1 = box.getX1();
	       int dy1 = box.getY1();
	       int dx2 = box.getX2();
	       int dy2 = box.getY2();

	       if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
	       if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
	       if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
	       if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
	       
	       for (int y = dy1; y < dy2; y++)
	       {
	         int dstix = y * dstStride + dx1;
                 // The mask index comes from the destination position less the adjusted dstX and
                 // dstY, so it tracks dstix pixel for pixel.
                 int maskix = (y - dstY) * maskStride + (dx1 - dstX);
                 
                 for (int x = dx1; x < dx2; x++)
                 {
                   /* Get dst and mask colors */
                   int dv = dstRawStorage[dstix];
                   int mv = maskRawStorage[maskix];
                   
                   /* Get Fb values from mask alpha components */
                   int fbR =  mv & 0x000000ff;
                   int fbG =  (mv >>> 8) & 0x000000ff;
                   int fbB =  (mv >>> 16) & 0x000000ff;

                   /* Apply blend factors and put dest color in storage */
                   int dr = (((dv&0x000000ff) * fbR) + 127) / 255;
                   int dg = ((((dv>>>8)&0x000000ff) * fbG) + 127) / 255;
                   int db = ((((dv>>>16)&0x000000ff) * fbB) + 127) / 255;

                   // The result is repacked as blue, green and red, with the top byte written as
                   // zero.
                   dstRawStorage[dstix] = ((db <<16) | (dg <<8) | dr); 

                   ++dstix;
                   ++maskix;
                 }
	       }
	     }
	}
}
