/*
 * Blends the full source over the destination through a per-channel mask, so each channel becomes
 * s + d * (255 - m) / 255, rounded and clamped to 255. The destination clip, or the destination's
 * whole extents when the clip is null, is walked box by box after each box is trimmed to the
 * source rectangle placed in destination space. Source, destination and mask are read as packed
 * ints with red in the low byte, and results are written back into the destination storage.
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

public class ComposeOver
 implements IComposer
{
	/**
	 * Gives per-channel coverage in its red, green and blue bytes, which controls how much of each
	 * destination channel survives under the source.
	 */
	private final BufferedImage maskImage;

	// ===============================================================
	// Construction
	// ===============================================================

	public ComposeOver(BufferedImage maskImage)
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
	     IDDXDrawable srcOwner = srcPicture.getDrawable().getDDXDrawable();
	     
	     ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
	     int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
	     int dstStride = surfaceBuffer.getStorageStride();
	     
	     ISurfaceBuffer srcBuffer = srcOwner.getBuffer();
	     int[] srcRawStorage = (int[]) srcBuffer.getRawStorage();
	     int srcStride = srcBuffer.getStorageStride();
	     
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
	      
	     // Adding these offsets to a source coordinate gives its destination coordinate; the clip
	     // and the source index both rely on them.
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
	         // Row start indexes: the source maps back through toDest, the destination uses its
	         // own stride, and the mask is offset by the adjusted dstX and dstY.
	         int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
	         int dstix = y * dstStride + dx1;
	         int maskix = (y - dstY) * maskStride + (dx1 - dstX);
	         
	         for (int x = dx1; x < dx2; x++)
	         {
	           /* Get src, dst and mask colors */
	           int sv = srcRawStorage[srcix];
	           int dv = dstRawStorage[dstix];
	           int mv = maskRawStorage[maskix];
	           
	           /* Get Fb values from mask alpha components */
	           int fbR =  255 - (mv & 0x000000ff);
	           int fbG =  255 - ((mv >>> 8) & 0x000000ff);
	           int fbB =  255 - ((mv >>> 16) & 0x000000ff);

	           /* Apply blend factors, add and put dest color in storage */
	           int dr = (((sv&0x000000ff) * 255) + ((dv&0x000000ff) * fbR) + 127) / 255;
	           // Without the clamp the sum can go past one byte; s = 200, d = 200 and m = 0 give
	           // 400, which would spill into green.
	           if (dr > 0x00ff) dr = 0x00ff;
	           
	           int dg = ((((sv>>>8)&0x000000ff) * 255) + (((dv>>>8)&0x000000ff) * fbG) + 127) / 255;
	           if (dg > 0x00ff) dg = 0x00ff;
	           
	           int db = ((((sv>>>16)&0x000000ff) * 255) + (((dv>>>16)&0x000000ff) * fbB) + 127) / 255;
	           if (db > 0x00ff) db = 0x00ff;

	           dstRawStorage[dstix] = ((db <<16) | (dg <<8) | dr); 

	           // All three indexes advance together, keeping source, destination and mask aligned
	           // along the row.
	           ++srcix;
	           ++dstix;
	           ++maskix;
	         }
	       }
	     }
	}
}
