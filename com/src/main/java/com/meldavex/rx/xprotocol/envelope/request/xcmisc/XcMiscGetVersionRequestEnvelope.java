/*
 * Wraps an XC-MISC GetVersion request, whose body is two CARD16 values, major then minor, and
 * converts it between three forms: raw wire bytes through readBody and writeBody, the compressed
 * stream through decode and encode, and a replayed copy through the factory's translate. The
 * shared factory identifies the request by the XC_MISC major opcode and the GetVersion minor
 * opcode, and it hands each entry point to the matching static method. The instance methods call
 * the same static codecs, so each form has a single reader and a single writer, and every such
 * pair must handle the two fields in the same order.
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
import com.meldavex.rx.xserver.clientconnector.request.xcmisc.RawXcMiscGetVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xcmisc.protocol.XcMiscOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XcMiscGetVersionRequestEnvelope extends XRequestEnvelope<RawXcMiscGetVersionRequest> {
   /**
    * Handler registered for this request kind. It reports that the request carries a sequence
    * number and is synchronous. Its readBody ignores the detail and length arguments because the
    * body always has the same two fixed-size fields.
    */
   public final static IRequestFactory<RawXcMiscGetVersionRequest> factory = new IRequestFactory<RawXcMiscGetVersionRequest>() {
      @Override
      public OpCode getMajorOpCode() {
         return OpCode.XC_MISC;
      }

      @Override
      public Enum getMinorOpCode() {
         return XcMiscOpCode.XcMiscGetVersion;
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
      public XcMiscGetVersionRequestEnvelope create(final RawXcMiscGetVersionRequest request) {
         return new XcMiscGetVersionRequestEnvelope(request);
      }

      @Override
      public XcMiscGetVersionRequestEnvelope readBody(
            int clientIndex,
            long sequenceNumber,
            byte detail,
            int length,
            XByteBuffer buffer) throws ErrorException {

         return XcMiscGetVersionRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
      }

      @Override
      public XcMiscGetVersionRequestEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer) {

         return XcMiscGetVersionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
      }

      // Builds a new request instead of changing the given one. The client index and sequence
      // number come from the translator, while the requested major and minor versions are copied
      // unchanged.
      @Override
      public RawXcMiscGetVersionRequest translate(final RawXcMiscGetVersionRequest request, final ITranslator translator) {
         return new RawXcMiscGetVersionRequest(
               translator.getClientIndex(),
               translator.getSequenceNumber(),
               request.major,
               request.minor);
      }
   };

   // ///////////////////////////////////////////////////////////////////////////////////////////////
   // Factory
   public static XcMiscGetVersionRequestEnvelope create(
         final int clientIndex,
         final long sequenceNumber,
         final int major,
         final int minor) {
      // Builds the raw request directly from values, for callers that have no buffer to parse.
      final RawXcMiscGetVersionRequest request = new RawXcMiscGetVersionRequest(clientIndex, sequenceNumber, major, minor);
      return new XcMiscGetVersionRequestEnvelope(request);
   }

   public static XcMiscGetVersionRequestEnvelope readBody(
         final int clientIndex,
         final long sequenceNumber,
         final XByteBuffer buffer) throws ErrorException {

      // Fields are read in the order writeBody puts them, major first; if either side changed
      // order, the two version numbers would be swapped.
      final int major = buffer.getCARD16();
      final int minor = buffer.getCARD16();

      final RawXcMiscGetVersionRequest request = new RawXcMiscGetVersionRequest(clientIndex, sequenceNumber, major, minor);
      return new XcMiscGetVersionRequestEnvelope(request);
   }

   public static void writeBody(final RawXcMiscGetVersionRequest request, final XByteBuffer buffer) {
      buffer.putCARD16(request.major);
      buffer.putCARD16(request.minor);
   }

   public static XcMiscGetVersionRequestEnvelope decode(
         final long sequenceNumber,
         final SequenceNumberQueueEntry requestCache,
         final ForwarderClientState clientCache,
         final XDecodeBuffer buffer) {

      final int major = buffer.decodeCARD16();
      final int minor = buffer.decodeCARD16();

      // The client index comes from the per-client state instead of an argument, so the decoded
      // request is tied to the client that state belongs to.
      final RawXcMiscGetVersionRequest request = new RawXcMiscGetVersionRequest(clientCache.index, sequenceNumber, major, minor);
      return new XcMiscGetVersionRequestEnvelope(request);
   }

   public static void encode(
         final RawXcMiscGetVersionRequest request,
         final ForwarderClientState clientCache,
         final SequenceNumberQueueEntry requestCache,
         final XEncodeBuffer buffer) {

      // Uses the same field order as decode; encoder and decoder stay in step only while both
      // handle major and then minor.
      buffer.encodeCARD16(request.major);
      buffer.encodeCARD16(request.minor);
   }

   // ///////////////////////////////////////////////////////////////////////////////////////////////
   // Constructor
   public XcMiscGetVersionRequestEnvelope(final RawXcMiscGetVersionRequest rawMessage) {
      super(rawMessage);
   }

   @Override
   public boolean isSynchronous() {
      return true;
   }

   /**
    * Total request length in bytes: the 4-byte request header plus a 4-byte body made of two
    * CARD16 values.
    */
   @Override
   public int getSize() {
      return 8;
   }

   @Override
   public void writeBody(final OutputBuffer<XByteBuffer> buffer) {
      // Reserves exactly the body size, 4 bytes for the two CARD16 fields. This must match what
      // the static writeBody puts and getSize minus the header.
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
