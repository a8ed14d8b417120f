package com.meldavex.rx.xserver.ddx.javami.models;

import com.meldavex.rx.xserver.dix.structures.ServerImageFormats;

import java.awt.image.DataBuffer;

/**
 * Provides helper methods for dealing with DataBuffers.
 *
 *
 */
public class DataBufferHelper
{
   /**
    * Picks the narrowest element type that holds one sample: depths up to 8 use TYPE_BYTE, 9 to 16
    * use TYPE_USHORT, and anything larger uses TYPE_INT. Zero or negative depths fall into
    * TYPE_BYTE.
    */
   public static int getDataType( final int _depth )
   {
      int result;
      if (_depth <= 8)
      {
         result = DataBuffer.TYPE_BYTE;
      }
      else if (_depth <= 16)
      {
         result = DataBuffer.TYPE_USHORT;
      }
      else
      {
         result = DataBuffer.TYPE_INT;
      }
      return result;
   }


   /**
    * Size in bytes of one element of the given DataBuffer type. For example, TYPE_USHORT gives 2.
    */
   public static int getBytesPerDataType( final int _dataType )
   {
      int result;
      switch (_dataType)
      {
         case DataBuffer.TYPE_BYTE:
            result = 1;
            break;

         case DataBuffer.TYPE_USHORT:
            result = 2;
            break;

         case DataBuffer.TYPE_INT:
            result = 4;
            break;

         // Only the three types getDataType can return are accepted; any other, such as
         // TYPE_FLOAT, throws.
         default:
            throw new IllegalArgumentException("Not a valid DataBuffer data type: " + _dataType);
      }
      return result;
   }


   /**
    * DataBuffers are indexed by the underlying data type, so we need to convert
    * a 'stride' as it relates to X bitmaps into their stride as related to buffer indexes for DataBuffer.
    *
    * @param _width Image width (in pixels)
    * @param _depth Image depth (bits per pixel)
    * @return Stride of buffer in terms of indexable "elements", where an element
    *         is defined as a single pixel's data.
    */
   public static int getDataTypeStride( final int _width, final int _depth )
   {
      // Determine the data type based on the depth
      int dataType = getDataType(_depth);

      // Get the buffer stride required in BYTES
      int strideBytes = ServerImageFormats.instance.stride(_width, _depth);

      // and the number of bytes used by the underlying datatype
      int bytesPerDataType = getBytesPerDataType(dataType);

      // sanity check that our stride is an even mutiple of our datatype's size
      if (strideBytes % bytesPerDataType != 0)
         throw new IllegalStateException("Stride is not an even multiple of the DataBuffer data type size");

      // and convert
      return strideBytes / bytesPerDataType;
   }



   // we made it internal, you caught us.
   private DataBufferHelper()
   {
   }
}
