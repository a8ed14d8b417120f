/*
 * Carries a pseudo request that records a rejected request length together with an opcode, a
 * detail value and a short text message. The factory marks it as having a sequence number.
 * readBody takes the client index and sequence number from its caller, decode takes them from
 * clientCache.index and the given sequence number, and translate replaces both with the
 * translator's values while keeping the payload. The raw body is CARD32 badLength, three CARD8
 * fields (opcode, detail, message length), one pad byte, then the message. The compressed form
 * uses the same field order but has no pad byte.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawBadLengthRequest_2_1_209;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

@Historical
public final class BadLengthRequestEnvelope_2_1_209 extends XRequestEnvelope<RawBadLengthRequest_2_1_209> {
    public static final IRequestFactory<RawBadLengthRequest_2_1_209> factory = new IRequestFactory<RawBadLengthRequest_2_1_209>() {
        // +=================+
        // | Type Attributes |
        // +=================+

        @Override 
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOBadLength;
        }

        @Override
        public boolean hasSequenceNumber() {
            // The sequence number is part of the raw request and is carried through decode and
            // translate.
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
        public BadLengthRequestEnvelope_2_1_209 create(RawBadLengthRequest_2_1_209 req) {
            return new BadLengthRequestEnvelope_2_1_209(req);
        }

        // +===================+
        // | XByteBuffer-Based |
        // +===================+

        @Override
        public BadLengthRequestEnvelope_2_1_209 readBody(int clientIndex,
                                                  long sequenceNumber,
                                                  byte minorOpCode,
                                                  int length,
                                                  XByteBuffer in) throws ErrorException {
            // The length argument is not passed on; the message size comes from the body's own
            // messageLength byte instead.
            return BadLengthRequestEnvelope_2_1_209.readBody(clientIndex, sequenceNumber, length, in);
        }

        // +============================+
        // | XDecodeBuffer--Based Creation |
        // +============================+

        @Override
        public BadLengthRequestEnvelope_2_1_209 decode(long sequenceNumber,
                                      SequenceNumberQueueEntry requestCache,
                                      ForwarderClientState clientCache,
                                      XDecodeBuffer in) {
            return BadLengthRequestEnvelope_2_1_209.decode(sequenceNumber, requestCache, clientCache, in);
        }

        @Override
        public RawBadLengthRequest_2_1_209 translate(RawBadLengthRequest_2_1_209 request, ITranslator translator) {
            // Builds a new raw request with the translator's client index and sequence number;
            // every payload field is copied unchanged.
            return new RawBadLengthRequest_2_1_209(
                translator.getClientIndex(),
                translator.getSequenceNumber(),
                request.badLength,
                request.badOpCode,
                request.badDetail,
                request.messageLength,
                request.message);
        }
    };

    /*************************************************
     ** static interface                            **
     *************************************************/

    public static int getSize(RawBadLengthRequest_2_1_209 req) {
        // 12 is the 4-byte header plus badLength (4), three CARD8 fields and one pad byte. For
        // example, a 5-character message gives 12 + 5 + pad(5). The size counts message.length()
        // while readBody reads messageLength characters, so the two values are meant to agree.
        int size = 12;

	size += req.message.length();
	size += XByteBuffer.pad(req.message.length());
	return size;
    }

    /*************************************************
     ** raw interface                               **
     *************************************************/

    public static BadLengthRequestEnvelope_2_1_209 create(int clientIndex, long sequenceNumber, int badLength, int badOpCode, int badDetail, int messageLength, String message) {
        // messageLength is stored as given, separately from the message, and is written as a
        // single CARD8.
        RawBadLengthRequest_2_1_209 raw = new RawBadLengthRequest_2_1_209(clientIndex, sequenceNumber, badLength, badOpCode, badDetail, messageLength, message);
        return new BadLengthRequestEnvelope_2_1_209(raw);
    }

    /*************************************************
     ** ByteBuffer based interface                  **
     *************************************************/

    public static BadLengthRequestEnvelope_2_1_209 readBody(int clientIndex, long sequenceNumber, int length,
                                                     XByteBuffer in)
                                              throws ErrorException {
        // + ---------------------------------+
        // | 4-Byte Header Has Been Consumed. |
        // + ---------------------------------+

        int badLength = in.getCARD32asInt();
        // Each CARD8 field holds 0 to 255, which also limits messageLength to 255.
        int badOpCode = in.getCARD8asInt();
        int badDetail = in.getCARD8asInt();
        int messageLength = in.getCARD8asInt();
        // This pad byte brings the fixed part to 8 body bytes, so the message starts at offset 12.
        in.skipPAD8(1);
        // Reads messageLength characters; the true argument matches the one putSTRING8 receives in
        // writeBody.
        String message = in.getSTRING8(messageLength,true);
        RawBadLengthRequest_2_1_209 raw = new RawBadLengthRequest_2_1_209(clientIndex, sequenceNumber, badLength, badOpCode, badDetail, messageLength, message);
        return new BadLengthRequestEnvelope_2_1_209(raw);
    }

    public static void writeBody(RawBadLengthRequest_2_1_209 req,
                                 XByteBuffer out) {
        // + ---------------------------------+
        // | 4-Byte Header Has Been Generated. |
        // + ---------------------------------+

        out.putCARD32asInt(req.badLength);
        out.putCARD8asInt(req.badOpCode);
        out.putCARD8asInt(req.badDetail);
        out.putCARD8asInt(req.messageLength);
        // Mirrors the pad byte that readBody skips. Removing it would shift the message by one
        // byte for any reader.
        out.putPAD8(1);
        out.putSTRING8(req.message,true);
    }

    /*************************************************
     ** Compression/Decompression                   **
     *************************************************/

    public static BadLengthRequestEnvelope_2_1_209 decode(long sequenceNumber,
        SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache,
        XDecodeBuffer in) {
        // Fields are decoded in exactly the order encode writes them, with no pad byte.
        int badLength = in.decodeCARD32asInt();
        int badOpCode = in.decodeCARD8asInt();
        int badDetail = in.decodeCARD8asInt();
        int messageLength = in.decodeCARD8asInt();
        
        // decodeString is given the length decoded just above, because encodeString writes the
        // text and the length travels as its own field.
        String message = in.decodeString(messageLength);

        // The client index comes from the forwarder's per-client state rather than from the
        // stream.
        RawBadLengthRequest_2_1_209 raw = new RawBadLengthRequest_2_1_209(clientCache.index, sequenceNumber, badLength, badOpCode, badDetail, messageLength, message);
        return new BadLengthRequestEnvelope_2_1_209(raw);
    }

    public static void encode(
        RawBadLengthRequest_2_1_209 req,
        ForwarderClientState clientCache,
        SequenceNumberQueueEntry requestCache,
        XEncodeBuffer out) {
        out.encodeCARD32asInt(req.badLength);
        out.encodeCARD8asInt(req.badOpCode);
        out.encodeCARD8asInt(req.badDetail);
        out.encodeCARD8asInt(req.messageLength);
        
        // Must come after messageLength, because the decoder needs that value to read the string.
        out.encodeString(req.message);
    }

    /*************************************************
     ** constructors                                **
     *************************************************/

    public BadLengthRequestEnvelope_2_1_209(RawBadLengthRequest_2_1_209 req) {
        super(req);
    }

    /*************************************************
     ** OutputBuffer-based API                      **
     *************************************************/

    @Override
    public int getSize() {
        // Depends on the message length, so it changes from one request to another.
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        int size = getSize(this.request);
        // Reserves the body only, since the caller has already written the 4-byte header.
        XByteBuffer buffer = out.need(size - 4);
        writeBody(request, buffer);
    }

    /*************************************************
     ** compress/decompress                         **
     *************************************************/

    @Override
    public void encode (
        ForwarderClientState clientCache,
        SequenceNumberQueueEntry requestCache, 
        XEncodeBuffer out) {
        encode(request, clientCache, requestCache, out);
    }

}
