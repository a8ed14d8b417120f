/*
 * Wraps an XC-MISC GetXidRange request, which has no body fields, so only the client index and
 * sequence number carried by the raw request matter. The shared factory maps the XC_MISC major
 * opcode and the GetXidRange minor opcode to the static methods here. In each form the reading and
 * writing steps move no body data. readBody, decode and translate differ only in where the client
 * index and sequence number come from: the arguments, the per-client state, or the translator. The
 * request size is just the header.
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
import com.meldavex.rx.xserver.clientconnector.request.xcmisc.RawXcMiscGetXidRangeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XcMiscGetXidRangeRequestEnvelope extends XRequestEnvelope<RawXcMiscGetXidRangeRequest> {
   /**
    * Handler registered for this request kind. It reports that the request carries a sequence
    * number and is synchronous. Since there is no body, the detail, length and buffer passed to
    * readBody are not read.
    */
   public final static IRequestFactory<RawXcMiscGetXidRangeRequest> factory = new IRequestFactory<RawXcMiscGetXidRangeRequest>() {
      @Override
      public OpCode getMajorOpCode() {
         return OpCode.XC_MISC;
      }

      @Override
      public Enum getMinorOpCode() {
         return XcMiscOpCode.XcMiscGetXidRange;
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
      public XcMiscGetXidRangeRequestEnvelope create(final RawXcMiscGetXidRangeRequest request) {
         return new XcMiscGetXidRangeRequestEnvelope(request);
      }

      @Override
      public XcMiscGetXidRangeRequestEnvelope readBody(
            int clientIndex,
            long sequenceNumber,
            byte detail,
            int length,
            XByteBuffer buffer) throws ErrorException {

         return XcMiscGetXidRangeRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
      }

      @Override
      public XcMiscGetXidRangeRequestEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer) {

         return XcMiscGetXidRangeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
      }

      // Rebuilds the request with the translator's client index and sequence number; there is
      // nothing else to copy because the request has no fields.
      @Override
      public RawXcMiscGetXidRangeRequest translate(final RawXcMiscGetXidRangeRequest request, final ITranslator translator) {
         return new RawXcMiscGetXidRangeRequest(
               translator.getClientIndex(),
               translator.getSequenceNumber());
      }
   };

   // ///////////////////////////////////////////////////////////////////////////////////////////////
   // Factory
   public static XcMiscGetXidRangeRequestEnvelope create(final int clientIndex, final long sequenceNumber) {
      // Builds the request from the two identifiers alone, since no body values exist.
      final RawXcMiscGetXidRangeRequest request = new RawXcMiscGetXidRangeRequest(clientIndex, sequenceNumber);
      return new XcMiscGetXidRangeRequestEnvelope(request);
   }

   public static XcMiscGetXidRangeRequestEnvelope readBody(
         final int clientIndex,
         final long sequenceNumber,
         final XByteBuffer buffer) throws ErrorException {

      // The buffer is left untouched because the body is empty; the next read starts right after
      // the header.
      final RawXcMiscGetXidRangeRequest request = new RawXcMiscGetXidRangeRequest(clientIndex, sequenceNumber);
      return new XcMiscGetXidRangeRequestEnvelope(request);
   }

   /**
    * Writes nothing, matching readBody, which reads nothing; the two stay symmetric with an empty
    * body.
    */
   public static void writeBody(final RawXcMiscGetXidRangeRequest request, final XByteBuffer buffer) {
   }

   public static XcMiscGetXidRangeRequestEnvelope decode(
         final long sequenceNumber,
         final SequenceNumberQueueEntry requestCache,
         final ForwarderClientState clientCache,
         final XDecodeBuffer buffer) {

      // The client index comes from the per-client state; nothing is decoded from the buffer
      // because the body is empty.
      final RawXcMiscGetXidRangeRequest request = new RawXcMiscGetXidRangeRequest(clientCache.index, sequenceNumber);
      return new XcMiscGetXidRangeRequestEnvelope(request);
   }

   /**
    * Adds nothing to the compressed stream for the body, matching decode, which reads nothing.
    */
   public static void encode(
         final RawXcMiscGetXidRangeRequest request,
         final ForwarderClientState clientCache,
         final SequenceNumberQueueEntry requestCache,
         final XEncodeBuffer buffer) {
   }

   // ///////////////////////////////////////////////////////////////////////////////////////////////
   // Constructor
   public XcMiscGetXidRangeRequestEnvelope(final RawXcMiscGetXidRangeRequest rawMessage) {
      super(rawMessage);
   }

   @Override
   public boolean isSynchronous() {
      return true;
   }

   /**
    * Only the 4-byte request header; with no body, the size stays 4.
    */
   @Override
   public int getSize() {
      return 4;
   }

   @Override
   public void writeBody(final OutputBuffer<XByteBuffer> buffer) {
      // Reserves zero bytes, consistent with getSize minus the header being 0; the static
      // writeBody then writes nothing into it.
      final XByteBuffer byteBuffer = buffer.need(0);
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
