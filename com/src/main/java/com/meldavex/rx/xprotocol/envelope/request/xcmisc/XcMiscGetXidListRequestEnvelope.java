/*
 * Wraps an XC-MISC GetXidList request, whose only body field is a CARD32 count held as an int, and
 * converts it between raw wire bytes through readBody and writeBody and the compressed stream
 * through decode and encode. The shared factory maps the XC_MISC major opcode and the GetXidList
 * minor opcode to these static codecs. The instance writeBody and encode call the same codecs, so
 * the field is written one way on each path. The factory's translate renumbers the request for
 * replay and keeps its count.
 */
package com.meldavex.rx.xprotocol.envelope.request.xcmisc;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xcmisc.RawXcMiscGetXidListRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XcMiscGetXidListRequestEnvelope extends XRequestEnvelope<RawXcMiscGetXidListRequest> {
   /**
    * Handler registered for this request kind. It reports that the request carries a sequence
    * number and is synchronous. Its readBody ignores the detail and length arguments because the
    * body is always a single CARD32.
    */
   public final static IRequestFactory<RawXcMiscGetXidListRequest> factory = new IRequestFactory<RawXcMiscGetXidListRequest>() {
      @Override
      public OpCode getMajorOpCode() {
         return OpCode.XC_MISC;
      }

      @Override
      public Enum getMinorOpCode() {
         return XcMiscOpCode.XcMiscGetXidList;
      }

      @Override
      public boolean hasSequenceNumber() {
         return true;
      }

      @Override
      public boolean isSynchronous() {
         return true;
      }

      @Override
      public XcMiscGetXidListRequestEnvelope create(final RawXcMiscGetXidListRequest request) {
         return new XcMiscGetXidListRequestEnvelope(request);
      }

      @Override
      public XcMiscGetXidListRequestEnvelope readBody(
            int clientIndex,
            long sequenceNumber,
            byte detail,
            int length,
            XByteBuffer buffer) throws ErrorException {

         return XcMiscGetXidListRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
      }

      @Override
      public XcMiscGetXidListRequestEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer) {

         return XcMiscGetXidListRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
      }

      // Produces a fresh request that takes its client index and sequence number from the
      // translator and copies only the count from the original.
      @Override
      public RawXcMiscGetXidListRequest translate(final RawXcMiscGetXidListRequest request, final ITranslator translator) {
         return new RawXcMiscGetXidListRequest(
               translator.getClientIndex(),
               translator.getSequenceNumber(),
               request.count);
      }
   };

   // ///////////////////////////////////////////////////////////////////////////////////////////////
   // Factory
   public static XcMiscGetXidListRequestEnvelope create(
         final int clientIndex,
         final long sequenceNumber,
         final int count) {
      // Builds the raw request from values, so callers can create one without parsing a buffer.
      final RawXcMiscGetXidListRequest request = new RawXcMiscGetXidListRequest(clientIndex, sequenceNumber, count);
      return new XcMiscGetXidListRequestEnvelope(request);
   }

   public static XcMiscGetXidListRequestEnvelope readBody(
         final int clientIndex,
         final long sequenceNumber,
         final XByteBuffer buffer) throws ErrorException {

      // Reads the single 4-byte body field. Because it is the whole body, the buffer advances
      // exactly 4 bytes past the header.
      final int count = buffer.getCARD32asInt();

      final RawXcMiscGetXidListRequest request = new RawXcMiscGetXidListRequest(clientIndex, sequenceNumber, count);
      return new XcMiscGetXidListRequestEnvelope(request);
   }

   public static void writeBody(final RawXcMiscGetXidListRequest request, final XByteBuffer buffer) {
      // Writes the same 4-byte field that readBody consumes, so a request written here and read
      // back gives the same count.
      buffer.putCARD32asInt(request.count);
   }

   public static XcMiscGetXidListRequestEnvelope decode(
         final long sequenceNumber,
         final SequenceNumberQueueEntry requestCache,
         final ForwarderClientState clientCache,
         final XDecodeBuffer buffer) {

      final int count = buffer.decodeCARD32asInt();

      // The client index is taken from the per-client state, not passed in, so the decoded request
      // is tied to that client.
      final RawXcMiscGetXidListRequest request = new RawXcMiscGetXidListRequest(clientCache.index, sequenceNumber, count);
      return new XcMiscGetXidListRequestEnvelope(request);
   }

   public static void encode(
         final RawXcMiscGetXidListRequest request,
         final ForwarderClientState clientCache,
         final SequenceNumberQueueEntry requestCache,
         final XEncodeBuffer buffer) {

      // Must mirror decodeCARD32asInt in decode, or the compressed stream would go out of step for
      // every message after this one.
      buffer.encodeCARD32asInt(request.count);
   }

   // ///////////////////////////////////////////////////////////////////////////////////////////////
   // Constructor
   public XcMiscGetXidListRequestEnvelope(final RawXcMiscGetXidListRequest rawMessage) {
      super(rawMessage);
   }

   @Override
   public boolean isSynchronous() {
      return true;
   }

   /**
    * 4 bytes of request header plus the 4-byte count gives 8.
    */
   @Override
   public int getSize() {
      return 8;
   }

   @Override
   public void writeBody(final OutputBuffer<XByteBuffer> buffer) {
      // Reserves the 4 body bytes for the count; this must equal getSize minus the header.
      final XByteBuffer byteBuffer = buffer.need(4);
      writeBody(super.request, byteBuffer);
   }

   @Override
   public void encode(
         final ForwarderClientState clientCache,
         final SequenceNumberQueueEntry requestCache,
         final XEncodeBuffer buffer) {
      encode(super.request, clientCache, requestCache, buffer);
   }
}
