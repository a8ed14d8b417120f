/*
 * Converts the reply to an XInput2 version query between three forms: raw X wire bytes, a
 * compressed stream, and a RawXInput2QueryVersionReply held in this envelope. The static factory
 * lets code keyed on the XINPUT major opcode and the XInput2QueryVersion minor opcode build these
 * envelopes, and each of its methods forwards to a static method here. Wire reads and writes move
 * a fixed 24-byte body of two 16-bit version numbers plus 20 pad bytes. The compressed form
 * carries only the two numbers.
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
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2QueryVersionReply;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2QueryVersionReplyEnvelope extends XReplyEnvelope<RawXInput2QueryVersionReply>
{
   /**
    * Opcode pair plus constructors used to find and build this envelope; the methods hold no state
    * of their own.
    */
   public static final IReplyFactory<RawXInput2QueryVersionReply> factory = new IReplyFactory<RawXInput2QueryVersionReply>() {
        
      public OpCode getMajorOpCode() { return OpCode.XINPUT; }
      public Enum getMinorOpCode() { return XInputOpCode.XInput2QueryVersion; }
      public XInput2QueryVersionReplyEnvelope create(int serverIndex, RawXInput2QueryVersionReply response) { return new XInput2QueryVersionReplyEnvelope(response, serverIndex); }
      // info and length are dropped because this body has a fixed layout and needs neither.
      public XInput2QueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, byte info, long sequenceNumber, int length, XByteBuffer buffer) { return XInput2QueryVersionReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer); }
      public XInput2QueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState clientState, XDecodeBuffer inputBuffer) { return XInput2QueryVersionReplyEnvelope.decode(serverIndex, request, clientState, inputBuffer); }
        
   };

   /**
    * Builds an envelope from plain values without touching any buffer; clientIndex and
    * sequenceNumber are stored exactly as given.
    */
   public static XInput2QueryVersionReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int majorVersion, int minorVersion) {
       RawXInput2QueryVersionReply response = new RawXInput2QueryVersionReply(clientIndex, sequenceNumber, majorVersion, minorVersion);
       return new XInput2QueryVersionReplyEnvelope(response, serverIndex);
   }

   // Read from the wire
   public static XInput2QueryVersionReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
       // Major is read before minor, the same order writeBody puts them, so swapping either side
       // would swap the versions.
       int majorVersion = buffer.getCARD16();
       int minorVersion = buffer.getCARD16();
       // 2 + 2 + 20 = 24 bytes, which leaves the buffer at the end of the 24-byte body.
       buffer.skipPAD8(20);
       RawXInput2QueryVersionReply response = new RawXInput2QueryVersionReply(clientIndex, sequenceNumber, majorVersion, minorVersion);
       return new XInput2QueryVersionReplyEnvelope(response, serverIndex);
   }

   // Write to the wire
   public static void writeBody(RawXInput2QueryVersionReply response, XByteBuffer buffer) {
       buffer.putCARD16(response.majorVersion);
       buffer.putCARD16(response.minorVersion);
       buffer.putPAD8(20);
   }

   // Decode from compressed stream into a RawXInput2QueryVersionReply        
   public static XInput2QueryVersionReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry request, ForwarderClientState clientState, XDecodeBuffer inputBuffer) {
       int majorVersion = inputBuffer.decodeCARD16();
       int minorVersion = inputBuffer.decodeCARD16();
       // The client index and sequence number are not in the compressed stream; they come from the
       // client state and the queued request entry, so the caller must pass the entry that matches
       // this reply.
       RawXInput2QueryVersionReply response = new RawXInput2QueryVersionReply(clientState.index, request.sequenceNumber, majorVersion, minorVersion);
       return new XInput2QueryVersionReplyEnvelope(response, serverIndex);
   }

   // Encode a RawXInput2QueryVersionReply into a compressed stream
   public static void encode(RawXInput2QueryVersionReply response, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer outputBuffer) {
       // Only the two numbers enter the stream, in the order decode reads them back.
       outputBuffer.encodeCARD16(response.majorVersion);
       outputBuffer.encodeCARD16(response.minorVersion);
   }

   public XInput2QueryVersionReplyEnvelope(RawXInput2QueryVersionReply response, int serverIndex) {
       super(response, serverIndex);
   }

   @Override
   public int getSize() {
       // 32 bytes in all: the 24-byte body reserved by writeBody plus 8 bytes this class does not
       // write.
       return 32;
   }

   @Override
   public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
       // Reserves exactly the 24 bytes the static writeBody fills.
       XByteBuffer buffer = outputBuffer.need(24);
       writeBody(response, buffer);
   }

   @Override
   public void encode(SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer outputBuffer) {
       encode(response, request, clientCache, outputBuffer);
   }

}
