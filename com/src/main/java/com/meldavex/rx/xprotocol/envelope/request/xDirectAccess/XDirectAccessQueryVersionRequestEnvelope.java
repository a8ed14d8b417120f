/*
 * Carries an XDirectAccess QueryVersion request, a major and a minor version number, between raw X
 * wire bytes, the compressed forwarder stream and a replay copy. The factory gives the
 * XDIRECTACCESS major opcode and the QueryVersion minor opcode, and delegates each conversion to
 * the static helpers. The instance overrides reuse those helpers, so every path shares one layout:
 * major, then minor, each a CARD16. Both the factory and the instance report the request as
 * synchronous, and translation changes only the client index and the sequence number.
 */
package com.meldavex.rx.xprotocol.envelope.request.xDirectAccess;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xDirectAccess.RawXDirectAccessQueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xDirectAccess.protocol.XDirectAccessOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XDirectAccessQueryVersionRequestEnvelope extends XRequestEnvelope<RawXDirectAccessQueryVersionRequest> {
   public static final IRequestFactory<RawXDirectAccessQueryVersionRequest> factory =
         new IRequestFactory<RawXDirectAccessQueryVersionRequest>() {
            @Override
            public OpCode getMajorOpCode() {
               return OpCode.XDIRECTACCESS;
            }

            @Override
            public Enum getMinorOpCode() {
               return XDirectAccessOpCode.QueryVersion;
            }

            @Override
            public boolean hasSequenceNumber() {
               return true;
            }

            @Override
            public boolean isSynchronous() {
               // Returns true, and the instance also overrides isSynchronous to return true, so
               // the factory and an envelope built from it agree; changing one without the other
               // would split them.
               return true;
            }

            @Override
            public XDirectAccessQueryVersionRequestEnvelope create(final RawXDirectAccessQueryVersionRequest request) {
               return new XDirectAccessQueryVersionRequestEnvelope(request);
            }

            @Override
            public XDirectAccessQueryVersionRequestEnvelope readBody(final int clientIndex,
                                                                     final long sequenceNumber,
                                                                     final byte detail,
                                                                     final int length,
                                                                     final XByteBuffer buffer) throws ErrorException {
               // The detail byte and length are ignored because the body is always two CARD16
               // fields, 4 bytes in all.
               return XDirectAccessQueryVersionRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
            }

            @Override
            public XDirectAccessQueryVersionRequestEnvelope decode(final long sequenceNumber,
                                                                   final SequenceNumberQueueEntry requestCache,
                                                                   final ForwarderClientState clientCache,
                                                                   final XDecodeBuffer buffer) {
               return XDirectAccessQueryVersionRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
            }

            @Override
            public RawXDirectAccessQueryVersionRequest translate(final RawXDirectAccessQueryVersionRequest request,
                                                                 final ITranslator translator) {
               // The version numbers are plain values with no xid, so they are copied unchanged;
               // only the client index and the sequence number come from the translator.
               return new RawXDirectAccessQueryVersionRequest(translator.getClientIndex(),
                                                              translator.getSequenceNumber(),
                                                              request.major,
                                                              request.minor);
            }
         };

   //--------- Static Methods ---------

   public static XDirectAccessQueryVersionRequestEnvelope create(int clientIndex, long sequenceNumber, int major, int minor) {
      final RawXDirectAccessQueryVersionRequest request = new RawXDirectAccessQueryVersionRequest(clientIndex, sequenceNumber, major, minor);
      return new XDirectAccessQueryVersionRequestEnvelope(request);
   }
   public static XDirectAccessQueryVersionRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) throws ErrorException {
      // Order must match writeBody: major first, then minor, each a 2-byte CARD16, which gives the
      // 4-byte body that writeBody reserves.
      final int major = buffer.getCARD16();
      final int minor = buffer.getCARD16();

      final RawXDirectAccessQueryVersionRequest request = new RawXDirectAccessQueryVersionRequest(clientIndex, sequenceNumber, major, minor);
      return new XDirectAccessQueryVersionRequestEnvelope(request);
   }

   public static void writeBody(final RawXDirectAccessQueryVersionRequest request, final XByteBuffer buffer) {
      buffer.putCARD16(request.major);
      buffer.putCARD16(request.minor);
   }

   public static XDirectAccessQueryVersionRequestEnvelope decode(final long sequenceNumber,
                                                                 final SequenceNumberQueueEntry requestCache,
                                                                 ForwarderClientState clientCache,
                                                                 XDecodeBuffer buffer) {
      // Decoded in the same order that encode writes them; the client index comes from
      // clientCache, not from the stream.
      final int major = buffer.decodeCARD16();
      final int minor = buffer.decodeCARD16();

      final RawXDirectAccessQueryVersionRequest request = new RawXDirectAccessQueryVersionRequest(clientCache.index, sequenceNumber, major, minor);
      return new XDirectAccessQueryVersionRequestEnvelope(request);
   }

   public static void encode(final RawXDirectAccessQueryVersionRequest request,
                             final ForwarderClientState clientCache,
                             final SequenceNumberQueueEntry requestCache,
                             final XEncodeBuffer buffer) {
      // Must stay in step with decode; swapping the order would report the minor version as the
      // major.
      buffer.encodeCARD16(request.major);
      buffer.encodeCARD16(request.minor);
   }

   //--------- Instance Methods ---------
   public XDirectAccessQueryVersionRequestEnvelope(final RawXDirectAccessQueryVersionRequest request) {super(request);}

   /**
    * Fixed at true for every envelope of this type, matching the factory's isSynchronous.
    */
   @Override
   public boolean isSynchronous() {return true;}

   @Override
   public int getSize() {
      // 8 bytes are the 4-byte request header plus two 2-byte version fields.
      return 8;
   }

   @Override
   public void writeBody(final OutputBuffer<XByteBuffer> output) {
      // Reserves the 4 body bytes, which is getSize less the header.
      final XByteBuffer buffer = output.need(4);
      writeBody(request, buffer);
   }

   @Override
   public void encode(final ForwarderClientState clientCache,
                      final SequenceNumberQueueEntry requestCache,
                      final XEncodeBuffer buffer) {
      // Shares the static routine with callers that hold only the raw request, which keeps a
      // single compressed layout.
      XDirectAccessQueryVersionRequestEnvelope.encode(request, clientCache, requestCache, buffer);
   }
}
