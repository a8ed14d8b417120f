/*
 * Converts the status-only reply to an XInput ChangeKeyboardDevice request between raw X wire
 * bytes, a compressed stream, and a RawXInputChangeKeyboardDeviceReply held in this envelope. The
 * factory registers the XINPUT major and XInputChangeKeyboardDevice minor opcodes, and each of its
 * methods passes through to a static method in this class. The wire body is one status byte padded
 * with 23 bytes to 24 bytes, while the compressed form holds only the status.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputChangeKeyboardDeviceReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputChangeKeyboardDeviceReplyEnvelope extends XReplyEnvelope<RawXInputChangeKeyboardDeviceReply>
{
   /**
    * Lookup keys and constructors for this reply type; each method forwards to a static method
    * below.
    */
   public static final IReplyFactory<RawXInputChangeKeyboardDeviceReply> factory = new IReplyFactory<RawXInputChangeKeyboardDeviceReply>() {
        
      public OpCode getMajorOpCode() { return OpCode.XINPUT; }
      public Enum getMinorOpCode() { return XInputOpCode.XInputChangeKeyboardDevice; }
      public XInputChangeKeyboardDeviceReplyEnvelope create(int serverIndex, RawXInputChangeKeyboardDeviceReply response) { return new XInputChangeKeyboardDeviceReplyEnvelope(response, serverIndex); }
      // info and length are not used because the body size never varies here.
      public XInputChangeKeyboardDeviceReplyEnvelope readBody(int serverIndex, int clientIndex, byte info, long sequenceNumber, int length, XByteBuffer buffer) { return XInputChangeKeyboardDeviceReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer); }
      public XInputChangeKeyboardDeviceReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState clientState, XDecodeBuffer inputBuffer) { return XInputChangeKeyboardDeviceReplyEnvelope.decode(serverIndex, request, clientState, inputBuffer); }
        
   };

   /**
    * Builds an envelope from a status value alone, without reading a buffer.
    */
   public static XInputChangeKeyboardDeviceReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int status) {
       RawXInputChangeKeyboardDeviceReply response = new RawXInputChangeKeyboardDeviceReply(clientIndex, sequenceNumber, status);
       return new XInputChangeKeyboardDeviceReplyEnvelope(response, serverIndex);
   }

   // Read from the wire
   public static XInputChangeKeyboardDeviceReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
       // The status is taken as an unsigned byte in an int, in the range 0 to 255.
       int status = buffer.getCARD8asInt();
       // One status byte plus 23 pad bytes brings the read to 24, the end of the body.
       buffer.skipPAD8(23);
       RawXInputChangeKeyboardDeviceReply response = new RawXInputChangeKeyboardDeviceReply(clientIndex, sequenceNumber, status);
       return new XInputChangeKeyboardDeviceReplyEnvelope(response, serverIndex);
   }

   // Write to the wire
   public static void writeBody(RawXInputChangeKeyboardDeviceReply response, XByteBuffer buffer) {
       buffer.putCARD8asInt(response.status);
       buffer.putPAD8(23);
   }

   // Decode from compressed stream into a RawXInputChangeKeyboardDeviceReply        
   public static XInputChangeKeyboardDeviceReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState clientState, XDecodeBuffer inputBuffer) {
       int status = inputBuffer.decodeCARD8asInt();
       // The compressed stream has no client index or sequence number, so they come from the
       // client state and the queued request entry that this reply answers.
       RawXInputChangeKeyboardDeviceReply response = new RawXInputChangeKeyboardDeviceReply(clientState.index, request.sequenceNumber, status);
       return new XInputChangeKeyboardDeviceReplyEnvelope(response, serverIndex);
   }

   // Encode a RawXInputChangeKeyboardDeviceReply into a compressed stream
   public static void encode(RawXInputChangeKeyboardDeviceReply response, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer outputBuffer) {
       // Writes just the status, in the form decode reads back.
       outputBuffer.encodeCARD8asInt(response.status);
   }

   public XInputChangeKeyboardDeviceReplyEnvelope(RawXInputChangeKeyboardDeviceReply response, int serverIndex) {
       super(response, serverIndex);
   }

   @Override
   public int getSize() {
       // 32 bytes: 24 reserved by writeBody and 8 more that writeBody does not write.
       return 32;
   }

   @Override
   public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
       // Reserves 24 bytes, the exact size the static writeBody fills.
       XByteBuffer buffer = outputBuffer.need(24);
       writeBody(response, buffer);
   }

   @Override
   public void encode(SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer outputBuffer) {
       encode(response, request, clientCache, outputBuffer);
   }

}
