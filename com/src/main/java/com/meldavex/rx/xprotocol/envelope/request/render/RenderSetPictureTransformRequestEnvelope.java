/*
 * Carries a RENDER SetPictureTransform request, a picture id plus a transform matrix, between
 * three forms: the plain wire body handled by readBody and writeBody, the compressed stream
 * handled by decode and encode through XDecodeBuffer and XEncodeBuffer, and a replay copy built by
 * the factory's translate. The shared factory reports the major and minor opcodes and that the
 * request carries a sequence number and is not synchronous, and routes create, readBody and decode
 * to the static methods here. Each static reader builds a new RawRenderSetPictureTransformRequest
 * and wraps it in a new envelope, while the instance methods pass the wrapped request to the
 * static writers. decode must read fields in the same order and bit widths that encode writes
 * them.
 */
package com.meldavex.rx.xprotocol.envelope.request.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawFIXED;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawTRANSFORM;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderSetPictureTransformRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Envelope containing RawRenderSetPictureTransformRequest
 */
public final class RenderSetPictureTransformRequestEnvelope extends XRequestEnvelope<RawRenderSetPictureTransformRequest>
{
  /**
   * Shared, stateless factory through which callers look up this request by opcode and obtain
   * envelopes from raw requests, wire bodies or compressed input.
   */
  static public final IRequestFactory<RawRenderSetPictureTransformRequest> factory = new IRequestFactory<RawRenderSetPictureTransformRequest>()
  {
    @Override
    public OpCode getMajorOpCode()
    {
      return OpCode.RENDER;
    }

    @Override
    public Enum getMinorOpCode()
    {
      return RenderOpCode.SetPictureTransform;
    }
    
    @Override
    public boolean hasSequenceNumber()
    {
      return true;
    }
    
    @Override
    public boolean isSynchronous()
    {
      return false;
    }

    @Override
    public RenderSetPictureTransformRequestEnvelope create(RawRenderSetPictureTransformRequest raw)
    {
      return new RenderSetPictureTransformRequestEnvelope(raw);
    }

    @Override
    public RenderSetPictureTransformRequestEnvelope readBody(int clientIndex,long sequenceNumber,byte data, int rawLength,XByteBuffer buffer) throws ErrorException
    {
      return RenderSetPictureTransformRequestEnvelope.readBody(clientIndex,sequenceNumber,rawLength,buffer);
    }
    
    @Override
    public RenderSetPictureTransformRequestEnvelope decode(long sequenceNumber,SequenceNumberQueueEntry requestCache,ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
      return RenderSetPictureTransformRequestEnvelope.decode(sequenceNumber,requestCache,clientCache,buffer);
    }
    
    @Override
    public RawRenderSetPictureTransformRequest translate(RawRenderSetPictureTransformRequest request, ITranslator translator)
    {
      // Only the picture id is remapped through the translator; the transform is passed on as the
      // same object, not copied.
      int picture = translator.translateXID(request.picture.value);
      
      RawPICTURE rawPicture = new RawPICTURE(picture);
      
      // The rebuilt request takes its client index and sequence number from the translator, not
      // from the request being replayed.
      return new RawRenderSetPictureTransformRequest(translator.getClientIndex(),translator.getSequenceNumber(), rawPicture, request.transform);
    }
  };
  
  static public int getSize(RawRenderSetPictureTransformRequest request)
  {
    // The 8 covers the 4-byte picture id plus 4 bytes that writeBody leaves out, and each matrix
    // entry adds 4, so a nine-entry matrix gives 8 + 36 = 44.
    int size = 8 ;
    size += 4 * request.transform.matrix.length;
    return size;
  }

  static public RenderSetPictureTransformRequestEnvelope create(int clientIndex,long sequenceNumber,
      RawPICTURE picture,
      RawTRANSFORM transform)
  {
    RawRenderSetPictureTransformRequest raw = new RawRenderSetPictureTransformRequest(clientIndex,sequenceNumber,
        picture,
        transform);

    return new RenderSetPictureTransformRequestEnvelope(raw);
  }

  static public RenderSetPictureTransformRequestEnvelope readBody(int clientIndex,long sequenceNumber,int rawLength,XByteBuffer buffer) throws ErrorException
  {
    RawPICTURE picture;
    RawTRANSFORM transform;


    {
      // The picture id comes first in the body, followed directly by the matrix entries.
      int serverValue = buffer.getCARD32asInt();
      picture = new RawPICTURE(serverValue);
    }
    {
      // The matrix is always read as nine entries of four bytes each, 36 bytes after the picture
      // id.
      RawFIXED[] matrix = new RawFIXED[9];
      if (matrix.length >= 21) // Typical size is 9, optimize if 21 or greater
      {
        int byteIndex = 0;
        int byteLength = 4*matrix.length;
        byte[] bytes = new byte[byteLength];
        buffer.get(bytes);
        if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
        {
          for(int k=0;k<matrix.length;++k)
          {
            int serverValue = bytes[byteIndex++] & 0xff |
                          (bytes[byteIndex++] & 0xff) <<  8 |
                          (bytes[byteIndex++] & 0xff) << 16 |
                          (bytes[byteIndex++] & 0xff) << 24;
            matrix[k] = new RawFIXED(serverValue);
          }
        }
        else
        {
          for(int k=0;k<matrix.length;++k)
          {
            int serverValue = (bytes[byteIndex++] & 0xff) << 24 |
                          (bytes[byteIndex++] & 0xff) << 16 |
                          (bytes[byteIndex++] & 0xff) <<  8 |
                          (bytes[byteIndex++] & 0xff) ;
            matrix[k] = new RawFIXED(serverValue);
          }
        }
      }
      else
      {
        // Each entry is read as one signed 32-bit value and wrapped unchanged in RawFIXED, keeping
        // the order in which writeBody puts them.
        for(int k=0;k<matrix.length;++k)
        {
          int serverValue = buffer.getINT32();
          matrix[k] = new RawFIXED(serverValue);
        }
      }
      // The transform wraps this freshly filled array, so no other object shares it.
      transform = new RawTRANSFORM(matrix);
    }
    RawRenderSetPictureTransformRequest raw = new RawRenderSetPictureTransformRequest(clientIndex,sequenceNumber,
        picture,
        transform);

    return new RenderSetPictureTransformRequestEnvelope(raw);
  }

  static public void writeBody(RawRenderSetPictureTransformRequest request, XByteBuffer buffer)
  {
    // PICTURE picture;
    buffer.putCARD32asInt(request.picture.value);

    // TRANSFORM transform;
   if (request.transform.matrix.length >= 21) // Typical size is 9, optimize if 21 or greater
    {
      // For long matrices all entries are packed into one array and handed to the buffer with a
      // single put instead of one put per value; the array holds 4 bytes per entry.
      int byteIndex = 0;
      int byteLength = 4*request.transform.matrix.length;
      byte[] bytes = new byte[byteLength];
      // Bytes follow the buffer's own order so the result matches what putINT32 would write:
      // 0x12345678 becomes 78 56 34 12 for little endian and 12 34 56 78 otherwise.
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
      {
        for(int k=0;k<request.transform.matrix.length;++k)
        {
          // RawFIXED matrix[9];
          {
           {
            // INT32 value
            bytes[byteIndex++] = (byte)request.transform.matrix[k].value;
            bytes[byteIndex++] = (byte)(request.transform.matrix[k].value>> 8);
            bytes[byteIndex++] = (byte)(request.transform.matrix[k].value>>16);
            bytes[byteIndex++] = (byte)(request.transform.matrix[k].value>>24);
           }
          }
        }
      }
      else
      {
        for(int k=0;k<request.transform.matrix.length;++k)
        {
          // RawFIXED matrix[9];
          {
           {
            // INT32 value
            bytes[byteIndex++] = (byte)(request.transform.matrix[k].value>>24);
            bytes[byteIndex++] = (byte)(request.transform.matrix[k].value>>16);
            bytes[byteIndex++] = (byte)(request.transform.matrix[k].value>> 8);
            bytes[byteIndex++] = (byte)(request.transform.matrix[k].value>>0);
           }
          }
        }
      }
      // One put writes all 4 * length bytes, advancing the buffer past the whole matrix.
      buffer.put(bytes);
    }
    else
    {
      // Short matrices, including the usual nine entries, are written one signed 32-bit value at a
      // time.
      for(int i = 0;i < request.transform.matrix.length;++i)
      {
        // RawFIXED matrix[9];
        // INT32 value
        buffer.putINT32(request.transform.matrix[i].value);
      }
    }
  }
  
  static public RenderSetPictureTransformRequestEnvelope decode(long currentSequenceNumber,SequenceNumberQueueEntry requestCache,ForwarderClientState clientCache, XDecodeBuffer buffer)
  {
    RawPICTURE picture;
    RawTRANSFORM transform;


    {
      // PICTURE picture;
      {
        // CARD32
        {
          int i;
          // A leading flag bit tells whether encode sent the id in full 32 bits or in 29 bits
          // because its top three bits were clear.
          if(buffer.readLowOrderNBits(1) == 1)
          {
            i = buffer.decodeCARD32asInt(32);
          }
          else
          {
            i = buffer.decodeCARD32asInt(29);
          }
          picture = new RawPICTURE(i);
        }
      }
    }
    {
      // TRANSFORM transform;
      {
        // decode always reads exactly nine matrix entries, each as one INT32 from the compressed
        // stream, in the order encode wrote them.
        RawFIXED[] matrix = new RawFIXED[9];
        for(int i = 0;i < matrix.length;++i)
        {
          // RawFIXED matrix[9];
          {
            // INT32
            {
              int i2 = buffer.decodeINT32();
              matrix[i] = new RawFIXED(i2);
            }
          }
        }
        transform = new RawTRANSFORM(matrix);
      }
    }
    // The client index comes from the forwarder's client state and the sequence number from the
    // caller, since neither is in the compressed data.
    RawRenderSetPictureTransformRequest raw = new RawRenderSetPictureTransformRequest(clientCache.index,currentSequenceNumber,
        picture,
        transform);
    return new RenderSetPictureTransformRequestEnvelope(raw);
  }

  /**
   * Ids whose top three bits (mask 0xE0000000) are clear fit in 29 bits and go out as flag 0 plus
   * 29 bits; otherwise flag 1 plus all 32 bits, so 0x1FFFFFFF takes the short form and 0x20000000
   * the long one.
   */
  static public void encode(RawRenderSetPictureTransformRequest request,ForwarderClientState clientCache,SequenceNumberQueueEntry requestCache,XEncodeBuffer buffer)
  {
    // PICTURE picture;
    {
      // CARD32
      if ( (request.picture.value & 0xE0000000) != 0 )
      {
        buffer.writeLowOrderNBits(1,1);
        buffer.encodeCARD32asInt(request.picture.value, 32);
      }
      else
      {
        buffer.writeLowOrderNBits(0,1);
        buffer.encodeCARD32asInt(request.picture.value, 29);
      }
    }

    // TRANSFORM transform;
    {
      // Every entry in the transform's matrix is written, in array order.
      for(int i = 0;i < request.transform.matrix.length;++i)
      {
        // RawFIXED matrix[9];
        {
          // INT32
          buffer.encodeINT32(request.transform.matrix[i].value);
        }
      }
    }
  }
  

  
  public RenderSetPictureTransformRequestEnvelope(RawRenderSetPictureTransformRequest raw)
  {
    super(raw);
  }
  
  @Override
  public int getSize()
  {
    return RenderSetPictureTransformRequestEnvelope.getSize(this.request);
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> buffer)
  {
    // The amount reserved excludes the 4 bytes that getSize counts beyond the body; with nine
    // entries that is 44 - 4 = 40 bytes.
    int size = this.getSize() - 4;
    XByteBuffer output = buffer.need(size);
    RenderSetPictureTransformRequestEnvelope.writeBody(this.request,output);
  }
  
  @Override
  public void encode(ForwarderClientState clientCache,SequenceNumberQueueEntry requestCache,XEncodeBuffer buffer)
  {
    encode(this.request,clientCache,requestCache,buffer);
  }
  
  
}
