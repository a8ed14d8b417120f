/*
 * Blends a source picture into the destination in place under a per-channel mask. For each of red,
 * green and blue it builds a source factor fa and a destination factor fb from the mask byte, and
 * each output channel is (source·fa + destination·fb + 127)/255, capped at 255. compose trims
 * every clip box to the source rectangle placed at the destination point, then walks it row by
 * row, moving the source, destination and mask indices together. The mask image is fixed at
 * construction and read as packed ints, one row per image width.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointAtop
    implements IComposer 
{
    private final BufferedImage maskImage;

    public ComposeConjointAtop( BufferedImage maskImage )
    {
        this.maskImage= maskImage;
    }

    public void compose(
        Picture         srcPicture,
        Picture         dstPicture,
        Region          dstClipOnSurface,        
        int             srcX,                    // Source rectangle ...
        int             srcY,                    //
        int             dstX,                    // Destination point...
        int             dstY )                   //
    {
        IDDXDrawable        surfaceOwner    = dstPicture.getDrawable(  ).getDDXDrawable(  );
        IDDXDrawable        srcOwner        = srcPicture.getDrawable(  ).getDDXDrawable(  );
        ISurfaceBuffer      surfaceBuffer   = surfaceOwner.getBuffer(  );
        int[  ]               dstRawStorage   = (int[  ])surfaceBuffer.getRawStorage(  );
        int                 dstStride       = surfaceBuffer.getStorageStride(  );
        ISurfaceBuffer      srcBuffer       = srcOwner.getBuffer(  );
        int[  ]               srcRawStorage   = (int[  ])srcBuffer.getRawStorage(  );
        // Both the source and destination buffers are read as int arrays, each with its own
        // stride.
        int                 srcStride       = srcBuffer.getStorageStride(  );
        
        int []               maskRawStorage  = ((DataBufferInt)maskImage.getData(  ).getDataBuffer(  )).getData(  );
        int                 maskStride      = maskImage.getWidth(  );

        // A null clip covers the whole destination drawable.
        if ( dstClipOnSurface == null )
            dstClipOnSurface = RegionFactory.getInstance(  ).createRegion( dstPicture.getDrawable(  ).getDrawableExtents(  ) );
        
        // If the src x,y is negative, then bump the dstx,dsty over.
        if ( srcX < 0 ) { dstX -= srcX; srcX = 0; }
        // Example: srcY -1 with dstY 3 becomes srcY 0 and dstY 4.
        if ( srcY < 0 ) { dstY -= srcY; srcY = 0; }

        Point       srcOffset   = PictureComposeJ2D.getSurfaceTranslation( srcPicture );

        // The far source edge is the drawable size plus the surface translation.
        int         srcX2       = srcPicture.getDrawable(  ).getWidth(  ) + srcOffset.x;
        int         srcY2       = srcPicture.getDrawable(  ).getHeight(  ) + srcOffset.y;

        int         toDestX     = dstX - srcX;
        int         toDestY     = dstY - srcY;

        for ( Box box : dstClipOnSurface )
        {
            int         dx1         = box.getX1(  );
            int         dy1         = box.getY1(  );
            int         dx2         = box.getX2(  );
            int         dy2         = box.getY2(  );
            
            // Trimming keeps dx1 >= dstX and dy1 >= dstY, so mask offsets are never negative; a
            // box that trims to nothing runs no passes.
            if ( dx1 < srcX+toDestX ) dx1 = srcX+toDestX;
            if ( dy1 < srcY+toDestY ) dy1 = srcY+toDestY;
            if ( dx2 > srcX2+toDestX ) dx2 = srcX2+toDestX;
            if ( dy2 > srcY2+toDestY ) dy2 = srcY2+toDestY;

            for ( int y = dy1; y < dy2; y++ )
            {
                // Destination pixel (x, y) reads source pixel (x - toDestX, y - toDestY), and the
                // mask is indexed from (dstX, dstY).
                int     srcix = (y-toDestY)*srcStride + (dx1-toDestX);
                int     dstix = y*dstStride + dx1;
                int     maskix= (y-dstY)*maskStride + (dx1-dstX);

                for ( int x = dx1; x < dx2; x++ )
                {
                    int     sv = srcRawStorage  [ srcix ];
                    int     dv = dstRawStorage  [ dstix ];
                    int     mv = maskRawStorage [ maskix ];

                    // faDiv == 0 => max, otherwise inverse of divisor
                    int     faDivR = (mv >>> 16)&0xff;
                    int     faDivG = (mv >>> 8)&0xff;
                    int     faDivB = (mv)&0xff;

                    int     faR, faG, faB;

                    // Don't multiply?
                    faR = faDivR == 0x00 ? 0x7fffffff : 0xfe01/faDivR;
                    // 0xfe01 is 65025, and a zero byte picks 0x7fffffff instead of dividing by
                    // zero. Example: mask 128 gives 508 and mask 255 gives 255.
                    faG = faDivG == 0x00 ? 0x7fffffff : 0xfe01/faDivG;
                    faB = faDivB == 0x00 ? 0x7fffffff : 0xfe01/faDivB;

                    // Bound it...
                    if ( faR > 255 ) faR = 255;
                    // 65025/m is at least 255 for every byte m from 1 to 255, and the zero case is
                    // far larger, so each factor ends at 255 after this bound.
                    if ( faG > 255 ) faG = 255;
                    if ( faB > 255 ) faB = 255;

                    // With fbDiv 255, fb first equals the mask byte itself, so the inversion below
                    // turns it into 255 minus that byte.
                    int     fbDiv = 255;
                    int     fbR = (255*((mv >>> 16) & 0xff))/fbDiv;
                    int     fbG = (255*((mv >>> 8) & 0xff))/fbDiv;
                    int     fbB = (255*((mv & 0xff)))/fbDiv;

                    // Invert, anything above the maximum becomes zero
                    fbR = fbR > 0xff ? 0x00 : 0xff-fbR;
                    // Example: mask 55 gives fb 200, and mask 0 gives 255.
                    fbG = fbG > 0xff ? 0x00 : 0xff-fbG;
                    fbB = fbB > 0xff ? 0x00 : 0xff-fbB;

                    // Example: source 40, destination 200 and mask 55 give fa 255, fb 200 and
                    // (10200+40000+127)/255 = 197.
                    int     dr = (((sv >>> 16) & 0xff) * faR + ((dv >>> 16) & 0xff) * (fbR) + 127)/255;
                        // The sum can reach (65025+65025+127)/255 = 510, so each channel is
                        // capped.
                        if ( dr > 255 ) dr = 255;
                    int     dg = (((sv >>> 8) & 0xff) * faG + ((dv >>>  8) & 0xff) * (fbG) + 127)/255;
                        if ( dg > 255 ) dg = 255;
                    int     db = (((sv) & 0xff) * faB + ((dv) & 0xff) * (fbB) + 127)/255;
                        if ( db > 255 ) db = 255;

                    // The top byte of the stored pixel is always zero.
                    dstRawStorage [ dstix ] = (dr << 16) | (dg << 8) | db;
                    srcix++;
                    dstix++;
                    maskix++;
                }
            }
        }
    }
}
