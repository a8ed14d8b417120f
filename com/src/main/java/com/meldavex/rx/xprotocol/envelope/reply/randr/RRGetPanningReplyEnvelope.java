/*
 * Converts the RandR GetPanning reply between raw X wire bytes and the compressed stream, and
 * wraps it as a reply envelope. The reply has a fixed size: a config status carried in the
 * header's detail byte, a CARD32 timestamp, and twelve CARD16 values for the panning area,
 * tracking area and borders. readBody and writeBody handle the 28 body bytes after the first 8.
 * decode and encode must visit the same fields in the same order, with the timestamp going through
 * the timestamp cache in commonCache. The static factory maps the RANDR major opcode and the
 * RRGetPanning minor opcode to these methods.
 */
package com.meldavex.rx.xprotocol.envelope.reply.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.ConfigStatusType;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawRR_CONFIG_STATUS;
import com.meldavex.rx.xserver.clientconnector.reply.randr.RawRRGetPanningReply;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RRGetPanningReplyEnvelope extends XReplyEnvelope<RawRRGetPanningReply> {

   /**
    * Builds the raw reply from explicit fields and wraps it for the given server index. No value
    * is range-checked here.
    */
   public static RRGetPanningReplyEnvelope create(int serverIndex, int index, long sequenceNumber, RawRR_CONFIG_STATUS status, RawTIMESTAMP timestamp, int left, int top, int width, int height, int trackLeft, int trackTop, int trackWidth, int trackHeight, int borderLeft, int borderTop, int borderRight, int borderBottom) {
      RawRRGetPanningReply reply = new RawRRGetPanningReply(index, sequenceNumber, status, timestamp, left, top, width, height, trackLeft, trackTop, trackWidth, trackHeight, borderLeft, borderTop, borderRight, borderBottom);
      return new RRGetPanningReplyEnvelope(reply, serverIndex);
   }

   /**
    * Writes 4 timestamp bytes and then the 12 CARD16 fields, 28 bytes in all, which is what
    * getSize() - 8 reserves. The status is not part of this body, since readBody takes it from the
    * detail byte.
    */
   public static void writeBody(RawRRGetPanningReply response, XByteBuffer buffer) {
      buffer.putCARD32asInt(response.timestamp.value);
      buffer.putCARD16(response.left);
      buffer.putCARD16(response.top);
      buffer.putCARD16(response.width);
      buffer.putCARD16(response.height);
      buffer.putCARD16(response.trackLeft);
      buffer.putCARD16(response.trackTop);
      buffer.putCARD16(response.trackWidth);
      buffer.putCARD16(response.trackHeight);
      buffer.putCARD16(response.borderLeft);
      buffer.putCARD16(response.borderTop);
      buffer.putCARD16(response.borderRight);
      buffer.putCARD16(response.borderBottom);
   }

   /**
    * Takes the status from the unsigned detail byte and reads exactly the 28 fixed bytes in
    * writeBody's order. No length is passed in, so nothing past these bytes is consumed.
    */
   public static RRGetPanningReplyEnvelope readBody(int serverIndex, int index, byte detail, long sequenceNumber, XByteBuffer buffer) {
      RawRR_CONFIG_STATUS status = new RawRR_CONFIG_STATUS(detail & 0xFF);

      RawTIMESTAMP timestamp = new RawTIMESTAMP(buffer.getCARD32asInt());
      int left = buffer.getCARD16();
      int top = buffer.getCARD16();
      int width = buffer.getCARD16();
      int height = buffer.getCARD16();
      int trackLeft = buffer.getCARD16();
      int trackTop = buffer.getCARD16();
      int trackWidth = buffer.getCARD16();
      int trackHeight = buffer.getCARD16();
      int borderLeft = buffer.getCARD16();
      int borderTop = buffer.getCARD16();
      int borderRight = buffer.getCARD16();
      int borderBottom = buffer.getCARD16();

      RawRRGetPanningReply reply = new RawRRGetPanningReply(index, sequenceNumber, status, timestamp, left, top, width, height, trackLeft, trackTop, trackWidth, trackHeight, borderLeft, borderTop, borderRight, borderBottom);
      return new RRGetPanningReplyEnvelope(reply, serverIndex);
   }

   /**
    * The field order, the enum class for the status and the 32-bit width on the timestamp cache
    * must match encode exactly, or every later field in the stream is misread. The timestamp cache
    * lives in commonCache, so its state is shared with any other use of that cache and must
    * advance in step on both ends.
    */
   public static RRGetPanningReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      RawRR_CONFIG_STATUS status = new RawRR_CONFIG_STATUS(buffer.decodeENUMasInt(ConfigStatusType.class));

      RawTIMESTAMP timestamp = new RawTIMESTAMP(buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache,32));

      // The twelve geometry values are decoded without a cache, in the same order that encode
      // writes them.
      int left = buffer.decodeCARD16();
      int top = buffer.decodeCARD16();
      int width = buffer.decodeCARD16();
      int height = buffer.decodeCARD16();
      int trackLeft = buffer.decodeCARD16();
      int trackTop = buffer.decodeCARD16();
      int trackWidth = buffer.decodeCARD16();
      int trackHeight = buffer.decodeCARD16();
      int borderLeft = buffer.decodeCARD16();
      int borderTop = buffer.decodeCARD16();
      int borderRight = buffer.decodeCARD16();
      int borderBottom = buffer.decodeCARD16();

      RawRRGetPanningReply reply = new RawRRGetPanningReply(clientCache.index,requestCache.sequenceNumber, status, timestamp, left, top, width, height, trackLeft, trackTop, trackWidth, trackHeight, borderLeft, borderTop, borderRight, borderBottom);
      return new RRGetPanningReplyEnvelope(reply, serverIndex);
   }

   /**
    * Mirrors decode: the status as a ConfigStatusType enum, the timestamp through the common
    * timestamp cache, then the twelve CARD16 fields in wire order.
    */
   public static void encode(RawRRGetPanningReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeENUMasInt(response.status.configStatus,ConfigStatusType.class);

        buffer.encodeCARD32asInt(response.timestamp.value,clientCache.responseCache.commonCache.timestampCache,32);

        buffer.encodeCARD16(response.left);
        buffer.encodeCARD16(response.top);
        buffer.encodeCARD16(response.width);
        buffer.encodeCARD16(response.height);
        buffer.encodeCARD16(response.trackLeft);
        buffer.encodeCARD16(response.trackTop);
        buffer.encodeCARD16(response.trackWidth);
        buffer.encodeCARD16(response.trackHeight);
        buffer.encodeCARD16(response.borderLeft);
        buffer.encodeCARD16(response.borderTop);
        buffer.encodeCARD16(response.borderRight);
        buffer.encodeCARD16(response.borderBottom);
    }

   @Override
   public void writeBody(OutputBuffer<XByteBuffer> outb) {
      // getSize() - 8 is 28, the exact byte count that the static writeBody fills.
      final XByteBuffer buffer = outb.need(getSize() - 8);
      writeBody(response, buffer);
   }

    @Override
   public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
      encode(response, requestCache, clientCache, buffer);
   }
   
   public RRGetPanningReplyEnvelope(RawRRGetPanningReply response, int serverIndex) {
      super(response, serverIndex);
   }

   @Override
   public int getSize() {
      // A fixed 36 bytes: after the 8 bytes that writeBody does not write, the body is 4 timestamp
      // bytes plus twelve 2-byte fields, 28 in all.
      return 32 + 4;
   }

   /**
    * Factory entry for RANDR and RRGetPanning. Its readBody drops the length argument because the
    * body size is fixed.
    */
   public static final IReplyFactory<RawRRGetPanningReply> factory = new IReplyFactory<RawRRGetPanningReply>() {

      @Override
      public OpCode getMajorOpCode() {
         return OpCode.RANDR;
      }

      @Override
      public Enum getMinorOpCode() {
         return RandROpCode.RRGetPanning;
      }

      @Override
      public RRGetPanningReplyEnvelope create(int serverIndex, RawRRGetPanningReply reply) {
         return new RRGetPanningReplyEnvelope(reply, serverIndex);
      }

      @Override
      public RRGetPanningReplyEnvelope readBody(int serverIndex,int index, byte detail, long sequenceNumber, int length, XByteBuffer buffer) {
         return RRGetPanningReplyEnvelope.readBody(serverIndex,index, detail, sequenceNumber, buffer);
      }

      @Override
      public RRGetPanningReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
         return RRGetPanningReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
      }
   };
}
