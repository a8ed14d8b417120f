/*
 * Converts the body of a multi-draw-arrays GLX render command between the XByteBuffer wire form, a
 * RawGLrop_MultiDrawArrays object, and the compressed XEncodeBuffer/XDecodeBuffer stream. The body
 * is four CARD32 fields, then narrays 20-byte array-info records, then a trailing byte block whose
 * size is whatever length leaves over. Both readers check the count with checkArrayCount before
 * allocating, which keeps every size derived from it in range. On the wire, four or more records
 * move as one byte block with integers assembled by hand, and fewer records go field by field. The
 * compressed form has no record padding.
 */
package com.meldavex.rx.xprotocol.factory.glx;

import com.meldavex.rx.compressor.jdxpc.RequestCache;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xserver.clientconnector.annotations.GLXRenderFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawMultiDrawARRAY_INFO;
import com.meldavex.rx.xserver.clientconnector.request.GLX.render.RawGLrop_MultiDrawArrays;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXRenderOpcode;

import java.nio.ByteOrder;

@GLXRenderFactory(RawGLrop_MultiDrawArrays.class)
public final class GLrop_MultiDrawArraysFactory implements IRenderCmdFactory<RawGLrop_MultiDrawArrays>
{
  public static final GLrop_MultiDrawArraysFactory instance = new GLrop_MultiDrawArraysFactory();
  
  public RawGLrop_MultiDrawArrays readBody(int length, XByteBuffer orderedByteInput)
  {
    int mode = orderedByteInput.getCARD32asInt();
    int first = orderedByteInput.getCARD32asInt();
    int nrows = orderedByteInput.getCARD32asInt();
    // The count is validated before use because it sizes the record array, the bulk byte array and
    // the trailing data block.
    int narrays = checkArrayCount(length, orderedByteInput.getCARD32asInt());
    
    RawMultiDrawARRAY_INFO[] ainfoList = new RawMultiDrawARRAY_INFO[narrays];

    // BYTE_BUF
    if (ainfoList.length >= 4)
    {
      int index = 0;
      // Each record is 20 bytes: four 32-bit fields (16), two flag bytes and two pad bytes.
      // checkArrayCount caps narrays at (length - 20) / 20, so this product cannot exceed length.
      byte[] bytes = new byte[20 * ainfoList.length];
      orderedByteInput.get(bytes);
      // The integers built by hand must follow the buffer's own byte order, which getCARD32asInt
      // would otherwise apply. Here the low byte comes first, so bytes 01 00 00 00 give 1.
      if (orderedByteInput.order() == ByteOrder.LITTLE_ENDIAN)
      {
        for (int i = 0; i < ainfoList.length; i++)
        {
          int dataType = (bytes[index++] & 0x000000FF) | (bytes[index++] & 0x000000FF) << 8 | (bytes[index++] & 0x000000FF) << 16 | (bytes[index++] & 0x000000FF) << 24; // little endian
          int numVals = (bytes[index++] & 0x000000FF) | (bytes[index++] & 0x000000FF) << 8 | (bytes[index++] & 0x000000FF) << 16 | (bytes[index++] & 0x000000FF) << 24;
          int arrayType = (bytes[index++] & 0x000000FF) | (bytes[index++] & 0x000000FF) << 8 | (bytes[index++] & 0x000000FF) << 16 | (bytes[index++] & 0x000000FF) << 24;
          int fieldIndex = (bytes[index++] & 0x000000FF) | (bytes[index++] & 0x000000FF) << 8 | (bytes[index++] & 0x000000FF) << 16 | (bytes[index++] & 0x000000FF) << 24;
          byte normalized = (byte) bytes[index++];
          byte isInteger = (byte) bytes[index++];
          // Skipping the two pad bytes puts index at the next record's start, 20 bytes after this
          // one began.
          index += 2;

          ainfoList[i] = new RawMultiDrawARRAY_INFO(dataType, numVals, arrayType, fieldIndex, normalized, isInteger);
        }
      }
      else
      {
        // In this branch the first byte is the most significant, so bytes 00 00 00 01 give 1.
        for (int i = 0; i < ainfoList.length; i++)
        {
          int dataType = (bytes[index++] & 0x000000FF) << 24 | (bytes[index++] & 0x000000FF) << 16 | (bytes[index++] & 0x000000FF) << 8 | (bytes[index++] & 0x000000FF); // big endian
          int numVals = (bytes[index++] & 0x000000FF) << 24 | (bytes[index++] & 0x000000FF) << 16 | (bytes[index++] & 0x000000FF) << 8 | (bytes[index++] & 0x000000FF);
          int arrayType = (bytes[index++] & 0x000000FF) << 24 | (bytes[index++] & 0x000000FF) << 16 | (bytes[index++] & 0x000000FF) << 8 | (bytes[index++] & 0x000000FF);
          int fieldIndex = (bytes[index++] & 0x000000FF) << 24 | (bytes[index++] & 0x000000FF) << 16 | (bytes[index++] & 0x000000FF) << 8 | (bytes[index++] & 0x000000FF);
          byte normalized = (byte) bytes[index++];
          byte isInteger = (byte) bytes[index++];
          index += 2;

          ainfoList[i] = new RawMultiDrawARRAY_INFO(dataType, numVals, arrayType, fieldIndex, normalized, isInteger);
        }
      }
    }
    else // Normal
    {
      // With fewer than four records, each getter applies the buffer's byte order itself, and
      // skipPAD8(2) keeps each record at 20 bytes.
      for (int i = 0; i < ainfoList.length; i++)
      {
        int dataType = orderedByteInput.getCARD32asInt();
        int numVals = orderedByteInput.getINT32();
        int arrayType = orderedByteInput.getCARD32asInt();
        int index = orderedByteInput.getCARD32asInt();
        byte normalized = orderedByteInput.getCARD8asByte();
        byte isInteger = orderedByteInput.getCARD8asByte();
        orderedByteInput.skipPAD8(2);

        ainfoList[i] = new RawMultiDrawARRAY_INFO(dataType, numVals, arrayType, index, normalized, isInteger);
      }
    }

    // The raw data is what remains after the fixed 20 bytes and the records. For length 100 and
    // narrays 3, that is 100 - 20 - 60 = 20 bytes. checkArrayCount guarantees this is never
    // negative.
    byte[] data = new byte[length - 20 - (narrays * 20)];
    orderedByteInput.getLISTofINT8(data, true);

    return new RawGLrop_MultiDrawArrays(GLXRenderOpcode.X_GLrop_MultiDrawArrays, length, mode, first, nrows, narrays, ainfoList, data);
  }
  public void writeBody(RawGLrop_MultiDrawArrays verbose, XByteBuffer orderedByteOutput)
  {
    orderedByteOutput.putCARD32asInt(verbose.mode);
    orderedByteOutput.putCARD32asInt(verbose.first);
    orderedByteOutput.putCARD32asInt(verbose.nrows);
    // The count written here must equal ainfoList.length, since the loops below emit one record
    // per list entry and readers size their record list from this value.
    orderedByteOutput.putCARD32asInt(verbose.narrays);

    // BYTE_BUF
    if (verbose.ainfoList.length >= 4)
    {
      int index = 0;
      byte[] bytes = new byte[20 * verbose.ainfoList.length];
      // Each int is split in the buffer's byte order, low byte first here, so 1 becomes 01 00 00
      // 00.
      if (orderedByteOutput.order() == ByteOrder.LITTLE_ENDIAN)
      {
        for (int i = 0; i < verbose.ainfoList.length; i++)
        {
          bytes[index++] = (byte) verbose.ainfoList[i].dataType; // little endian
          bytes[index++] = (byte) (verbose.ainfoList[i].dataType >> 8);
          bytes[index++] = (byte) (verbose.ainfoList[i].dataType >> 16);
          bytes[index++] = (byte) (verbose.ainfoList[i].dataType >> 24);
          bytes[index++] = (byte) verbose.ainfoList[i].numVals;
          bytes[index++] = (byte) (verbose.ainfoList[i].numVals >> 8);
          bytes[index++] = (byte) (verbose.ainfoList[i].numVals >> 16);
          bytes[index++] = (byte) (verbose.ainfoList[i].numVals >> 24);
          bytes[index++] = (byte) verbose.ainfoList[i].arrayType;
          bytes[index++] = (byte) (verbose.ainfoList[i].arrayType >> 8);
          bytes[index++] = (byte) (verbose.ainfoList[i].arrayType >> 16);
          bytes[index++] = (byte) (verbose.ainfoList[i].arrayType >> 24);
          bytes[index++] = (byte) verbose.ainfoList[i].index;
          bytes[index++] = (byte) (verbose.ainfoList[i].index >> 8);
          bytes[index++] = (byte) (verbose.ainfoList[i].index >> 16);
          bytes[index++] = (byte) (verbose.ainfoList[i].index >> 24);
          bytes[index++] = (byte) verbose.ainfoList[i].normalized;
          bytes[index++] = (byte) verbose.ainfoList[i].isInteger;
          // The pad bytes stay zero from array allocation, and skipping them keeps each record 20
          // bytes long.
          index += 2;
        }
      }
      else
      {
        for (int i = 0; i < verbose.ainfoList.length; i++)
        {
          // The high byte comes first here, so 1 becomes 00 00 00 01.
          bytes[index++] = (byte) (verbose.ainfoList[i].dataType >> 24); // big endian
          bytes[index++] = (byte) (verbose.ainfoList[i].dataType >> 16);
          bytes[index++] = (byte) (verbose.ainfoList[i].dataType >> 8);
          bytes[index++] = (byte) verbose.ainfoList[i].dataType;
          bytes[index++] = (byte) (verbose.ainfoList[i].numVals >> 24);
          bytes[index++] = (byte) (verbose.ainfoList[i].numVals >> 16);
          bytes[index++] = (byte) (verbose.ainfoList[i].numVals >> 8);
          bytes[index++] = (byte) verbose.ainfoList[i].numVals;
          bytes[index++] = (byte) (verbose.ainfoList[i].arrayType >> 24);
          bytes[index++] = (byte) (verbose.ainfoList[i].arrayType >> 16);
          bytes[index++] = (byte) (verbose.ainfoList[i].arrayType >> 8);
          bytes[index++] = (byte) verbose.ainfoList[i].arrayType;
          bytes[index++] = (byte) (verbose.ainfoList[i].index >> 24);
          bytes[index++] = (byte) (verbose.ainfoList[i].index >> 16);
          bytes[index++] = (byte) (verbose.ainfoList[i].index >> 8);
          bytes[index++] = (byte) verbose.ainfoList[i].index;
          bytes[index++] = (byte) verbose.ainfoList[i].normalized;
          bytes[index++] = (byte) verbose.ainfoList[i].isInteger;
          index += 2;
        }
      }
      orderedByteOutput.put(bytes);
    }
    else // Normal
    {
      for (int i = 0; i < verbose.ainfoList.length; i++)
      {
        orderedByteOutput.putCARD32asInt(verbose.ainfoList[i].dataType);
        orderedByteOutput.putINT32(verbose.ainfoList[i].numVals);
        orderedByteOutput.putCARD32asInt(verbose.ainfoList[i].arrayType);
        orderedByteOutput.putCARD32asInt(verbose.ainfoList[i].index);
        orderedByteOutput.putCARD8asByte(verbose.ainfoList[i].normalized);
        orderedByteOutput.putCARD8asByte(verbose.ainfoList[i].isInteger);
        orderedByteOutput.putPAD8(2);
      }
    }

    // The data length is not written separately. readBody infers it from length and narrays.
    orderedByteOutput.putLISTofINT8(verbose.data, true);
  }
  
  public RawGLrop_MultiDrawArrays decode(int length, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XDecodeBuffer input)
  {
    int mode = input.decodeCARD32asInt();
    int first = input.decodeCARD32asInt();
    int nrows = input.decodeCARD32asInt();
    int narrays = checkArrayCount(length, input.decodeCARD32asInt());
    
    RawMultiDrawARRAY_INFO[] ainfoList = new RawMultiDrawARRAY_INFO[narrays];
    // Compressed records carry no pad bytes, and encode writes these six fields in this order,
    // with both flags as XBoolean enums.
    for (int i = 0; i < ainfoList.length; i++)
    {
      int dataType = input.decodeCARD32asInt();
      int numVals = input.decodeINT32();
      int arrayType = input.decodeCARD32asInt();
      int index = input.decodeCARD32asInt();
      byte normalized = input.decodeENUMasByte(XBoolean.class);
      byte isInteger = input.decodeENUMasByte(XBoolean.class);

      ainfoList[i] = new RawMultiDrawARRAY_INFO(dataType, numVals, arrayType, index, normalized, isInteger);
    }

    // The data size is recomputed from length and narrays rather than read from the stream, and
    // encode writes only the bytes.
    byte[] data = input.decodeLISTofINT8(length - 20 - (narrays * 20));

    return new RawGLrop_MultiDrawArrays(GLXRenderOpcode.X_GLrop_MultiDrawArrays, length, mode, first, nrows, narrays, ainfoList, data);
  }
  public void encode(RawGLrop_MultiDrawArrays compressed, SequenceNumberQueueEntry seqNumCache, RequestCache requestCache, XEncodeBuffer output)
  {
    output.encodeCARD32asInt(compressed.mode);  
    output.encodeCARD32asInt(compressed.first);  
    output.encodeCARD32asInt(compressed.nrows);  
    output.encodeCARD32asInt(compressed.narrays);  
    
    for (int i = 0; i < compressed.ainfoList.length; i++)
    {
      output.encodeCARD32asInt(compressed.ainfoList[i].dataType);  
      output.encodeINT32(compressed.ainfoList[i].numVals);  
      output.encodeCARD32asInt(compressed.ainfoList[i].arrayType);  
      output.encodeCARD32asInt(compressed.ainfoList[i].index);  
      output.encodeENUMasByte(compressed.ainfoList[i].normalized, XBoolean.class);  
      output.encodeENUMasByte(compressed.ainfoList[i].isInteger, XBoolean.class);
    }

    output.encodeLISTofINT8(compressed.data);

  }

  /**
   * Throws IllegalArgumentException for a negative count, a length below the 20-byte fixed part,
   * or more records than fit after it. For length 100, (100 - 20) / 20 = 4, so counts 0 to 4 pass
   * and 5 fails. The length test is needed because length 10 gives (10 - 20) / 20 = 0 by
   * truncation toward zero, which would let narrays 0 through with a negative data size. Passing
   * guarantees 20 * narrays <= length - 20.
   */
  private static int checkArrayCount(int length, int narrays)
  {
    if (narrays < 0 || length < 20 || narrays > (length - 20) / 20)
    {
      throw new IllegalArgumentException("Invalid array count " + narrays + " for request length " + length);
    }
    return narrays;
  }
  
}
