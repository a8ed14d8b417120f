/*
 * Carries a pseudo request that records a rejected opcode, with its detail value and request
 * length. The raw body is a fixed 8 bytes: CARD8 badOpcode, CARD8 badDetail, two pad bytes, CARD32
 * badLength. The factory marks it as having a sequence number. readBody takes the client index and
 * sequence number from its caller, decode takes them from clientCache.index, and translate
 * replaces both with the translator's values.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawBadOpcodeRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class BadOpcodeRequestEnvelope extends XRequestEnvelope<RawBadOpcodeRequest> {
    public static final IRequestFactory<RawBadOpcodeRequest> factory = new IRequestFactory<RawBadOpcodeRequest>() {
        // +=================+
        // | Type Attributes |
        // +=================+

        @Override 
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOBadOpcode;
        }

        @Override
        public boolean hasSequenceNumber() {
            // The sequence number is part of the raw request and is rewritten by translate.
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        // +=============================+
        // | Instance-Creation Functions |
        // +=============================+

        @Override
        public BadOpcodeRequestEnvelope create(RawBadOpcodeRequest req) {
            return new BadOpcodeRequestEnvelope(req);
        }

        // +===================+
        // | XByteBuffer-Based |
        // +===================+

        @Override
        public BadOpcodeRequestEnvelope readBody(int clientIndex,
                                                  long sequenceNumber,
                                                  byte minorOpCode,
                                                  int length,
                                                  XByteBuffer in) throws ErrorException {
            // The length argument is not passed on because the body always has the same fixed
            // size.
            return BadOpcodeRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        // +============================+
        // | XDecodeBuffer--Based Creation |
        // +============================+

        @Override
        public BadOpcodeRequestEnvelope decode(long sequenceNumber,
                                      SequenceNumberQueueEntry requestCache,
                                      ForwarderClientState clientCache,
                                      XDecodeBuffer in) {
            return BadOpcodeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, in);
        }

        @Override
        public RawBadOpcodeRequest translate(RawBadOpcodeRequest request, ITranslator translator) {
            // Builds a new raw request with the translator's client index and sequence number;
            // badOpcode, badDetail and badLength are copied unchanged.
            return new RawBadOpcodeRequest(
                translator.getClientIndex(),
                translator.getSequenceNumber(),
                request.badOpcode,
                request.badDetail,
                request.badLength);
        }
    };

    /*************************************************
     ** raw interface                               **
     *************************************************/

    public static BadOpcodeRequestEnvelope create(int clientIndex, long sequenceNumber, int badOpcode, int badDetail, int badLength) {
        // The values are stored as given; writeBody later writes badOpcode and badDetail as single
        // CARD8 bytes.
        RawBadOpcodeRequest raw = new RawBadOpcodeRequest(clientIndex, sequenceNumber, badOpcode, badDetail, badLength);
        return new BadOpcodeRequestEnvelope(raw);
    }

    /*************************************************
     ** ByteBuffer based interface                  **
     *************************************************/

    public static BadOpcodeRequestEnvelope readBody(int clientIndex, long sequenceNumber,
                                                     XByteBuffer in)
                                              throws ErrorException {
        // + ---------------------------------+
        // | 4-Byte Header Has Been Consumed. |
        // + ---------------------------------+

        int badOpcode = in.getCARD8asInt ();
        // Read second, immediately after badOpcode, which is the same order writeBody and encode
        // use.
        int badDetail = in.getCARD8asInt ();
        // Two pad bytes place the CARD32 at body offset 4, which is 8 from the start of the
        // request.
        in.skipPAD8 (2);
        int badLength = in.getCARD32asInt ();
        // The client index and sequence number come from the caller, not from the body.
        RawBadOpcodeRequest raw = new RawBadOpcodeRequest (clientIndex, sequenceNumber, badOpcode, badDetail, badLength);
        return new BadOpcodeRequestEnvelope (raw);
    }

    public static void writeBody(RawBadOpcodeRequest req,
                                 XByteBuffer out) {
        // + ---------------------------------+
        // | 4-Byte Header Has Been Generated. |
        // + ---------------------------------+

        out.putCARD8asInt(req.badOpcode);
        out.putCARD8asInt(req.badDetail);
        // Must stay in step with the two bytes skipped in readBody.
        out.putPAD8(2);
        out.putCARD32asInt(req.badLength);
    }

    /*************************************************
     ** Compression/Decompression                   **
     *************************************************/

    public static BadOpcodeRequestEnvelope decode(long sequenceNumber,
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache,
        XDecodeBuffer in) {
        // Same field order as the raw body but without the pad bytes, matching encode.
        int badOpcode = in.decodeCARD8asInt();
        int badDetail = in.decodeCARD8asInt();
        int badLength = in.decodeCARD32asInt();
        // The client index is taken from the forwarder's per-client state.
        RawBadOpcodeRequest raw = new RawBadOpcodeRequest (clientCache.index, sequenceNumber, badOpcode, badDetail, badLength);
        return new BadOpcodeRequestEnvelope(raw);
    }

    public static void encode(
        RawBadOpcodeRequest req,
        ForwarderClientState clientCache,
        SequenceNumberQueueEntry requestCache,
        XEncodeBuffer out) {
        // Writes only the three fields, in the order decode reads them.
        out.encodeCARD8asInt(req.badOpcode);
        out.encodeCARD8asInt(req.badDetail);
        out.encodeCARD32asInt(req.badLength);
    }

    /*************************************************
     ** constructors                                **
     *************************************************/

    public BadOpcodeRequestEnvelope(RawBadOpcodeRequest req) {
        super(req);
    }

    /*************************************************
     ** OutputBuffer-based API                      **
     *************************************************/

    @Override
    public int getSize() {
        // Fixed at 12: the 4-byte header plus 1 + 1 + 2 + 4 body bytes.
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // 8 is getSize() minus the 4-byte header the caller writes. Both numbers must change
        // together if the body layout changes.
        final XByteBuffer buffer = out.need(8);
        writeBody(request, buffer);
    }

    /*************************************************
     ** compress/decompress                         **
     *************************************************/

    @Override
    public void encode(ForwarderClientState clientCache,
        SequenceNumberQueueEntry requestCache, 
        XEncodeBuffer out) {
        encode(request, clientCache, requestCache, out);
    }
}
