/*
 * Converts the XInput get-extension-version reply between raw wire bytes, a
 * RawXInputGetExtensionVersionReply and the compressed stream. The reply carries only major, minor
 * and present, so it is always 32 bytes: the 8-byte header and a 24-byte body. readBody and
 * writeBody handle that body, and decode and encode carry the same three values in the same order.
 * The static factory exposes the opcodes and entry points.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetExtensionVersionReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGetExtensionVersionReplyEnvelope extends XReplyEnvelope<RawXInputGetExtensionVersionReply>
{
   
   /**
    * Wraps the three version values in a new raw reply and envelope for the given server and
    * client.
    */
   public static XInputGetExtensionVersionReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
                                                               int major, int minor, int present)
   {
      XInputGetExtensionVersionReplyEnvelope envelope;
      RawXInputGetExtensionVersionReply reply;
      
      reply = new RawXInputGetExtensionVersionReply(clientIndex, sequenceNumber, major, minor, present);
      envelope = new XInputGetExtensionVersionReplyEnvelope(reply, serverIndex);
      
      return envelope;
   }
   
   /**
    * Reads the body after the 8-byte header; no length is taken because the size never varies.
    */
   public static XInputGetExtensionVersionReplyEnvelope readBody(int serverIndex, int clientIndex,
                                                                 long sequenceNumber, XByteBuffer buffer)
   {
      XInputGetExtensionVersionReplyEnvelope envelope;
      RawXInputGetExtensionVersionReply reply;
      int major;
      int minor;
      int present;
      
      // major and minor are two bytes each and present one byte, five bytes that the padding below
      // fills out to 24.
      major = buffer.getCARD16();
      minor = buffer.getCARD16();
      present = buffer.getCARD8asInt();
      
      // 3 + 16 pad bytes finish the 24-byte body; writeBody emits the same split, so both must
      // change together.
      buffer.skipPAD8(3);
      buffer.skipPAD8(16);
      
      reply = new RawXInputGetExtensionVersionReply(clientIndex, sequenceNumber, major, minor, present);
      envelope = new XInputGetExtensionVersionReplyEnvelope(reply, serverIndex);
      
      return envelope;
   }
   
   /**
    * Mirror of readBody: 2 + 2 + 1 value bytes and 19 pad bytes.
    */
   public static void writeBody(RawXInputGetExtensionVersionReply response, XByteBuffer buffer)
   {
      buffer.putCARD16(response.major);
      buffer.putCARD16(response.minor);
      buffer.putCARD8asInt(response.present);
      
      buffer.putPAD8(3);
      buffer.putPAD8(16);
   }
   
   /**
    * Rebuilds the reply from the compressed stream, taking client index and sequence number from
    * clientCache and the queued request.
    */
   public static XInputGetExtensionVersionReplyEnvelope decode(int serverIndex,
                                                               SequenceNumberQueueEntry request,
                                                               ForwarderClientState clientCache,
                                                               XDecodeBuffer buffer)
   {
      XInputGetExtensionVersionReplyEnvelope envelope;
      RawXInputGetExtensionVersionReply reply;
      int major;
      int minor;
      int present;
      
      // decode values
      major = buffer.decodeCARD16();
      // Order matches encode: major, minor, then present.
      minor = buffer.decodeCARD16();
      present = buffer.decodeCARD8asInt();
      
      // create reply for the client
      reply = new RawXInputGetExtensionVersionReply(clientCache.index, request.sequenceNumber, major, minor, present);
      
      // create reply envelope
      envelope = new XInputGetExtensionVersionReplyEnvelope(reply, serverIndex);
      
      return envelope;
   }
   
   /**
    * Sends only the three values; padding is not encoded and reappears when writeBody runs on the
    * far side.
    */
   public static void encode(RawXInputGetExtensionVersionReply response,
                             SequenceNumberQueueEntry request,
                             ForwarderClientState clientCache,
                             XEncodeBuffer buffer)
   {
      // encode values
      buffer.encodeCARD16(response.major);
      buffer.encodeCARD16(response.minor);
      buffer.encodeCARD8asInt(response.present);
   }
   
   /**
    * Ties this reply to major opcode XINPUT and minor opcode XInputGetExtensionVersion.
    */
   public static final IReplyFactory<RawXInputGetExtensionVersionReply> factory = new IReplyFactory<RawXInputGetExtensionVersionReply>()
   {
      @Override
      public OpCode getMajorOpCode()
      {
         return OpCode.XINPUT;
      }
      
      @Override
      public Enum getMinorOpCode()
      {
         return XInputOpCode.XInputGetExtensionVersion;
      }
      
      @Override
      public XInputGetExtensionVersionReplyEnvelope create(int serverIndex, RawXInputGetExtensionVersionReply response)
      {
         return new XInputGetExtensionVersionReplyEnvelope(response, serverIndex);
      }
      
      @Override
      public XInputGetExtensionVersionReplyEnvelope readBody(int serverIndex, int clientIndex, byte data1,
                                                             long sequenceNumber, int length, XByteBuffer buffer)
      {
         // data1 and length are ignored because the body has a fixed layout.
         return XInputGetExtensionVersionReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
      }
      
      @Override
      public XInputGetExtensionVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
                                                           ForwarderClientState clientCache, XDecodeBuffer buffer)
      {
         return XInputGetExtensionVersionReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
      }
   };
   
   public XInputGetExtensionVersionReplyEnvelope(RawXInputGetExtensionVersionReply response, int serverIndex)
   {
      super(response, serverIndex);
   }
   
   @Override
   public int getSize()
   {
      // Always 32 bytes, as no field varies in size.
      return 32;
   }
   
   @Override
   public void writeBody(OutputBuffer<XByteBuffer> obuffer)
   {
      XByteBuffer buffer;
      
      // 24 is the body after the 8-byte header, matching the 5 value bytes and 19 pad bytes
      // written.
      buffer = obuffer.need(24);
      writeBody(this.response, buffer);
   }
   
   @Override
   public void encode(SequenceNumberQueueEntry request, ForwarderClientState cache, XEncodeBuffer buffer)
   {
      encode(this.response, request, cache, buffer);
   }
}
