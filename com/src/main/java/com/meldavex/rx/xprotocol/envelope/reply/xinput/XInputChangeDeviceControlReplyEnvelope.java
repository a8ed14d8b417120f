package com.meldavex.rx.xprotocol.envelope.reply.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputChangeDeviceControlReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputChangeDeviceControlReplyEnvelope extends XReplyEnvelope<RawXInputChangeDeviceControlReply>
{
   /**
    * Opcode pair and constructors for this reply; each method delegates to a static method below.
    */
   public static final IReplyFactory<RawXInputChangeDeviceControlReply> factory = new IReplyFactory<RawXInputChangeDeviceControlReply>() {
        
      public OpCode getMajorOpCode() { return OpCode.XINPUT; }
      public Enum getMinorOpCode() { return XInputOpCode.XInputChangeDeviceControl; }
      public XInputChangeDeviceControlReplyEnvelope create(int serverIndex, RawXInputChangeDeviceControlReply response) { return new XInputChangeDeviceControlReplyEnvelope(response, serverIndex); }
      // info and length are ignored since this body has one fixed layout.
      public XInputChangeDeviceControlReplyEnvelope readBody(int serverIndex, int clientIndex, byte info, long sequenceNumber, int length, XByteBuffer buffer) { return XInputChangeDeviceControlReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer); }
      public XInputChangeDeviceControlReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState clientState, XDecodeBuffer inputBuffer) { return XInputChangeDeviceControlReplyEnvelope.decode(serverIndex, request, clientState, inputBuffer); }
        
   };

   /**
    * Makes an envelope straight from a status value, with no buffer read.
    */
   public static XInputChangeDeviceControlReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int status) {
       RawXInputChangeDeviceControlReply response = new RawXInputChangeDeviceControlReply(clientIndex, sequenceNumber, status);
       return new XInputChangeDeviceControlReplyEnvelope(response, serverIndex);
   }

   // Read from the wire
   public static XInputChangeDeviceControlReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
       // The status is read as an unsigned byte widened to int, so the values run from 0 to 255.
       int status = buffer.getCARD8asInt();
       // 1 + 23 = 24 bytes, so the buffer ends up just past this reply's body.
       buffer.skipPAD8(23);
       RawXInputChangeDeviceControlReply response = new RawXInputChangeDeviceControlReply(clientIndex, sequenceNumber, status);
       return new XInputChangeDeviceControlReplyEnvelope(response, serverIndex);
   }

   // Write to the wire
   public static void writeBody(RawXInputChangeDeviceControlReply response, XByteBuffer buffer) {
       buffer.putCARD8asInt(response.status);
       buffer.putPAD8(23);
   }

   // Decode from compressed stream into a RawXInputChangeDeviceControlReply        
   public static XInputChangeDeviceControlReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState clientState, XDecodeBuffer inputBuffer) {
       int status = inputBuffer.decodeCARD8asInt();
       // Client index and sequence number are taken from the client state and the pending request
       // entry because the compressed stream does not carry them.
       RawXInputChangeDeviceControlReply response = new RawXInputChangeDeviceControlReply(clientState.index, request.sequenceNumber, status);
       return new XInputChangeDeviceControlReplyEnvelope(response, serverIndex);
   }

   // Encode a RawXInputChangeDeviceControlReply into a compressed stream
   public static void encode(RawXInputChangeDeviceControlReply response, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer outputBuffer) {
       // The status byte is the only data written, and decode reads it back.
       outputBuffer.encodeCARD8asInt(response.status);
   }

   public XInputChangeDeviceControlReplyEnvelope(RawXInputChangeDeviceControlReply response, int serverIndex) {
       super(response, serverIndex);
   }

   @Override
   public int getSize() {
       // 32 bytes total: the 24-byte body reserved in writeBody plus 8 bytes written elsewhere.
       return 32;
   }

   @Override
   public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
       // 24 bytes matches the 1 status byte and 23 pad bytes the static writeBody puts out.
       XByteBuffer buffer = outputBuffer.need(24);
       writeBody(response, buffer);
   }

   @Override
   public void encode(SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer outputBuffer) {
       encode(response, request, clientCache, outputBuffer);
   }

}
