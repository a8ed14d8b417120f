/*
 * Converts the status-only reply to an XInput ChangePointerDevice request between raw X wire
 * bytes, a compressed stream, and a RawXInputChangePointerDeviceReply held in this envelope. The
 * factory binds the XINPUT major and XInputChangePointerDevice minor opcodes to this class, and
 * each of its methods calls one of the static methods here. On the wire the body is a single
 * status byte and 23 pad bytes, 24 bytes in total. Compression keeps only the status byte.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputChangePointerDeviceReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputChangePointerDeviceReplyEnvelope extends XReplyEnvelope<RawXInputChangePointerDeviceReply>
{
   /**
    * Opcode keys and constructors for this reply; each method delegates to a static counterpart.
    */
   public static final IReplyFactory<RawXInputChangePointerDeviceReply> factory = new IReplyFactory<RawXInputChangePointerDeviceReply>() {
        
      public OpCode getMajorOpCode() { return OpCode.XINPUT; }
      public Enum getMinorOpCode() { return XInputOpCode.XInputChangePointerDevice; }
      public XInputChangePointerDeviceReplyEnvelope create(int serverIndex, RawXInputChangePointerDeviceReply response) { return new XInputChangePointerDeviceReplyEnvelope(response, serverIndex); }
      // info and length are discarded because this body has a fixed 24-byte layout.
      public XInputChangePointerDeviceReplyEnvelope readBody(int serverIndex, int clientIndex, byte info, long sequenceNumber, int length, XByteBuffer buffer) { return XInputChangePointerDeviceReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer); }
      public XInputChangePointerDeviceReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState clientState, XDecodeBuffer inputBuffer) { return XInputChangePointerDeviceReplyEnvelope.decode(serverIndex, request, clientState, inputBuffer); }
        
   };

   /**
    * Produces an envelope from a known status, with no buffer involved.
    */
   public static XInputChangePointerDeviceReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int status) {
       RawXInputChangePointerDeviceReply response = new RawXInputChangePointerDeviceReply(clientIndex, sequenceNumber, status);
       return new XInputChangePointerDeviceReplyEnvelope(response, serverIndex);
   }

   // Read from the wire
   public static XInputChangePointerDeviceReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
       // The status is an unsigned byte widened to int, giving a value from 0 to 255.
       int status = buffer.getCARD8asInt();
       // 1 + 23 = 24, so the read stops exactly at the end of the body.
       buffer.skipPAD8(23);
       RawXInputChangePointerDeviceReply response = new RawXInputChangePointerDeviceReply(clientIndex, sequenceNumber, status);
       return new XInputChangePointerDeviceReplyEnvelope(response, serverIndex);
   }

   // Write to the wire
   public static void writeBody(RawXInputChangePointerDeviceReply response, XByteBuffer buffer) {
       buffer.putCARD8asInt(response.status);
       buffer.putPAD8(23);
   }

   // Decode from compressed stream into a RawXInputChangePointerDeviceReply        
   public static XInputChangePointerDeviceReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState clientState, XDecodeBuffer inputBuffer) {
       int status = inputBuffer.decodeCARD8asInt();
       // The client index and sequence number come from the client state and the matching request
       // entry, since the compressed stream leaves them out.
       RawXInputChangePointerDeviceReply response = new RawXInputChangePointerDeviceReply(clientState.index, request.sequenceNumber, status);
       return new XInputChangePointerDeviceReplyEnvelope(response, serverIndex);
   }

   // Encode a RawXInputChangePointerDeviceReply into a compressed stream
   public static void encode(RawXInputChangePointerDeviceReply response, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer outputBuffer) {
       // The single status byte is all that is written, and decode reads it back.
       outputBuffer.encodeCARD8asInt(response.status);
   }

   public XInputChangePointerDeviceReplyEnvelope(RawXInputChangePointerDeviceReply response, int serverIndex) {
       super(response, serverIndex);
   }

   @Override
   public int getSize() {
       // 32 bytes: the 24-byte body from writeBody plus 8 bytes this class does not write.
       return 32;
   }

   @Override
   public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
       // Asks for the 24 bytes that the status byte and its padding fill.
       XByteBuffer buffer = outputBuffer.need(24);
       writeBody(response, buffer);
   }

   @Override
   public void encode(SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer outputBuffer) {
       encode(response, request, clientCache, outputBuffer);
   }

}
