/*
 * Multiplies each channel of every destination pixel inside the clip by a factor from one source
 * pixel and an a8r8g8b8 mask, rounding to nearest, and writes the result in place. The source is
 * read once per call, so srcX and srcY do not affect the result. Each clip box is walked row by
 * row with destination and mask indices advanced together, the mask being placed at (dstX, dstY)
 * on the surface, so each box must lie inside that placement.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_b8g8r8.src_a1.repeat_1x1.camask_a8r8g8b8;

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
 * Composer for a b8g8r8 destination with an a8r8g8b8 mask. Each destination channel is scaled by
 * the source bit times the matching mask channel.
 */
public class ComposeConjointInReverse implements IComposer
{
	private final BufferedImage maskImage;

	public ComposeConjointInReverse(BufferedImage maskImage)
	{
		this.maskImage = maskImage;
	}

	@Override

	public void compose(Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int srcX, int srcY, int dstX,
			int dstY)
	{
    IDDXDrawable surfaceOwner = dstPicture.getDrawable().getDDXDrawable();
    ISurfaceBuffer surfaceBuffer = surfaceOwner.getBuffer();
    int[] dstRawStorage = (int[]) surfaceBuffer.getRawStorage();
    // The destination buffer must be an int array with one pixel per element; dstStride is
    // elements per row.
    int dstStride = surfaceBuffer.getStorageStride();
    // The top bit of the single source pixel is the source alpha, so sv is 0 or 1.
    final int sv = ((int[])srcPicture.getDrawable().getDDXDrawable().getBuffer().getRawStorage())[0] >>> 31;
    
    int[] maskRawStorage = ((DataBufferInt) maskImage.getData().getDataBuffer()).getData();
    int maskStride = maskImage.getWidth();
    
    

    //todo: test
    if (dstClipOnSurface == null)
    {
      // Without a clip, the drawable's whole extents are composed.
      dstClipOnSurface = RegionFactory.getInstance().createRegion(dstPicture.getDrawable().getDrawableExtents());
    }
    
		for (Box box : dstClipOnSurface)
		{

			int dx1 = box.getX1();
			int dy1 = box.getY1();
			int dx2 = box.getX2();
			int dy2 = box.getY2();
						
      int y;
      int x;

      int dr,dg,db;
      int dv;

      int mv;
      int fbR;
      int fbG;
      int fbB;
      
      int dstix;
      int maskix;
      
      final int fbDiv = 255;

      // x2 and y2 are exclusive; an empty box is skipped.
      for (y = dy1; y < dy2; y++)
      {
        dstix = (y) * dstStride + (dx1);
        // E.g. stride 640 and corner (3, 2) give index 1283; with dstX 10, dstY 5 the corner (12,
        // 7) gives mask index 2 * maskStride + 2.
        maskix = ((y-dstY) * maskStride) + ( dx1 - dstX );
        for (x = dx1; x < dx2; x++)
        {
          dv = dstRawStorage[dstix];
          mv = maskRawStorage[maskix];


          // The factor equals the source bit times the mask channel, 0..255, e.g. 64 gives 64 with
          // the bit set.
          fbR = 0xFF * sv * ((mv >>> 16) & 0xFF) / (0xFF);
          fbG = 0xFF * sv * ((mv >>> 8) & 0xFF) / (0xFF) ;
          fbB = 0xFF * sv * (mv & 0xFF) / (0xFF);
          if (fbR > 0xFF)
          {
            fbR = 0xFF;
          }
          if (fbG > 0xFF)
          {
            fbG = 0xFF;
          }
          if (fbB > 0xFF)
          {
            fbB = 0xFF;
          }
          // Adding 127 before dividing by 255 rounds to nearest: channel 255 with factor 255 gives
          // 65152 / 255 = 255, and a clear source bit makes every factor 0, so the pixel becomes
          // 0.
          dr = ((((dv & 0x000000FF) * fbR) + 127) / 0xFF);
          dg = ((((dv >>> 8 & 0x000000FF) * fbG) + 127) / 0xFF);
          db = ((((dv >>> 16 & 0x000000FF) * fbB) + 127) / 0xFF);
          // Only bits 0-23 are rebuilt, so the top byte is always written as zero.
          dstRawStorage[dstix] = (db<<16) | (dg<<8) | dr;
          dstix++;
          maskix++;
        }
      }
		}
	}
}
