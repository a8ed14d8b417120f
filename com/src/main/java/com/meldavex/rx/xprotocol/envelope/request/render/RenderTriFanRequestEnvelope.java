/*
 * Carries a RENDER TriFan request, an operator, source and destination pictures, a mask format, a
 * source origin and a list of fixed-point points, between the plain wire body, the compressed
 * stream and a replay copy. The shared factory reports the opcodes and that the request carries a
 * sequence number and is not synchronous, and routes create, readBody and decode to the static
 * methods here. The number of points is never stored; readers derive it from a length in four-byte
 * units, and encode sends that length as getSize(request) >> 2 so decode can recover the same
 * count. The fixed header fields and the points must be read in the same order and widths in which
 * they are written, both for the wire body and for the compressed stream. Instance methods forward
 * the wrapped request to the static writers.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTFORMAT;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPOINTFIXED;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderTriFanRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.extensions.render.structures.PictOp;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

/**
 * Envelope containing RawRenderTriFanRequest
 */
public final class RenderTriFanRequestEnvelope extends XRequestEnvelope<RawRenderTriFanRequest>
{
  /**
   * Shared, stateless factory through which callers look up this request by opcode and obtain
   * envelopes from raw requests, wire bodies or compressed input.
   */
  static public final IRequestFactory<RawRenderTriFanRequest> factory = new IRequestFactory<RawRenderTriFanRequest>()
  {
    @Override
    public OpCode getMajorOpCode()
    {
      return OpCode.RENDER;
    }

    @Override
    public Enum getMinorOpCode()
    {
      return RenderOpCode.TriFan;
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
    public RenderTriFanRequestEnvelope create(RawRenderTriFanRequest raw)
    {
      return new RenderTriFanRequestEnvelope(raw);
    }

    @Override
    public RenderTriFanRequestEnvelope readBody(int clientIndex,long sequenceNumber,byte data, int rawLength,XByteBuffer buffer) throws ErrorException
    {
      return RenderTriFanRequestEnvelope.readBody(clientIndex,sequenceNumber,rawLength,buffer);
    }
    
    @Override
    public RenderTriFanRequestEnvelope decode(long sequenceNumber,SequenceNumberQueueEntry requestCache,ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
      return RenderTriFanRequestEnvelope.decode(sequenceNumber,requestCache,clientCache,buffer);
    }
    
    @Override
    public RawRenderTriFanRequest translate(RawRenderTriFanRequest request, ITranslator translator)
    {
      // All three ids, src, dst and maskFormat, are remapped through the translator before the
      // request is rebuilt.
      int src = translator.translateXID(request.src.value);
      RawPICTURE rawSrc = new RawPICTURE(src);
      int dst = translator.translateXID(request.dst.value);
      RawPICTURE rawDst = new RawPICTURE(dst);
      int maskFormat = translator.translateXID(request.maskFormat.value);
      RawPICTFORMAT rawMaskFormat = new RawPICTFORMAT(maskFormat);
      
      // op, srcX, srcY and the points array are passed on unchanged; the array is the same object
      // as in the original request, not a copy.
      return new RawRenderTriFanRequest(translator.getClientIndex(),translator.getSequenceNumber(), request.op,
          rawSrc,
          rawDst,
          rawMaskFormat,
          request.srcX,request.srcY,request.points);
    }
  };
  
  static public int getSize(RawRenderTriFanRequest request)
  {
    // The 24 covers 4 bytes that writeBody leaves out, the op byte and 3 pad bytes, three 4-byte
    // ids and two 2-byte origin values; each point adds 8 bytes for its x and y.
    int size = 24 ;

    size += 8 * request.points.length;
    return size;
  }

  static public RenderTriFanRequestEnvelope create(int clientIndex,long sequenceNumber,
      short op,
      RawPICTURE src,
      RawPICTURE dst,
      RawPICTFORMAT maskFormat,
      short srcX,short srcY,
      RawPOINTFIXED[] points)
  {
    RawRenderTriFanRequest raw = new RawRenderTriFanRequest(clientIndex,sequenceNumber,
        op,
        src,
        dst,
        maskFormat,
        srcX,srcY,
        points);

    return new RenderTriFanRequestEnvelope(raw);
  }

  static public RenderTriFanRequestEnvelope readBody(int clientIndex,long sequenceNumber,int rawLength,XByteBuffer buffer) throws ErrorException
  {
    short op;
    RawPICTURE src;
    RawPICTURE dst;
    RawPICTFORMAT maskFormat;
    short srcX;
    short srcY;
    RawPOINTFIXED[] points;


    
      // op is a single unsigned byte widened to short, followed by three pad bytes that carry no
      // data.
      op = (short) buffer.getCARD8();
    buffer.skipPAD8(3);
    
      {
      int serverValue = buffer.getCARD32asInt();
      src = new RawPICTURE(serverValue);
    }
    
      {
      int serverValue = buffer.getCARD32asInt();
      dst = new RawPICTURE(serverValue);
    }
    
      {
      int serverValue = buffer.getCARD32asInt();
      maskFormat = new RawPICTFORMAT(serverValue);
    }
    
      // srcX and srcY are signed 16-bit values and end the fixed part of the body.
      srcX = buffer.getINT16();
      srcY = buffer.getINT16();
    
    
      // rawLength counts four-byte units, 6 of them for the fixed part and 2 per point: rawLength
      // 14 gives (14 - 6) / 2 = 4 points, an odd leftover unit is dropped by integer division, and
      // anything below 6 gives zero points.
      points = new RawPOINTFIXED[Math.max(0, (rawLength - 6)/2)];
      // With 11 or more points, all 8 * count bytes are fetched with one get and assembled here
      // instead of two reads per point.
      if (points.length >= 11) // Typical size is 4, optimize if 11 or greater
      {
        int byteIndex = 0;
        int byteLength = 8*points.length;
        byte[] bytes = new byte[byteLength];
        buffer.get(bytes);
        // Assembly follows the buffer's byte order so it matches getINT32: little-endian bytes 78
        // 56 34 12 and big-endian bytes 12 34 56 78 both give 0x12345678.
        if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
        {
          for(int k=0;k<points.length;++k)
          {
            // RawPOINTFIXED has x and y
            int serverValue = bytes[byteIndex++] & 0xff |
                             (bytes[byteIndex++] & 0xff) <<  8 |
                              (bytes[byteIndex++] & 0xff) << 16 |
                              (bytes[byteIndex++] & 0xff) << 24;
            RawFIXED x = new RawFIXED(serverValue);
            // Within each point, the y value follows directly after the x value.
            serverValue = bytes[byteIndex++] & 0xff |
                             (bytes[byteIndex++] & 0xff) <<  8 |
                             (bytes[byteIndex++] & 0xff) << 16 |
                             (bytes[byteIndex++] & 0xff) << 24;
            RawFIXED y = new RawFIXED(serverValue);
            points[k] = new RawPOINTFIXED(x, y);
          }
        }
        else
        {
          for(int k=0;k<points.length;++k)
          {
            // RawPOINTFIXED has x and y
            int serverValue = (bytes[byteIndex++] & 0xff) << 24 |
                              (bytes[byteIndex++] & 0xff) << 16 |
                              (bytes[byteIndex++] & 0xff) <<  8 |
                              (bytes[byteIndex++] & 0xff);
            RawFIXED x = new RawFIXED(serverValue);
            serverValue = (bytes[byteIndex++] & 0xff) << 24 |
                              (bytes[byteIndex++] & 0xff) << 16 |
                              (bytes[byteIndex++] & 0xff) <<  8 |
                              (bytes[byteIndex++] & 0xff);
            RawFIXED y = new RawFIXED(serverValue);
            points[k] = new RawPOINTFIXED(x, y);
          }
        }
      }
      else
      {
        // Fewer than 11 points, including the usual small fans, are read one signed 32-bit value
        // at a time, x before y.
        for(int k=0;k<points.length;++k)
        {
          // RawPOINTFIXED has x and y
          RawFIXED x, y;
          {
            int serverValue = buffer.getINT32();
            x = new RawFIXED(serverValue);
          }
          {
            int serverValue = buffer.getINT32();
            y = new RawFIXED(serverValue);
          }
          points[k] = new RawPOINTFIXED(x, y);
        }
      }

    RawRenderTriFanRequest raw = new RawRenderTriFanRequest(clientIndex,sequenceNumber,
        op,
        src,
        dst,
        maskFormat,
        srcX,srcY,
        points);

    return new RenderTriFanRequestEnvelope(raw);
  }

  /**
   * Writes the body in exactly the order readBody reads it, with the point count taken from the
   * array length.
   */
  static public void writeBody(RawRenderTriFanRequest request, XByteBuffer buffer)
  {
    // CARD8 op;
    buffer.putCARD8(request.op);
    // Three zero pad bytes follow op, so the picture ids start 4 bytes into the body.
    buffer.putPAD8(3);

    // PICTURE src;
    buffer.putCARD32asInt(request.src.value);

    // PICTURE dst;
    buffer.putCARD32asInt(request.dst.value);

    // PICTFORMAT maskFormat;
    buffer.putCARD32asInt(request.maskFormat.value);

    // INT16 srcX
    buffer.putINT16(request.srcX);

    // INT16 srcY
    buffer.putINT16(request.srcY);

    // POINTFIXED points[];
   if (request.points.length >= 11) // Typical size is 4, optimize if 11 or greater
    {
      // For 11 or more points, all coordinates are packed into one array of 8 bytes per point and
      // handed to the buffer with a single put.
      int byteIndex = 0;
      int byteLength = 8*request.points.length;
      byte[] bytes = new byte[byteLength];
      // The packing follows the buffer's byte order so the result matches putINT32: x value
      // 0x12345678 becomes 78 56 34 12 for little endian and 12 34 56 78 otherwise, with y
      // following in the same way.
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN)
      {
        for(int k=0;k<request.points.length;++k)
        {
          // RawPOINTFIXED has x and y
          {
            {
              // FIXED value
              bytes[byteIndex++] = (byte)request.points[k].x.value;
              bytes[byteIndex++] = (byte)(request.points[k].x.value>> 8);
              bytes[byteIndex++] = (byte)(request.points[k].x.value>>16);
              bytes[byteIndex++] = (byte)(request.points[k].x.value>>24);
            }
            {
              // FIXED value
              bytes[byteIndex++] = (byte)request.points[k].y.value;
              bytes[byteIndex++] = (byte)(request.points[k].y.value>> 8);
              bytes[byteIndex++] = (byte)(request.points[k].y.value>>16);
              bytes[byteIndex++] = (byte)(request.points[k].y.value>>24);
            }
          }
        }
      }
      else
      {
        for(int k=0;k<request.points.length;++k)
        {
          // RawPOINTFIXED has x and y
          {
            {
              // FIXED value
              bytes[byteIndex++] = (byte)(request.points[k].x.value>>24);
              bytes[byteIndex++] = (byte)(request.points[k].x.value>>16);
              bytes[byteIndex++] = (byte)(request.points[k].x.value>> 8);
              bytes[byteIndex++] = (byte)(request.points[k].x.value);
            }
            {
              // FIXED value
              bytes[byteIndex++] = (byte)(request.points[k].y.value>>24);
              bytes[byteIndex++] = (byte)(request.points[k].y.value>>16);
              bytes[byteIndex++] = (byte)(request.points[k].y.value>> 8);
              bytes[byteIndex++] = (byte)(request.points[k].y.value);
            }
          }
        }
      }
      // One put writes all 8 * count bytes of points.
      buffer.put(bytes);
    }
    else
    {
      // Short point lists are written one signed 32-bit value at a time, x before y for each
      // point.
      for(int i = 0;i < request.points.length;++i)
      {
        // RawPOINTFIXED has x and y
        buffer.putINT32(request.points[i].x.value);
        buffer.putINT32(request.points[i].y.value);
      }
    }
  }
  
  /**
   * decode first reads the length sent by encode, then the fields in the order encode writes them,
   * and finally derives the point count from that length.
   */
  static public RenderTriFanRequestEnvelope decode(long currentSequenceNumber,SequenceNumberQueueEntry requestCache,ForwarderClientState clientCache, XDecodeBuffer buffer)
  {
    short op;
    RawPICTURE src;
    RawPICTURE dst;
    RawPICTFORMAT maskFormat;
    short srcX;
    short srcY;
    RawPOINTFIXED[] points;


    {
      // CARD16 length
      int length = buffer.decodeLength();

      // CARD8 op;
      op = (short) buffer.decodeENUMasShort(PictOp.class);

      // PICTURE src;
      {
        // CARD32
        {
          // A flag bit tells whether the id was sent in full 32 bits or in 29 bits; dst and
          // maskFormat below follow the same scheme.
          int i;
          if(buffer.readLowOrderNBits(1) == 1)
          {
            i = buffer.decodeCARD32asInt(32);
          }
          else
          {
            i = buffer.decodeCARD32asInt(29);
          }
          src = new RawPICTURE(i);
        }
      }

      // PICTURE dst;
      {
        // CARD32
        {
          int i;
          if(buffer.readLowOrderNBits(1) == 1)
          {
            i = buffer.decodeCARD32asInt(32);
          }
          else
          {
            i = buffer.decodeCARD32asInt(29);
          }
          dst = new RawPICTURE(i);
        }
      }

      // PICTFORMAT maskFormat;
      {
        // CARD32
        {
          int i;
          if(buffer.readLowOrderNBits(1) == 1)
          {
            i = buffer.decodeCARD32asInt(32);
          }
          else
          {
            i = buffer.decodeCARD32asInt(29);
          }
          maskFormat = new RawPICTFORMAT(i);
        }
      }

      // INT16 srcX
      srcX = buffer.decodeINT16();

      // INT16 srcY
      srcY = buffer.decodeINT16();

      // POINTFIXED points[];
      points = new RawPOINTFIXED[Math.max(0, (length - 6)/2)];
      // The count is worked out from the decoded length exactly as readBody does from rawLength,
      // so a length of 14 units gives 4 points.
      for(int i = 0;i < points.length;++i)
      {
        // RawPOINTFIXED has x and y
        RawFIXED x, y;
        {
          // FIXED
          {
            int x2 = buffer.decodeINT32();
            x = new RawFIXED(x2);
          }
        }
        {
          // FIXED
          {
            int y2 = buffer.decodeINT32();
            y = new RawFIXED(y2);
          }
        }
        // Each point takes its x value and then its y value as signed 32-bit integers, in the
        // order encode writes them.
        points[i] = new RawPOINTFIXED(x,y);
      }
    }
    // The client index comes from the forwarder's client state and the sequence number from the
    // caller, since neither is in the compressed data.
    RawRenderTriFanRequest raw = new RawRenderTriFanRequest(clientCache.index,currentSequenceNumber,
        op,
        src,
        dst,
        maskFormat,
        srcX,srcY,
        points);
    return new RenderTriFanRequestEnvelope(raw);
  }

  /**
   * The length must be written first because decode needs it to size the points array: 4 points
   * give 24 + 32 = 56 bytes, encoded as 14, which decode turns back into (14 - 6) / 2 = 4.
   */
  static public void encode(RawRenderTriFanRequest request,ForwarderClientState clientCache,SequenceNumberQueueEntry requestCache,XEncodeBuffer buffer)
  {
    {
      // CARD16 length
      int length = (getSize(request) >> 2);
      buffer.encodeLength(length);

      // CARD8 op;
      buffer.encodeENUMasShort(request.op, PictOp.class);

      // PICTURE src;
      {
      // CARD32
      if ( (request.src.value & 0xE0000000) != 0 )
      {
        // An id with any of its top three bits set (mask 0xE0000000) is sent as flag 1 plus all 32
        // bits; otherwise flag 0 plus 29 bits is enough, so 0x1FFFFFFF takes the short form and
        // 0x20000000 the long one.
        buffer.writeLowOrderNBits(1,1);
        buffer.encodeCARD32asInt(request.src.value, 32);
      }
      else
      {
        buffer.writeLowOrderNBits(0,1);
        buffer.encodeCARD32asInt(request.src.value, 29);
      }
      }

      // PICTURE dst;
      {
      // CARD32
      if ( (request.dst.value & 0xE0000000) != 0 )
      {
        buffer.writeLowOrderNBits(1,1);
        buffer.encodeCARD32asInt(request.dst.value, 32);
      }
      else
      {
        buffer.writeLowOrderNBits(0,1);
        buffer.encodeCARD32asInt(request.dst.value, 29);
      }
      }

      // PICTFORMAT maskFormat;
      {
      // CARD32
      if ( (request.maskFormat.value & 0xE0000000) != 0 )
      {
        buffer.writeLowOrderNBits(1,1);
        buffer.encodeCARD32asInt(request.maskFormat.value, 32);
      }
      else
      {
        buffer.writeLowOrderNBits(0,1);
        buffer.encodeCARD32asInt(request.maskFormat.value, 29);
      }
      }

      // INT16 srcX
      buffer.encodeINT16(request.srcX);

      // INT16 srcY
      buffer.encodeINT16(request.srcY);

      // REQARRAY points
      for(int i = 0;i < request.points.length;++i)
      {
      // x
      {
       {
        // INT32
        {
         // Each point goes out as its x value followed by its y value, both as INT32, matching
         // what decode reads back.
         buffer.encodeINT32(request.points[i].x.value);
        }
       }
      }

      // y
      {
       {
        // INT32
        {
         buffer.encodeINT32(request.points[i].y.value);
        }
       }
      }
      }
    }
  }
  

  
  public RenderTriFanRequestEnvelope(RawRenderTriFanRequest raw)
  {
    super(raw);
  }
  
  @Override
  public int getSize()
  {
    return RenderTriFanRequestEnvelope.getSize(this.request);
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> buffer)
  {
    // Reserves the body without the 4 bytes that getSize counts beyond it; with 4 points that is
    // 24 + 32 - 4 = 52 bytes.
    int size = this.getSize() - 4;
    XByteBuffer output = buffer.need(size);
    RenderTriFanRequestEnvelope.writeBody(this.request,output);
  }
  
  @Override
  public void encode(ForwarderClientState clientCache,SequenceNumberQueueEntry requestCache,XEncodeBuffer buffer)
  {
    encode(this.request,clientCache,requestCache,buffer);
  }
  
  
}
