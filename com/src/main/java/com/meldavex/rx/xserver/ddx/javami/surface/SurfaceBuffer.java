package com.meldavex.rx.xserver.ddx.javami.surface;

import com.meldavex.rx.xserver.ddx.javami.graphics.images.ImageBuffer;
import com.meldavex.rx.xserver.ddx.javami.surface.storageaccessor.IStorageAccessor;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.structures.RxaInternalImageFormats;
import com.meldavex.rx.xserver.protocol.imageformats.IImageFormats;

import java.awt.image.DataBuffer;

import org.jetbrains.annotations.NotNull;

/**
 * Describes a graphical image over a storage accessor; subclasses specialize by pixel depth.
 *
 * @see com.meldavex.rx.xserver.ddx.javami.surface
 */
public abstract class SurfaceBuffer implements ISurfaceBuffer
{
   //    ----------------------------------------------------------
   //    Class data
   //    ----------------------------------------------------------

   /** Message used when the accessor's capacity is too small for the surface. */
   @NotNull protected static final String DEST_CAPACITY_ERROR = "Destination buffer is of insufficient capacity";

   /** 'Put' called on surface buffer when a pixel value has not yet been retrieved. */
   @NotNull protected static final String PUT_PIXEL_ERROR = "Attempt to put a pixel value without retrieving it first";

   //    ----------------------------------------------------------
   //    Instance data (some with getters)
   //    ----------------------------------------------------------

   /** Image width in pixels */
   protected final int width;
   /** Image height in pixels */
   protected final int height;
   /** Byte stride of each row */
   protected final int stride;
   /** Number of storage units in each row */
   protected int storageStride;
   /** Log base two of the number of pixels per storage unit */
   protected int pixelsPerStorageUnitLogTwo;
   /** Index of the pixel last retrieved by <code>getPixel</code>, or -1 if none is pending */
   protected int chunkIndex;
   /**
    * Storage abstraction providing for common operations on the underlying storage,
    * independent of its implied raw unit size (byte, short, or integer).
    */
   @NotNull protected final IStorageAccessor accessor;






   /**
    * Get the appropriate <code>SurfaceBuffer</code> according to <em>imageBuffer</em>'s image depth.
    *
    * @param imageBuffer Image buffer
    *
    * @return <code>SurfaceBuffer</code> appropriate for the image depth
    *         of <em>imageBuffer</em>
    */
   @NotNull
   public static ISurfaceBuffer factory( final ImageBuffer imageBuffer )
   {
      // 1 or less gives bits, 2-4 nibbles, 5-8 bytes, 9-16 shorts, and anything above 16 ints. A
      // depth of 0 or less also gives a BitSurfaceBuffer.
      final ISurfaceBuffer nonNullSurfaceBuffer =
            imageBuffer.getImageDepth() <= 1 ? new BitSurfaceBuffer( imageBuffer )
            :
            imageBuffer.getImageDepth() <= 4 ? new NibbleSurfaceBuffer( imageBuffer )
            :
            imageBuffer.getImageDepth() <= 8 ? new ByteSurfaceBuffer( imageBuffer )
            :
            imageBuffer.getImageDepth() <= 16 ? new ShortSurfaceBuffer( imageBuffer )
            :
            new IntSurfaceBuffer( imageBuffer );

      return nonNullSurfaceBuffer;
   }


   /**
    * Get the appropriate <code>SurfaceBuffer</code> according to the given image depth.
    *
    * @param pDepth   Image depth
    * @param pWidth   Image width in pixels
    * @param pHeight  Image display height in pixels
    * @param dataBuffer Underlying storage
    *
    * @return A <code>SurfaceBuffer</code> enclosing the given data and having the specified dimensions
    */
   @NotNull
   public static ISurfaceBuffer factory(
         final int pDepth,
         final int pWidth,
         final int pHeight,
         final DataBuffer dataBuffer
        )
   {
      // A DataBuffer carries no format of its own, so row strides here always follow the internal
      // image formats.
      final IImageFormats staticFormats = RxaInternalImageFormats.instance;

      // Only the short and int variants receive pDepth; the others take their depth from their own
      // class.
      final ISurfaceBuffer nonNullSurfaceBuffer =
            pDepth <= 1 ? new BitSurfaceBuffer( staticFormats, pWidth, pHeight, dataBuffer )
            :
            pDepth <= 4 ? new NibbleSurfaceBuffer( staticFormats, pWidth, pHeight, dataBuffer )
            :
            pDepth <= 8 ? new ByteSurfaceBuffer( staticFormats, pWidth, pHeight, dataBuffer )
            :
            pDepth <= 16 ? new ShortSurfaceBuffer( staticFormats, pWidth, pHeight, dataBuffer, pDepth )
            :
            new IntSurfaceBuffer( staticFormats, pWidth, pHeight, dataBuffer, pDepth );
      return nonNullSurfaceBuffer;
   }


   /**
    * Get the appropriate <code>SurfaceBuffer</code> for a <code>byte</code> array, possibly allocated specifically
    * for this purpose, that must accommodate storage stride padding, if in use. NB: Since some publicly available
    * byte-based image display formats allow padding raster lines to multiples of four bytes, it is not always
    * possible to infer the right storage stride from the width.
    *
    * @param imageFormats Image format strategy, to determine byte stride
    * @param pDepth   Image depth
    * @param pWidth   Image width in pixels
    * @param pHeight  Image display height in pixels
    * @param data Underlying storage
    *
    * @return A <code>SurfaceBuffer</code> enclosing the given data and having the specified dimensions
    */
   @NotNull
   public static ISurfaceBuffer factory(
         final IImageFormats imageFormats,
         final int pDepth,
         final int pWidth,
         final int pHeight,
         final byte[] data
        )
   {
      // Neither the short nor the int variant is given pDepth here, so a ShortSurfaceBuffer built
      // this way always reports depth 16.
      final ISurfaceBuffer nonNullSurfaceBuffer =
            pDepth <= 1 ? new BitSurfaceBuffer( imageFormats, pWidth, pHeight, data )
            :
            pDepth <= 4 ? new NibbleSurfaceBuffer( imageFormats, pWidth, pHeight, data )
            :
            pDepth <= 8 ? new ByteSurfaceBuffer( imageFormats, pWidth, pHeight, data )
            :
            pDepth <= 16 ? new ShortSurfaceBuffer( imageFormats, pWidth, pHeight, data )
            :
            new IntSurfaceBuffer( imageFormats, pWidth, pHeight, data );
      return nonNullSurfaceBuffer;
   }


   /**
    * @param planeMask Mask
    * @param depth Desired depth
    * @return mask replicated for entire depth for easy mapping on the indexed color value
    */
   public static int replicatedPlanemask( final int planeMask, final int depth )
   {
      // Only the bits allowed by Mask.nBits(depth) are kept before replication.
      final int maskNBits = planeMask & Mask.nBits( depth );

      final int denominatorToComputeShiftSize = 32 - depth;
      // Whole copies only: with depth 8, repeats is 3 and 0xAB becomes 0xABABABAB. With depth 12,
      // repeats is 1, so only 24 bits are filled. A depth of 0 throws ArithmeticException.
      int repeats = denominatorToComputeShiftSize / depth;  // number of times to replicate the pattern

      int maskReplicated = maskNBits;

      while( repeats > 0 )
      {
         // Each pass ORs in a copy shifted by depth. Overlapping copies are identical, so the OR
         // never changes bits already set.
         maskReplicated = maskReplicated | (maskReplicated << depth);
         repeats -= 1;
      }

      return maskReplicated;
   }


   /**
    * Get the unsigned value of a byte as an int.
    *
    * @param value byte value
    *
    * @return <em>value</em> masked to its low eight bits
    */
   public static int byteAsInt( final byte value )
   {
      // The byte is sign-extended to int before masking, so without the mask (byte) 0xFF would
      // read as -1 instead of 255.
      return Mask.BYTE_MASK & value;
   }


   /**
    * Constructor: construct from the essentials that subclasses should know.
    *
    * @param width Image width in pixels
    * @param height Image height in pixels
    * @param stride Byte stride
    * @param accessor Storage accessor: abstraction providing for common operations on the underlying
    *        storage, independent of its implied raw unit size (byte, short, or integer).
    * @param pixelPackingLogTwo Log base two of the number of pixels per storage unit
    * @param storageStride Storage stride
    */
   protected SurfaceBuffer(
         final int width,
         final int height,
         final int stride,
         @NotNull final IStorageAccessor accessor,
         final int pixelPackingLogTwo,
         final int storageStride
        )
   {
      super();

      // -1 makes putPixel fail until getPixel has recorded an index.
      chunkIndex = -1; // no pixel retrieved yet
      this.width = width;
      this.height = height;
      this.stride = stride;
      this.accessor = accessor;
      this.pixelsPerStorageUnitLogTwo = pixelPackingLogTwo;
      this.storageStride = storageStride;

      // Must follow the field assignments: the check reads storageStride, height, width and the
      // packing exponent.
      assertCapacity();
   }

   /**
    * Determine whether this SurfaceBuffer's accessor has sufficient capacity to hold
    * the image indicated by its width, height and storage stride.
    */
   protected final void assertCapacity()
   {
      // The last row needs only its pixels, not its padding. For example, 16-bit pixels with width
      // 10, storage stride 11 and height 3 need 11*2 + 10 = 32 units.
      final int capacityRequired =  (storageStride * (height - 1)) + rawUnitsForWidth(width);
      if ( accessor.capacity() < capacityRequired )
      {
         throw new IllegalStateException(DEST_CAPACITY_ERROR);
      }
   }

   /**
    * Get the raw units required for storing a number of pixels to fill a given width.
    *
    * @param pWidth target pixel dimension in the horizontal direction
    *
    * @return raw units required to store a number of pixels to fill a given width
    */
   protected final int rawUnitsForWidth( final int pWidth )
   {
      // Ceiling division: at 8 pixels per unit, width 10 needs 2 units, not 1.
      return (pWidth + (getPixelsPerStorageUnit() - 1))/getPixelsPerStorageUnit();
   }

   //    ----------------------------------------------------------
   //    Getters and setters
   //    ----------------------------------------------------------

   /**
    *  Get the number of pixels per retrieved storage unit.
    *
    * @return Number of pixels per retrieved storage unit.
    */
   @Override
   public final int getPixelsPerStorageUnit(){ return 1 << pixelsPerStorageUnitLogTwo; }

   @Override
   public final int getHeight(){ return height; }

   @Override
   public final int getPixelsPerStorageUnitLogTwo(){ return pixelsPerStorageUnitLogTwo; }

   @Override
   public final int getStorageStride(){ return storageStride; }

   @Override
   public final int getStride(){ return stride; }

   @Override
   public final int getWidth()
   {
      return width;
   }

   @SuppressWarnings("SimplifiableIfStatement")
   @Override
   public boolean equals( final Object o )
   {
      if (this == o) return true;
      if ((o == null) || (getClass() != o.getClass())) return false;

      final SurfaceBuffer that = (SurfaceBuffer) o;

      // chunkIndex takes part, so equality and the hash code change while a getPixel is pending
      // and change back after putPixel.
      return chunkIndex == that.chunkIndex && height == that.height &&
            pixelsPerStorageUnitLogTwo == that.pixelsPerStorageUnitLogTwo &&
            storageStride == that.storageStride && stride == that.stride &&
            width == that.width && accessor.equals( that.accessor );
   }

   @Override
   public int hashCode()
   {
      int result = width;
      result = 31 * result + height;
      result = 31 * result + stride;
      result = 31 * result + storageStride;
      result = 31 * result + pixelsPerStorageUnitLogTwo;
      result = 31 * result + chunkIndex;
      result = 31 * result + accessor.hashCode();
      return result;
   }

   @Override
   public final int getPixelStride()
   {
      // Row length in pixels, padding included: 4 units of 8 pixels each give 32.
      return storageStride << pixelsPerStorageUnitLogTwo;
   }

   @Override
   public final int getPixelIndexForPoint( final int x, final int y )
   {
      // Neither x nor y is checked against width or height; an x past the width reaches padding or
      // the next row.
      return (y * getPixelStride()) +
             x;
   }

   @Override
   public int getPixel( final int pixelIndex )
   {
      // Remembers the index so the following putPixel writes back to the same pixel.
      this.chunkIndex = pixelIndex;
      return get( chunkIndex );
   }

   @Override
   public void putPixel( final int pixel )
   {
      if ( chunkIndex < 0 )
      {
         throw new IllegalStateException( PUT_PIXEL_ERROR );
      }
      // Each put consumes the pending index; a second put without a new get throws.
      put( chunkIndex, pixel );
      this.chunkIndex = -1;
   }

   @Override
   public int getReplicatedPlanemask( final int planemask )
   {
      return planemask;
   }

   @Override
   public int get( final int index )
   {
      // The base maps the index straight to a storage unit; this matches pixel indexing only at
      // one pixel per unit.
      return rawGet( index );
   }

   @Override
   public void put( final int index, final int value )
   {
      rawPut( index, value );
   }


   @Override
   public void flushCache(){}

   @Override
   public void initCache(){}

   @Override
   @NotNull
   public final IStorageAccessor getAccessor()
   {
      return this.accessor;
   }

   @Override
   public final UnitSize getRawSize(){ return accessor.getRawSize(); }

   /**
    * @inheritDoc
    *
    * Note that the type is left to "inherit" from whatever the SurfaceBuffer instance was constructed with.
    */
   @Override
   public final Object getRawStorage(){ return accessor.getRawData(); }

   //    ----------------------------------------------------------
   //    Subclass-visible methods
   //    ----------------------------------------------------------

   /**
    * Get the raw storage element containing the pixel at given index.
    * @param rawIndex storage location index
    * @return raw storage element holding information for the pixel at <em>rawIndex</em>
    */
   protected int rawGet(final int rawIndex)
   {
      return this.accessor.get(rawIndex);
   }

   /**
    * Set the raw storage element containing the pixel at given index.
    * @param rawIndex storage location index
    * @param value new value to put at that location
    */
   protected void rawPut(final int rawIndex, final int value)
   {
      accessor.put(rawIndex, value);
   }

}
