package com.meldavex.rx.xserver.ddx.javami.surface;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.shorts.ByteToShortAccessor;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.shorts.ShortToShortAccessor;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.awt.image.DataBuffer;
import java.awt.image.DataBufferUShort;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Specialized SurfaceBuffer implementation for <b>depths</b> from <b>9</b> through <b>16</b>,
 * storing one pixel per 16-bit unit.
 */
public class ShortSurfaceBuffer extends SurfaceBuffer
{
   //    ----------------------------------------------------------
   //    Class data
   //    ----------------------------------------------------------
   private static final int PIXELS_PER_STORAGE_LOG_TWO = 0; // one pixel per storage unit

   //    ----------------------------------------------------------
   //    Instance data
   //    ----------------------------------------------------------

   /** Depth */
   protected final int depth;


   //    ----------------------------------------------------------
   //    Equality & hashing
   //    ----------------------------------------------------------
   @Override
   public boolean equals(@Nullable final Object obj)
   {
      // Equality requires the same concrete class, the same base state (including any pending
      // pixel index) and the same depth.
      if (this == obj) return true;
      if ((obj == null) || (getClass() != obj.getClass())) return false;
      if (!super.equals(obj)) return false;

      final ShortSurfaceBuffer that = (ShortSurfaceBuffer) obj;
      return depth == that.depth;
   }

   @Override
   public int hashCode()
   {
      int result = super.hashCode();
      // Folds depth into the base hash in the same way equals adds it to the base comparison, so
      // equal buffers hash alike.
      result = 31 * result + depth;
      return result;
   }

   //    ----------------------------------------------------------
   //    Getters & setters & overrides
   //    ----------------------------------------------------------
   @Override
   public int getDepth()
   {
      return depth;
   }


   @Override
   public int getPixelIndexForByteIndex( final int byteIndex )
   {
      // Two bytes per pixel, so bytes 6 and 7 both map to pixel 3; an odd byte index lands in the
      // pixel that begins one byte earlier.
      return byteIndex >> 1; // two bytes per pixel
   }

   @Override
   public UnitSize getStorageSize()
   {
      return UnitSize.SHORT;
   }

   public static int storageStrideForWidth( final IImageFormats imageFormats, final int pWidth )
   {
      return storageStrideForByteStride( byteStrideForWidth( imageFormats, pWidth ) );
   }

   public static int storageStrideForByteStride( final int byteStride )
   {
      // A 22-byte row gives 11 storage units; an odd byte stride drops its last byte.
      return byteStride >> 1; // two bytes per storage unit
   }

   public static int byteStrideForWidth( @NotNull final IImageFormats imageFormats, final int pWidth )
   {
      // Row length in bytes for 16 bits per pixel under the given format's stride rule.
      return imageFormats.stride( pWidth, 16 );
   }

   public ShortSurfaceBuffer( final ImageBuffer imageBuffer )
   {
      // Takes the byte stride from the image buffer rather than from the width, so any row padding
      // the buffer carries is kept.
      super(
            imageBuffer.getWidth(),
            imageBuffer.getHeight(),
            imageBuffer.getStride(),
            ByteToShortAccessor.factory(imageBuffer.getImageFormats(), imageBuffer.getData()),
            PIXELS_PER_STORAGE_LOG_TWO,
            storageStrideForByteStride( imageBuffer.getStride() )
           );
      // Set after the base constructor has run its capacity check, which does not read depth.
      depth = imageBuffer.getImageDepth();
   }

   /**
    * Specialized constructor for a <code>byte[]</code>, possibly allocated specifically for this purpose, that must
    * accommodate storage stride padding, if in use. NB: Since some publicly available byte-based image display
    * formats allow padding raster lines to multiples of four bytes, it is not always possible to infer the right
    * storage stride from the width.  Use {@link #ShortSurfaceBuffer(IImageFormats, int, int, java.awt.image.DataBuffer, int)} or
    * {@link #ShortSurfaceBuffer(ImageBuffer)} instead.
    *
    * @param imageFormats Image format strategy, to determine byte stride
    * @param pWidth Image width in pixels
    * @param pHeight Image display height in pixels
    * @param data Underlying storage
    */
   public ShortSurfaceBuffer(
         final IImageFormats imageFormats,
         final int pWidth,
         final int pHeight,
         final byte[] data
        )
   {
      super(
            pWidth,
            pHeight,
            byteStrideForWidth( imageFormats, pWidth ),
            ByteToShortAccessor.factory(imageFormats, data),
            PIXELS_PER_STORAGE_LOG_TWO,
            storageStrideForByteStride( byteStrideForWidth( imageFormats, pWidth ) )
           );
      // Always 16 here, even when the factory picks this class for a depth from 9 to 15.
      depth = 16;
   }

   /**
    * Specialized constructor for a <code>DataBuffer</code>, possibly allocated specifically for this purpose, that
    * must accommodate storage stride padding, if in use.
    *
    * @param imageFormats Image format strategy, to determine byte stride
    * @param pWidth Image width in pixels
    * @param pHeight Image display height in pixels
    * @param data Data buffer, sized appropriately, if necessary, to accommodate stride padding
    * @param depth Image depth; should be greater than 8; if less, a more appropriate specialization of <code>SurfaceBuffer</code> should be used
    */
   public ShortSurfaceBuffer(
         final IImageFormats imageFormats,
         final int pWidth,
         final int pHeight,
         final DataBuffer data,
         final int depth
        )
   {
      // The data buffer must be a DataBufferUShort, or the cast throws ClassCastException; the
      // base constructor then checks its length against the computed strides.
      super(
            pWidth,
            pHeight,
            byteStrideForWidth( imageFormats, pWidth ),
            new ShortToShortAccessor(((DataBufferUShort)data).getData()),
            PIXELS_PER_STORAGE_LOG_TWO,
            storageStrideForByteStride( byteStrideForWidth( imageFormats, pWidth ) )
           );
      // Taken as given; no range check against 9..16 is made here.
      this.depth = depth;
   }
}
