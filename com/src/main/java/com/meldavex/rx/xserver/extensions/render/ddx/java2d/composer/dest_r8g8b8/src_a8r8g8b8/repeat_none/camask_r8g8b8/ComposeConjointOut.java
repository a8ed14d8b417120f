/*
 * Writes each source colour channel, scaled by a weight derived from the matching mask channel,
 * into the destination, replacing what was there. compose fetches the destination, source and mask
 * int arrays and substitutes the destination extent for a missing clip. It moves the mask origin
 * when the source position is negative, then clamps each clip box to the mask origin and the
 * translated source extent. It walks rows with source, destination and mask indices advancing in
 * step. The destination's earlier contents are never read.
 */
package com.meldavex.rx.xserver.extensions.render.ddx.java2d.composer.dest_r8g8b8.src_a8r8g8b8.repeat_none.camask_r8g8b8;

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

public class ComposeConjointOut implements IComposer
{
   /**
    * Packed int mask pixels; set once in the constructor and only read by compose.
    */
   private final BufferedImage maskImage;

   public ComposeConjointOut( BufferedImage image )
   {
      maskImage = image;
   }

   @Override
   public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int x, int y, int maskX, int maskY )
   {
      IDDXDrawable dstOwnerSurface = dstPicture.getDrawable().getDDXDrawable();
      IDDXDrawable srcOwnerSurface = srcPicture.getDrawable().getDDXDrawable();
      ISurfaceBuffer dstSurfaceBuffer = dstOwnerSurface.getBuffer();

      int[] dst_data = (int[])dstSurfaceBuffer.getRawStorage();
      int dst_data_stride = dstSurfaceBuffer.getStorageStride();
      ISurfaceBuffer surfaceBuffer = srcOwnerSurface.getBuffer();

      int[] src_data = (int[])surfaceBuffer.getRawStorage();
      int src_data_stride = surfaceBuffer.getStorageStride();

      int[] mask_final_flat = ( (DataBufferInt)maskImage.getData().getDataBuffer() ).getData();
      // The cast requires an int-backed image, and mask rows are taken to be exactly width ints
      // apart.
      int mask_final_flat_stride = maskImage.getWidth();

      if( dstClipOnSurface == null )
      {
         dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
      }

      // check for src picture that starts off the surface
      if( x < 0 )
      {
         maskX -= x;
         // A negative x shifts the mask origin by the same amount, e.g. x = -2 and maskX = 1 give
         // maskX = 3 and x = 0.
         x = 0;
      }

      if( y < 0 )
      {
         maskY -= y;
         y = 0;
      }

      Point surfaceTranslation = PictureComposeJ2D.getSurfaceTranslation(srcPicture);

      // Right and bottom source edges in surface coordinates: the drawable size plus the surface
      // translation.
      int iBndX = srcPicture.getDrawable().getWidth()+surfaceTranslation.x;
      int iBndY = srcPicture.getDrawable().getHeight()+surfaceTranslation.y;

      // Here x + transX equals maskX, so boxes start no earlier than the mask origin, and each
      // source column is the destination column minus transX.
      int transX = maskX - x;
      int transY = maskY - y;

      for( Box item : dstClipOnSurface )
      {
         int startX = item.getX1();
         int startY = item.getY1();
         int endX = item.getX2();
         int endY = item.getY2();

         if( startX < x + transX )
         {
            startX = x + transX;
         }

         if( startY < y + transY )
         {
            startY = y + transY;
         }

         // Far edges stop at the translated source extent; a box with end at or before start is
         // skipped by the empty loops.
         if( endX > iBndX + transX )
         {
            endX = iBndX + transX;
         }

         if( endY > iBndY + transY )
         {
            endY = iBndY + transY;
         }

         for( int j = startY; j < endY; j++ )
         {
            // Row start offsets for source, destination and mask, each with its own stride.
            int src_index = ( j - transY ) * src_data_stride + (startX-transX);
            int simg_index = j * dst_data_stride + startX;
            int rimg_index = ( j - maskY ) * mask_final_flat_stride + (startX-maskX);

            for( int i = startX; i < endX; i++ )
            {
               int initial = src_data[ src_index ];

               int final_img = mask_final_flat[ rimg_index ];

               // Red, green and blue weights come from mask bits 16-23, 8-15 and 0-7.
               int finala = ( final_img >>> 16 ) & 0xff;
               int finalr = ( final_img >>> 8 ) & 0xff;
               int finalg = final_img & 0xff;

               // A zero mask channel becomes Integer.MAX_VALUE, so there is no division by zero;
               // 65025 divided by a channel m from 1 to 255 is at least 255.
               int faR = ( finala == 0 ) ? Integer.MAX_VALUE: (255 * 255)/finala;
               int faG = ( finalr == 0 ) ? Integer.MAX_VALUE: (255 * 255)/finalr;
               int faB = ( finalg == 0 ) ? Integer.MAX_VALUE: (255 * 255)/finalg;

               // A ratio above 255 gives weight 0, otherwise its complement; mask 128 gives 508
               // and weight 0, and mask 255 gives 255 and weight 0.
               if( faR > 255 )
               {
                  faR = 0;
               }
               else
               {
                  faR = 255 - faR;
               }

               if( faG > 255 )
               {
                  faG = 0;
               }
               else
               {
                  faG = 255 - faG;
               }

               if( faB > 255 )
               {
                  faB = 0;
               }
               else
               {
                  faB = 255 - faB;
               }

               // Adding 127 before dividing rounds to nearest; weight 0 yields 0 whatever the
               // source channel.
               int final1r = ( ( ( ( initial >>> 16 ) & 0xff ) * faR ) + 127 ) / 255;
               int final1g = ( ( ( ( initial >>> 8 ) & 0xff ) * faG) + 127 ) / 255;
               int final1b = ( ( ( initial & 0xff ) * faB ) + 127 ) / 255;

               // Only RGB is packed, so each written pixel has a zero top byte.
               dst_data[ simg_index ] = ( final1r << 16 ) | ( final1g << 8 ) | final1b;

               simg_index++;
               src_index++;
               rimg_index++;
            }
         }
      }
   }

}
