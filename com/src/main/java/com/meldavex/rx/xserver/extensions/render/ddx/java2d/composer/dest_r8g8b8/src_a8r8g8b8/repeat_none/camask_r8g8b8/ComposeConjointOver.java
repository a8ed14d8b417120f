/*
 * Blends the source into the destination channel by channel, using a component-alpha mask. compose
 * fetches the destination, source and mask int arrays and substitutes the destination extent for a
 * missing clip. It moves the mask origin for a negative source position, then clamps each clip box
 * to the mask origin and the translated source extent. Per pixel it reads the source, the
 * destination and the mask at indices that advance together along the row. It forms a destination
 * weight from the source alpha and each mask channel, then writes the rounded, clamped sum back
 * into the destination.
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
 * Adds the source, weighted by each mask channel, to the destination weighted by the complement of
 * the source alpha times that mask channel, clamping each result channel to 255.
 */
public class ComposeConjointOver implements IComposer
{
   /**
    * Packed int mask pixels; bits 16-23, 8-15 and 0-7 weight red, green and blue. Set once and
    * only read.
    */
   private final BufferedImage maskImage;

   public ComposeConjointOver( BufferedImage image )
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

      // The cast requires an int-backed image, and mask rows are taken to be exactly width ints
      // apart.
      int[] mask_final_flat = ( (DataBufferInt)maskImage.getData().getDataBuffer() ).getData();
      int mask_final_flat_stride = maskImage.getWidth();

      // With no clip, the whole destination drawable extent is composed.
      if( dstClipOnSurface == null )
      {
         dstClipOnSurface = RegionFactory.getInstance().createRegion( dstPicture.getDrawable().getDrawableExtents() );
      }

      // check for src picture that starts off the surface
      if( x < 0 )
      {
         // A negative x shifts the mask origin by the same amount, e.g. x = -3 and maskX = 2 give
         // maskX = 5 and x = 0.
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

      // Here x + transX equals maskX, so boxes start no earlier than the mask origin; with x = 5
      // and maskX = 2, transX = -3, so destination column 2 reads source column 5 and mask column
      // 0.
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

         // Far edges stop at the source extent shifted by transX; a box with end at or before
         // start draws nothing.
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
               // The destination is read before it is overwritten, because the result mixes both
               // pixels.
               int entire = dst_data[ simg_index ];

               int final_img = mask_final_flat[ rimg_index ];

               // Red, green and blue mask channels; the same raw channels are reused below to
               // weight the source term.
               int finala = ( final_img >>> 16 ) & 0xff;
               int finalr = ( final_img >>> 8 ) & 0xff;
               int finalg = final_img & 0xff;

               // The source alpha (top byte, unsigned shift) times each mask channel, rescaled to
               // 0..255; alpha 255 with mask 128 gives 128.
               finala = ( ( initial >>> 24 ) * finala ) / 255;
               finalr = ( ( initial >>> 24 ) * finalr ) / 255;
               finalg = ( ( initial >>> 24 ) * finalg ) / 255;

               // A product above 255 gives weight 0; otherwise its complement weights the
               // destination.
               if( finala > 255 )
               {
                  finala = 0;
               }
               else
               {
                  // Under an opaque source, mask 255 gives weight 0, keeping only the source; mask
                  // 0 gives 255, keeping the full destination.
                  finala = 255 - finala;
               }

               if( finalr > 255 )
               {
                  finalr = 0;
               }
               else
               {
                  finalr = 255 - finalr;
               }

               if( finalg > 255 )
               {
                  finalg = 0;
               }
               else
               {
                  finalg = 255 - finalg;
               }

               // The sum exceeds 255 only where a source channel exceeds the source alpha, hence
               // the clamp; e.g. an opaque source 200, destination 100 and mask 0 give weight 255
               // and 25627/255 = 100.
               int final1r = ( ( ( final_img >>> 16 ) & 0xff ) * ( ( initial >>> 16 ) & 0xff ) + ( ( ( entire >>> 16 ) & 0xff ) * finala ) + 127 ) / 255;
               // Cap each channel at 255 so it cannot spill into the neighbouring byte of the
               // packed pixel.
               if( final1r > 255 )
               {
                  final1r = 255;
               }
               // Green: the source is weighted by mask bits 8-15, and the destination by the
               // complement computed from that same mask channel.
               int final1g = ( ( ( final_img >>> 8 ) & 0xff ) * ( ( initial >>> 8 ) & 0xff ) + ( ( ( entire >>> 8 ) & 0xff ) * finalr) + 127 ) / 255;
               if( final1g > 255 )
               {
                  final1g = 255;
               }
               // Blue, likewise with mask bits 0-7; e.g. opaque source 100, destination 50 and
               // mask 255 give weight 0 and 25627/255 = 100.
               int final1b = ( ( final_img & 0xff ) * ( initial & 0xff ) + ( ( entire & 0xff ) * finalg ) + 127 ) / 255;
               if( final1b > 255 )
               {
                  final1b = 255;
               }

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
