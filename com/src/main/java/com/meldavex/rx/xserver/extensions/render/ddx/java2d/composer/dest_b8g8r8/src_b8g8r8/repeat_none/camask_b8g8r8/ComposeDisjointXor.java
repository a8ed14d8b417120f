/*
 * Composites a source picture onto a destination picture through a per-channel mask, for pixels
 * that pack red in the low byte, green in the next and blue in the third. Each box of the
 * destination clip, or the destination's full extents when no clip is given, is trimmed to the
 * area the source can cover, and each pixel in it is blended channel by channel and written back
 * into the destination's int storage. A zero mask channel adds source and destination, and a
 * nonzero mask channel m keeps only the destination scaled by 255 - m.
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

public class ComposeDisjointXor
 implements IComposer
{
	private final BufferedImage maskImage;

	// ===============================================================
	// Construction
	// ===============================================================

	public ComposeDisjointXor(BufferedImage maskImage)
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
	     // Each int holds one destination pixel, and row y begins at y * dstStride, so the stride
	     // counts pixels rather than bytes.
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
	      
	     int toDestX = dstX - srcX;
	     int toDestY = dstY - srcY;
	     
	     for (Box box : dstClipOnSurface)
	     { 
	       int dx1 = box.getX1();
	       int dy1 = box.getY1();
	       int dx2 = box.getX2();
	       int dy2 = box.getY2();

	       // Trims the box to the source rectangle placed in destination space. With srcX = 2,
	       // dstX = 10 and srcX2 = 50, toDestX is 8, so dx1 is raised to at least 10 and dx2 is
	       // lowered to at most 58; a box left empty skips both loops.
	       if (dx1 < srcX + toDestX) dx1 = srcX + toDestX;
	       if (dy1 < srcY + toDestY) dy1 = srcY + toDestY;
	       if (dx2 > srcX2 + toDestX) dx2 = srcX2 + toDestX;
	       if (dy2 > srcY2 + toDestY) dy2 = srcY2 + toDestY;
	       
	       for (int y = dy1; y < dy2; y++)
	       {
	         int srcix = (y - toDestY) * srcStride + (dx1 - toDestX);
	         int dstix = y * dstStride + dx1;
	         int maskix = (y - dstY) * maskStride + (dx1 - dstX);
	         
	         for (int x = dx1; x < dx2; x++)
	         {
	           /* Get src, dst and mask colors */
	           int sv = srcRawStorage[srcix];
                   int dv = dstRawStorage[dstix];
	           int mv = maskRawStorage[maskix];
	           
	           /* Get Fa (aka Fs) values from mask alpha components */
	           int faDivR = mv & 0x000000ff;
	           int faDivG = (mv >>> 8) & 0x000000ff;
	           int faDivB = (mv >>> 16) & 0x000000ff;
	           
	           // A zero mask channel gives Integer.MAX_VALUE, which is clamped below to 255. Any
	           // nonzero channel gives 0 / faDiv, which is 0.
	           int faR =  (faDivR == 0) ? Integer.MAX_VALUE : 0 / faDivR;
	           int faG =  (faDivG == 0) ? Integer.MAX_VALUE : 0 / faDivG;
	           int faB =  (faDivB == 0) ? Integer.MAX_VALUE : 0 / faDivB;
	          
	           if (faR > 0x00ff) faR = 0x00ff;
	           if (faG > 0x00ff) faG = 0x00ff;
	           if (faB > 0x00ff) faB = 0x00ff;
	           
	           /* Get Fb (aka 1-Fd) values from mask alpha components */
	           int fbDiv = 0x00ff;
	           // Dividing 255 * (255 - m) by 255 leaves 255 - m, so m = 64 gives 191.
	           int fbR =  (255 * (255 - (mv & 0x000000ff))) / fbDiv;
	           int fbG =  (255 * (255 - ((mv >>> 8) & 0x000000ff))) / fbDiv;
	           int fbB =  (255 * (255 - ((mv >>> 16) & 0x000000ff))) / fbDiv;
	                 
	           if (fbR > 0x00ff) fbR = 0x00ff;
	           if (fbG > 0x00ff) fbG = 0x00ff;
	           if (fbB > 0x00ff) fbB = 0x00ff;
	           
	           /* Apply blend factors, add and put dest color in storage */
	           int dr = (((sv&0x000000ff) * faR) + ((dv&0x000000ff) * fbR) + 127) / 255;
	           if (dr > 0x00ff) dr = 0x00ff;
	           
	           int dg = ((((sv>>>8)&0x000000ff) * faG) + (((dv>>>8)&0x000000ff) * fbG) + 127) / 255;
	           if (dg > 0x00ff) dg = 0x00ff;
	           
	           int db = ((((sv>>>16)&0x000000ff) * faB) + (((dv>>>16)&0x000000ff) * fbB) + 127) / 255;
	           if (db > 0x00ff) db = 0x00ff;

	           // Blue goes back to bits 16-23, green to bits 8-15 and red to bits 0-7, and the top
	           // byte is written as zero.
	           dstRawStorage[dstix] = ((db <<16) | (dg <<8) | dr); 

	           ++srcix;
	           ++dstix;
	           ++maskix;
	         }
	       }
	     }
	     
	}
}
