/*
 * Rescales destination pixels in place, using a weight per channel made from the source alpha and
 * the mask. compose fetches the destination, mask and source int arrays and turns a missing clip
 * into the destination extent. It moves the mask origin when the source position is negative, then
 * clamps each clip box to the mask origin and the translated source extent before walking its
 * rows. Destination, mask and source indices advance together, so one source pixel and one mask
 * pixel pair with each destination pixel.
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

/**
 * Scales the destination pixels in place by the source alpha times the mask channels; only the
 * source alpha is read, and the source picture also bounds the area.
 */
public class ComposeConjointInReverse implements IComposer
{
   /**
    * Packed int mask pixels; bits 16-23, 8-15 and 0-7 weight red, green and blue. Set once and
    * only read.
    */
   private final BufferedImage maskImage;

   public ComposeConjointInReverse( BufferedImage image )
   {
      maskImage = image;
   }

   @Override
   public void compose( Picture srcPicture, Picture dstPicture, Region dstClipOnSurface, int x, int y, int maskX, int maskY )
   {
      IDDXDrawable dstOwnerSurface = dstPicture.getDrawable().getDDXDrawable();
      ISurfaceBuffer dstSurfaceBuffer = dstOwnerSurface.getBuffer();

      int[] dst_data = (int[])dstSurfaceBuffer.getRawStorage();
      int dst_data_stride = dstSurfaceBuffer.getStorageStride();

      // The cast requires an int-backed image, and mask rows are taken to be exactly width ints
      // apart.
      int[] mask_final_flat = ( (DataBufferInt)maskImage.getData().getDataBuffer() ).getData();
      int mask_final_flat_stride = maskImage.getWidth();
      // Only the top byte of each source pixel is read, as the alpha.
      ISurfaceBuffer srcSurfaceBuffer = srcPicture.getDrawable().getDDXDrawable().getBuffer();
      int[] src_data = (int[])srcSurfaceBuffer.getRawStorage();
      int src_data_stride = srcSurfaceBuffer.getStorageStride();

      // With no clip, the whole destination drawable extent is composed.
      if( dstClipOnSurface == null )
      {
         dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
      }

      // check for src picture that starts off the surface
      if( x < 0 )
      {
         // A negative x shifts the mask origin by the same amount, e.g. x = -4 and maskX = 0 give
         // maskX = 4 and x = 0.
         maskX -= x;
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

      // Here x + transX equals maskX, so the lower clamps keep mask offsets non-negative, and
      // source columns are destination columns minus transX.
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

         // The far edges stop at the source extent shifted by transX; a box that ends up with end
         // at or before start draws nothing.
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
            // Each buffer uses its own stride: destination column startX, mask column startX -
            // maskX, source column startX - transX.
            int simg_index = j * dst_data_stride + startX;
            int rimg_index = ( j - maskY ) * mask_final_flat_stride + (startX-maskX);
            int src_index = ( j - transY ) * src_data_stride + (startX-transX);

            for( int i = startX; i < endX; i++ )
            {
               int initial = dst_data[ simg_index ];

               int final_img = mask_final_flat[ rimg_index ];
               // The unsigned shift gives the alpha as 0..255, with no sign extension.
               int source_alpha = src_data[ src_index ] >>> 24;

               int finalr = ( final_img >>> 16 ) & 0xff;
               int finalg = ( final_img >>> 8 ) & 0xff;
               int finalb = final_img & 0xff;

               // Weight example: alpha 128 with mask channel 255 gives 32640/255 = 128; alpha 0
               // gives 0 and clears that channel.
               finalr = ( source_alpha * finalr ) / 255;
               finalg = ( source_alpha * finalg ) / 255;
               finalb = ( source_alpha * finalb ) / 255;

               if( finalr > 255 )
               {
                  finalr = 255;
               }

               if( finalg > 255 )
               {
                  finalg = 255;
               }

               if( finalb > 255 )
               {
                  finalb = 255;
               }

               // Rounds to nearest, e.g. destination 200 under an opaque source with mask 128 gives
               // 25727/255 = 100; mask 255 leaves it at 200.
               int final1r = ( ( ( ( initial >>> 16 ) & 0xff ) * finalr ) + 127 ) / 255;
               int final1g = ( ( ( ( initial >>> 8 ) & 0xff ) * finalg) + 127 ) / 255;
               int final1b = ( ( ( initial & 0xff ) * finalb ) + 127 ) / 255;

               // Only RGB is packed, so each written pixel has a zero top byte, whatever its
               // earlier value.
               dst_data[ simg_index ] = ( final1r << 16 ) | ( final1g << 8 ) | final1b;

               simg_index++;
               rimg_index++;
               src_index++;
            }
         }
      }
   }

}
