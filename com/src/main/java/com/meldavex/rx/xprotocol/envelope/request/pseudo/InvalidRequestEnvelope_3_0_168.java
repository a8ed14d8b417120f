/*
 * Holds a pseudo request made of a request length, opcode, detail byte, error code, error value
 * and a text message, and moves it between its raw object form, a plain byte layout and a
 * compressed encoding. The static readBody and writeBody handle the byte layout, and getSize must
 * count exactly what writeBody puts out. The static decode and encode handle the compressed stream
 * and share per-client caches held in ForwarderClientState, so their field order and cache names
 * must match. The factory exposes these statics under the PSEUDO_REQUEST major opcode, and the
 * instance methods call the same statics with the wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawInvalidRequest_3_0_168;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xerror.codes.ErrorCode;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

@Historical
public final class InvalidRequestEnvelope_3_0_168 extends XRequestEnvelope<RawInvalidRequest_3_0_168> {

    /**
     * The size is 20 fixed bytes plus the message characters plus XByteBuffer.pad of that count.
     * The 20 fixed bytes are 4 bytes that writeBody does not write, plus 4+1+1+1+1+4+2+2 body
     * bytes. The count comes from message itself rather than messageLength, so the two must agree
     * for out.need to reserve what writeBody writes.
     */
    public static int getSize(final RawInvalidRequest_3_0_168 request) {
        int size = 20;
        size += request.message.length();
        size += XByteBuffer.pad(request.message.length());
        return size;
    }

    /**
     * The dispatching code uses this object to look up the request by its pseudo-request opcodes.
     * It reports that requests carry a sequence number and are not synchronous, and it routes
     * reading, decoding and translation to the statics below.
     */
    public static final IRequestFactory<RawInvalidRequest_3_0_168> factory = new IRequestFactory<RawInvalidRequest_3_0_168>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOInvalidRequest;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public InvalidRequestEnvelope_3_0_168 create(final RawInvalidRequest_3_0_168 request) {
            return new InvalidRequestEnvelope_3_0_168(request);
        }

        @Override
        public InvalidRequestEnvelope_3_0_168 readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) throws ErrorException {
            // The detail byte is not passed on, and the body is read only from buffer.
            return InvalidRequestEnvelope_3_0_168.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public InvalidRequestEnvelope_3_0_168 decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return InvalidRequestEnvelope_3_0_168.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Builds a copy with every payload field unchanged, but with the client index and sequence
        // number taken from the translator rather than from the given request.
        @Override
        public RawInvalidRequest_3_0_168 translate(final RawInvalidRequest_3_0_168 request, final ITranslator translator) {
            return new RawInvalidRequest_3_0_168(translator.getClientIndex(), translator.getSequenceNumber(),
                    request.requestLength, request.requestOpCodeNum, request.requestDetail, request.errorCodeNum, request.errorValue,
                    request.messageLength, request.message);
        }
    };

    /**
     * Use this when the caller holds the field values rather than a raw request. It builds the raw
     * request and wraps it in one step.
     */
    public static InvalidRequestEnvelope_3_0_168 create(final int clientIndex, final long sequenceNumber,
                                                         final int requestLength, final int requestOpCodeNum, final byte requestDetail, final int errorCodeNum,
                                                         final int errorValue, final int messageLength, final String message) {
        final RawInvalidRequest_3_0_168 request = new RawInvalidRequest_3_0_168(clientIndex, sequenceNumber,
                requestLength, requestOpCodeNum, requestDetail, errorCodeNum, errorValue, messageLength, message);
        return new InvalidRequestEnvelope_3_0_168(request);
    }

    /**
     * Reads the body after the request header in a fixed order: a 4-byte length, the opcode, the
     * detail, the error code, one pad byte, a 4-byte error value, a 2-byte message length, two pad
     * bytes, and then messageLength string bytes. The client index and sequence number come from
     * the caller.
     */
    public static InvalidRequestEnvelope_3_0_168 readBody(final int clientIndex, final long sequenceNumber, final int length, final XByteBuffer buffer) throws ErrorException {
        final int requestLength = buffer.getCARD32asInt();
        final int requestOpCodeNum = buffer.getCARD8asInt();
        final byte requestDetail = buffer.getINT8();
        final int errorCodeNum = buffer.getCARD8asInt();
        buffer.skipPAD8(1);
        final int errorValue = buffer.getINT32();
        final int messageLength = buffer.getCARD16();
        buffer.skipPAD8(2);
        // The string length is the messageLength just read, so that field must come before the
        // message.
        final String message = buffer.getSTRING8(messageLength, true);

        final RawInvalidRequest_3_0_168 request = new RawInvalidRequest_3_0_168(clientIndex, sequenceNumber,
                requestLength, requestOpCodeNum, requestDetail, errorCodeNum, errorValue, messageLength, message);
        return new InvalidRequestEnvelope_3_0_168(request);
    }

    /**
     * Writes the same layout in the same order that readBody reads it, so a change here must be
     * made there and in getSize too.
     */
    public static void writeBody(final RawInvalidRequest_3_0_168 request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.requestLength);
        buffer.putCARD8asInt(request.requestOpCodeNum);
        buffer.putINT8(request.requestDetail);
        buffer.putCARD8asInt(request.errorCodeNum);
        buffer.putPAD8(1);
        buffer.putINT32(request.errorValue);
        buffer.putCARD16(request.messageLength);
        buffer.putPAD8(2);
        buffer.putSTRING8(request.message, true);
    }

    /**
     * Reads fields from the compressed stream in exactly the order encode writes them, and with no
     * pad bytes. A field read out of order would shift every field after it.
     */
    public static InvalidRequestEnvelope_3_0_168 decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        // The cache name must match the one in encode, so that both ends consult the same entry in
        // clientCache.requestCache.
        final int requestLength = buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawInvalidRequest_3_0_168.requestLength", 0, 5), 32, 5);
        final int requestOpCodeNum = buffer.decodeCARD8asInt();
        final byte requestDetail = buffer.decodeINT8();
        // The error code is decoded as a value of the ErrorCode enum, matching encodeENUMasInt in
        // encode.
        final int errorCodeNum = buffer.decodeENUMasInt(ErrorCode.class);
        final int errorValue = buffer.decodeINT32();
        final int messageLength = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawInvalidRequest_3_0_168.messageLength", 0, 8), 16, 8);
        final String message = buffer.decodeString(messageLength);

        // The client index comes from the forwarder state, not from the stream.
        final RawInvalidRequest_3_0_168 request = new RawInvalidRequest_3_0_168(clientCache.index, sequenceNumber,
                requestLength, requestOpCodeNum, requestDetail, errorCodeNum, errorValue, messageLength, message);
        return new InvalidRequestEnvelope_3_0_168(request);
    }

    /**
     * Mirrors decode field for field, using the same cache names. Any change here has to be made
     * there too.
     */
    public static void encode(final RawInvalidRequest_3_0_168 request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.requestLength, clientCache.requestCache.getIntCache("RawInvalidRequest_3_0_168.requestLength", 0, 5), 32, 5);
        buffer.encodeCARD8asInt(request.requestOpCodeNum);
        buffer.encodeINT8(request.requestDetail);
        buffer.encodeENUMasInt(request.errorCodeNum, ErrorCode.class);
        buffer.encodeINT32(request.errorValue);
        buffer.encodeCARD16(request.messageLength, clientCache.requestCache.getShortCache("RawInvalidRequest_3_0_168.messageLength", 0, 8), 16, 8);
        buffer.encodeString(request.message);
    }

    public InvalidRequestEnvelope_3_0_168(final RawInvalidRequest_3_0_168 request) {
        super(request);
    }

    @Override
    public int getSize() {
        return InvalidRequestEnvelope_3_0_168.getSize(this.request);
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> out) {
        // getSize includes 4 bytes that this method does not write, so only the remainder is
        // requested. For example, a 3-character message gives a total of 20+3+XByteBuffer.pad(3),
        // and 16+3+XByteBuffer.pad(3) of that is written here.
        final int size = InvalidRequestEnvelope_3_0_168.getSize(this.request) - 4;
        final XByteBuffer buffer = out.need(size);
        InvalidRequestEnvelope_3_0_168.writeBody(this.request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        InvalidRequestEnvelope_3_0_168.encode(this.request, clientCache, requestCache, buffer);
    }
}
