/*
 * Carries a GrabServer request, which has no body beyond the 4-byte header. Its only data are the
 * client index and sequence number held by the raw request. The factory reports the opcode and
 * flags and delegates to the static methods. On the wire, readBody consumes nothing and writeBody
 * writes nothing. In the compressed stream, encode emits nothing and decode reads nothing, so the
 * request costs zero bits there and both sides stay in step. translate rebuilds the request with
 * the replay session's client index and sequence number.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabServerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GrabServerRequestEnvelope
     extends XRequestEnvelope<RawGrabServerRequest> {

   /**
    * Stateless factory shared by every caller; it reports fixed properties of GrabServer and
    * delegates each conversion to the static methods below.
    */
   public static final IRequestFactory<RawGrabServerRequest> factory = new IRequestFactory<RawGrabServerRequest>() {

      @Override
      public GrabServerRequestEnvelope create(final RawGrabServerRequest r) {
         return new GrabServerRequestEnvelope (r);
      }

      @Override
      public OpCode getMajorOpCode() {
         return OpCode.GRAB_SERVER;
      }

      @Override
      public Enum getMinorOpCode() {
         return null;
      }

      @Override
      public boolean hasSequenceNumber() {
         return true;
      }

      @Override
      public boolean isSynchronous () {
         // Unlike the keyboard and pointer grabs, this factory reports GrabServer as not
         // synchronous.
         return false;
      }

      @Override
      public GrabServerRequestEnvelope readBody(final int clientIndex,
                                                final long sequenceNumber,
                                                final byte opCodeDetail,
                                                final int requestSize,
                                                final XByteBuffer xb) throws ErrorException {
         // The detail byte and requestSize are not passed on, because this request has no fields
         // to read.
         return GrabServerRequestEnvelope.readBody(clientIndex,
                                                   sequenceNumber,
                                                   xb);
      }

      @Override
      public GrabServerRequestEnvelope decode(final long sequenceNumber,
                                              final SequenceNumberQueueEntry requestCache,
                                              final ForwarderClientState clientState,
                                              final XDecodeBuffer xb) {

         return GrabServerRequestEnvelope.decode(sequenceNumber,
                                                 requestCache,
                                                 clientState,
                                                 xb);

      }

      @Override
      public RawGrabServerRequest translate(final RawGrabServerRequest r, final ITranslator translator) {
         // There are no XIDs to remap, so only the translator's client index and sequence number
         // are carried over.
         return new RawGrabServerRequest(translator.getClientIndex(),
                                       translator.getSequenceNumber());
      }
   };

   /**
    * The body is empty, so the size is just the 4-byte header.
    */
   public int getSize() {
      // Even for the header only there is the 4-byte common io.xserver header
      int fixedSize = 4 + 0; // the body of GrabServerRequest is empty
      return fixedSize;
   }

   public void writeBody(final OutputBuffer<XByteBuffer> os) {

      // Asks the output buffer for zero bytes, matching the empty body counted in getSize.
      final XByteBuffer xb = os.need(0);

      GrabServerRequestEnvelope.writeBody(this.request, xb);
   }

   public void encode(final ForwarderClientState clientState,
                      final SequenceNumberQueueEntry requestCache,
                      final XEncodeBuffer buffer) {

      GrabServerRequestEnvelope.encode(this.request, clientState, requestCache, buffer);
   }

   public GrabServerRequestEnvelope(final RawGrabServerRequest _request) {
      super(_request);
   }


   public static GrabServerRequestEnvelope create(final int clientIndex, final long sequenceNumber) {

      final RawGrabServerRequest request = new RawGrabServerRequest(clientIndex,
            sequenceNumber);
      return new GrabServerRequestEnvelope (request);
   }

   /**
    * Consumes no bytes: the header already carried everything, so the buffer position is left
    * unchanged.
    */
   public static GrabServerRequestEnvelope readBody(final int clientIndex,
                                                    final long sequenceNumber,
                                                    final XByteBuffer buffer) throws ErrorException {

      final RawGrabServerRequest request = new RawGrabServerRequest(clientIndex,
            sequenceNumber);
      return new GrabServerRequestEnvelope (request);
   }

   /**
    * Nothing to write; the header, written elsewhere, makes up the whole request.
    */
   public static void writeBody(final RawGrabServerRequest request, final XByteBuffer sink) {

   }


   /**
    * Reads nothing from the compressed stream, mirroring encode, and takes the client index from
    * clientState.index.
    */
   public static GrabServerRequestEnvelope decode(final long sequenceNumber,
                                                  final SequenceNumberQueueEntry requestCache,
                                                  final ForwarderClientState clientState,
                                                  final XDecodeBuffer buffer) {

      final RawGrabServerRequest request =
            new RawGrabServerRequest (clientState.index,
                                    sequenceNumber);
      return new GrabServerRequestEnvelope (request);
   }

   /**
    * Emits no bits, so decode must also read none for the streams to stay aligned.
    */
   public static void encode(final RawGrabServerRequest request, final ForwarderClientState clientState,
                             final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {

   }
}
