/*
 * Converts the XInput get-device-property reply between its raw wire bytes and a
 * RawXInputGetDevicePropertyReply, and between that object and the compressed stream handled by
 * XDecodeBuffer and XEncodeBuffer. readBody and writeBody cover the 24 fixed bytes after the
 * 8-byte reply header, followed by the property payload. decode and encode carry the same fields
 * in the same order, so each pair must change together. The payload is a byte[], short[] or int[]
 * chosen by protoFormat 8, 16 or 32, and getSize adds its byte length to the fixed 32. The static
 * factory exposes the opcodes and entry points for this reply.
 */
package com.meldavex.rx.xprotocol.envelope.reply.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDevicePropertyReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.io.Serializable;
import java.nio.BufferUnderflowException;

public final class XInputGetDevicePropertyReplyEnvelope extends XReplyEnvelope<RawXInputGetDevicePropertyReply>
{
   
   /**
    * Computes the full reply length in bytes, header included, from the payload array actually
    * held rather than from nItems.
    */
   public static int getSize(RawXInputGetDevicePropertyReply response)
   {
      // The fixed part is the 8-byte header plus the 24-byte body that writeBody always emits, so
      // a reply with null data or an unknown format is exactly 32 bytes.
      int size = 32;
      
      if (response.data != null)
      {
         switch (response.protoFormat)
         {
            case 8 :
               // Format 8 counts one byte per element plus XByteBuffer.pad of that count; for
               // example, 5 bytes gives 32 + 5 + pad(5).
               size += ((byte[])response.data).length;
               size += XByteBuffer.pad(((byte[])response.data).length);
               break;
            case 16 :
               // Format 16 counts two bytes per element; 3 shorts add 6 bytes plus pad(6).
               size += 2 * ((short[])response.data).length;
               size += XByteBuffer.pad(2 * ((short[])response.data).length);
               break;
            case 32 :
               // Each element takes four bytes, so the payload length is already a multiple of
               // four.
               size += 4 * ((int[])response.data).length;
               // no pad needed here
               break;
         }
      }
      
      return size;
   }
   
   public static XInputGetDevicePropertyReplyEnvelope create(int serverIndex, int clientIndex,long sequenceNumber,
                                                             RawATOM protoType, int bytesAfter, int nItems,
                                                             int protoFormat, byte deviceId,
                                                             Serializable data)
   {
      XInputGetDevicePropertyReplyEnvelope envelope;
      RawXInputGetDevicePropertyReply reply;
      
      reply = new RawXInputGetDevicePropertyReply(clientIndex, sequenceNumber,
              protoType, bytesAfter, nItems, protoFormat,
              deviceId, data);
      envelope = new XInputGetDevicePropertyReplyEnvelope(reply, serverIndex);
      
      return envelope;
   }
   
   /**
    * Builds a reply from raw bytes positioned just after the 8-byte header; length is the header's
    * count of extra 4-byte units and bounds the payload.
    */
   public static XInputGetDevicePropertyReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
                                                               int length, XByteBuffer buffer)
   {
      XInputGetDevicePropertyReplyEnvelope envelope;
      RawXInputGetDevicePropertyReply reply;
      RawATOM protoType;
      int bytesAfter;
      int nItems;
      int protoFormat;
      byte deviceId;
      Serializable data = null;
      
      // Read order must match writeBody: atom, bytesAfter, nItems, format, device id, then 10 pad
      // bytes, 24 bytes in all.
      protoType = new RawATOM(buffer.getCARD32asInt());
      bytesAfter = buffer.getCARD32asInt();
      nItems = buffer.getCARD32asInt();
      protoFormat = buffer.getCARD8asInt();
      deviceId = buffer.getCARD8asByte();
      
      buffer.skipPAD8(10);
      
      // Rejects a payload that cannot fit in the announced length: with length 2 (8 bytes), format
      // 16 and nItems 5, the 10 needed bytes exceed 8 and a BufferUnderflowException is thrown.
      // Widening to long keeps a large nItems from overflowing, and masking treats length as
      // unsigned.
      if ((protoFormat == 8 || protoFormat == 16 || protoFormat == 32)
          && (nItems < 0 || (long) nItems * (protoFormat / 8) > (length & 0xFFFFFFFFL) * 4L))
      {
         throw new BufferUnderflowException();
      }
      
      // Any other format value reads no payload and leaves data null.
      if (protoFormat == 8)
      {
         byte[] temp = new byte[nItems];
         buffer.getLISTofCARD8asByte(temp, true);
         data = temp;
      }
      else if (protoFormat == 16)
      {
         short[] temp = new short[nItems];
         buffer.getLISTofCARD16asShort(temp, true);
         data = temp;
      }
      else if (protoFormat == 32)
      {
         int[] temp = new int[nItems];
         buffer.getLISTofCARD32asInt(temp);
         data = temp;
      }
      
      reply = new RawXInputGetDevicePropertyReply(clientIndex, sequenceNumber,
              protoType, bytesAfter, nItems, protoFormat,
              deviceId, data);
      envelope = new XInputGetDevicePropertyReplyEnvelope(reply, serverIndex);
      
      return envelope;
   }
   
   /**
    * Writes the body in the same order readBody reads it; when data is null nothing follows the
    * padding, which matches getSize returning 32.
    */
   public static void writeBody(RawXInputGetDevicePropertyReply response, XByteBuffer buffer)
   {
      buffer.putCARD32asInt(response.protoType.value);
      buffer.putCARD32asInt(response.bytesAfter);
      buffer.putCARD32asInt(response.nItems);
      buffer.putCARD8asInt(response.protoFormat);
      buffer.putCARD8asByte(response.deviceId);
      buffer.putPAD8(10);
      
      if (response.data != null)
      {
         if (response.protoFormat == 8)
         {
            buffer.putLISTofCARD8asByte((byte[])response.data, true);
         }
         else if (response.protoFormat == 16)
         {
            buffer.putLISTofCARD16asShort((short[])response.data, true);
         }
         else if (response.protoFormat == 32)
         {
            buffer.putLISTofCARD32asInt((int[])response.data);
         }
      }
   }
   
   /**
    * Rebuilds the reply from the compressed stream; the client index and sequence number come from
    * clientCache and the queued request rather than from the stream.
    */
   public static XInputGetDevicePropertyReplyEnvelope decode(int serverIndex,
                                                             SequenceNumberQueueEntry request,
                                                             ForwarderClientState clientCache,
                                                             XDecodeBuffer buffer)
   {
      XInputGetDevicePropertyReplyEnvelope envelope;
      RawXInputGetDevicePropertyReply reply;
      RawATOM protoType;
      int bytesAfter;
      int nItems;
      int protoFormat;
      byte deviceId;
      Serializable data = null;
      
      // decode values
      protoType = new RawATOM(buffer.decodeCARD32asInt(clientCache.responseCache.getIntCache("RawXInputGetDevicePropertyReply.protoType.value", 0, 7), 32, 7));
      // Only protoType goes through the named int cache, whose key string must be identical in
      // encode, while these fields use the plain CARD32 and CARD8 coding.
      bytesAfter = buffer.decodeCARD32asInt();
      nItems = buffer.decodeCARD32asInt();
      protoFormat = buffer.decodeCARD8asInt();
      deviceId = buffer.decodeCARD8asByte();
      // nItems decoded above sets how many elements each list decoder reads; format 8 text shares
      // the property text compressor held in the response cache.
      if (protoFormat == 8)
      {
         data = buffer.decodeLISTofCARD8asByte(nItems, clientCache.responseCache.getPropertyTextCompressor);
      }
      else if (protoFormat == 16)
      {
         data = buffer.decodeLISTofCARD16asShort(nItems);
      }
      else if (protoFormat == 32)
      {
         data = buffer.decodeLISTofCARD32asInt(nItems);
      }
      
      // create reply for the client
      reply = new RawXInputGetDevicePropertyReply(clientCache.index, request.sequenceNumber,
                                                  protoType, bytesAfter, nItems, protoFormat,
                                                  deviceId, data);
      
      // create reply envelope
      envelope = new XInputGetDevicePropertyReplyEnvelope(reply, serverIndex);
      
      return envelope;
   }
   
   public static void encode(RawXInputGetDevicePropertyReply response,
                             SequenceNumberQueueEntry request,
                             ForwarderClientState clientCache,
                             XEncodeBuffer buffer)
   {
      // encode values
      buffer.encodeCARD32asInt(response.protoType.value, clientCache.responseCache.getIntCache("RawXInputGetDevicePropertyReply.protoType.value", 0, 7), 32, 7);
      // These calls must stay in the same order and use the same coding as decode, or the far side
      // will misread every later field.
      buffer.encodeCARD32asInt(response.bytesAfter);
      buffer.encodeCARD32asInt(response.nItems);
      buffer.encodeCARD8asInt(response.protoFormat);
      buffer.encodeCARD8asByte(response.deviceId);
      
      // A null payload writes nothing past the device id.
      if (response.data != null)
      {
         if (response.protoFormat == 8)
         {
            buffer.encodeLISTofCARD8asByte((byte[])response.data, clientCache.responseCache.getPropertyTextCompressor);
         }
         else if (response.protoFormat == 16)
         {
            buffer.encodeLISTofCARD16asShort((short[])response.data);
         }
         else if (response.protoFormat == 32)
         {
            buffer.encodeLISTofCARD32asInt((int[])response.data);
         }
      }
   }
   
   /**
    * Ties this reply to major opcode XINPUT and minor opcode XInputGetDeviceProperty and forwards
    * to the static readers.
    */
   public static final IReplyFactory<RawXInputGetDevicePropertyReply> factory = new IReplyFactory<RawXInputGetDevicePropertyReply>()
   {
      @Override
      public OpCode getMajorOpCode()
      {
         return OpCode.XINPUT;
      }
      
      @Override
      public Enum getMinorOpCode()
      {
         return XInputOpCode.XInputGetDeviceProperty;
      }
      
      @Override
      public XInputGetDevicePropertyReplyEnvelope create(int serverIndex, RawXInputGetDevicePropertyReply response)
      {
         return new XInputGetDevicePropertyReplyEnvelope(response, serverIndex);
      }
      
      @Override
      public XInputGetDevicePropertyReplyEnvelope readBody(int serverIndex, int clientIndex, byte data1,
                                                           long sequenceNumber, int length, XByteBuffer buffer)
      {
         // data1 is not used; length is forwarded so readBody can bound the payload.
         return XInputGetDevicePropertyReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
      }
      
      @Override
      public XInputGetDevicePropertyReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                                                         ForwarderClientState clientCache, XDecodeBuffer buffer)
      {
         return XInputGetDevicePropertyReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
      }
   };
   
   public XInputGetDevicePropertyReplyEnvelope(RawXInputGetDevicePropertyReply response, int serverIndex)
   {
      super(response, serverIndex);
   }
   
   @Override
   public int getSize()
   {
      return getSize(this.response);
   }
   
   @Override
   public void writeBody(OutputBuffer<XByteBuffer> obuffer)
   {
      XByteBuffer buffer;
      
      // Reserves the reply size minus the first 8 bytes, which are not written here, so payload
      // and padding fit.
      buffer = obuffer.need(getSize() - 8);
      writeBody(this.response, buffer);
   }
   
   @Override
   public void encode(SequenceNumberQueueEntry request, ForwarderClientState cache, XEncodeBuffer buffer)
   {
      encode(this.response, request, cache, buffer);
   }
}
