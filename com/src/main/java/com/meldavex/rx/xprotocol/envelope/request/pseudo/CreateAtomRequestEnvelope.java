/*
 * Wraps a pseudo-request that pairs an atom key with its name, and converts it between a plain
 * buffer, a compressed stream and a replay-translated form. On a plain buffer the body is a CARD32
 * key, a CARD16 name length, two pad bytes and the name. getSize adds the 4 bytes outside that
 * body, so writeBody asks the pipe for getSize minus 4. In the compressed stream, encode and
 * decode handle the key through a per-client int cache and the name through the request cache's
 * common cache and atom text compressor, with no padding. Translation remaps the key through the
 * translator and keeps the name.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateAtomRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope class for protocol version of the CreateAtomRequest raw protocol datastructure.
 */
public final class CreateAtomRequestEnvelope extends XRequestEnvelope<RawCreateAtomRequest>  {

    public CreateAtomRequestEnvelope(RawCreateAtomRequest request) {
        super(request);
    }

    /**
     * Three 4-byte words (the 4 bytes outside the body, the key, and the length with its two pad
     * bytes) plus the name and its padding; for a 7-character name that is 12 + 7 + pad(7). The
     * count uses name.length(), not the nameLength field.
     */
    public static int getSize(RawCreateAtomRequest request) {
        int offset = 4 * 3;
        offset += request.name.length();
        offset += XByteBuffer.pad(request.name.length());
        return offset;
    }

    /**
     * Stores nameLength as given alongside name; getSize and writeBody rely on the string's own
     * length for the byte count.
     */
    public static CreateAtomRequestEnvelope create(RawATOM key, int nameLength, String name) {
        RawCreateAtomRequest request = new RawCreateAtomRequest(key, nameLength, name);
        return new CreateAtomRequestEnvelope(request);
    }

    /**
     * Reads the fields in the order writeBody puts them, taking the name's length from the CARD16
     * in the body itself.
     */
    public static CreateAtomRequestEnvelope readBody(int length, XByteBuffer buffer) throws ErrorException {
        RawATOM key = new RawATOM(buffer.getCARD32asInt());
        int nameLength = buffer.getCARD16();
        buffer.skipPAD8(2);
        String name = buffer.getSTRING8(nameLength, true);
        RawCreateAtomRequest request = new RawCreateAtomRequest(key, nameLength, name);
        return new CreateAtomRequestEnvelope(request);
    }

    public static void writeBody(RawCreateAtomRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.key.value);
        buffer.putCARD16(request.nameLength);
        buffer.putPAD8(2);
        buffer.putSTRING8(request.name, true);
    }

    /**
     * Reads the fields in the order encode writes them, with the same cache key, cache arguments,
     * 32 and 7, and decodes the name against the same commonCache and internAtomTextCompressor, so
     * it stays correct only while it mirrors encode call for call.
     */
    public static CreateAtomRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {
        RawATOM key = new RawATOM(buffer.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawCreateAtomRequest.key.value", 0, 7), 32, 7));
        int nameLength = buffer.decodeCARD16();
        String name = buffer.decodeString(nameLength, clientCache.requestCache.commonCache, clientCache.requestCache.internAtomTextCompressor);
        RawCreateAtomRequest request = new RawCreateAtomRequest(key, nameLength, name);
        return new CreateAtomRequestEnvelope(request);
    }

    /**
     * Unlike writeBody, no pad bytes are emitted here; the getIntCache key string must stay
     * identical to the one in decode, since both look up the same cache by that name.
     */
    public static void encode(RawCreateAtomRequest request, ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.key.value, clientCache.requestCache.getIntCache("RawCreateAtomRequest.key.value", 0, 7), 32, 7);
        buffer.encodeCARD16(request.nameLength);
        buffer.encodeString(request.name, clientCache.requestCache.commonCache, clientCache.requestCache.internAtomTextCompressor);
    }

    public static final IRequestFactory<RawCreateAtomRequest> factory = new IRequestFactory<RawCreateAtomRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum<?> getMinorOpCode() {
            return PseudoRequestsOpCode.PSEUDOCreateAtom;
        }

        @Override
        public boolean hasSequenceNumber() {
            return false;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public CreateAtomRequestEnvelope create(RawCreateAtomRequest request) {
            return new CreateAtomRequestEnvelope(request);
        }

        @Override
        public CreateAtomRequestEnvelope readBody(int clientIndex, long requestIndex, byte minorOp, int length, XByteBuffer buffer) throws ErrorException {
            return CreateAtomRequestEnvelope.readBody(length, buffer);
        }

        @Override
        public CreateAtomRequestEnvelope decode(long requestIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return CreateAtomRequestEnvelope.decode(clientCache, buffer);
        }

        // Only the key is remapped through translateAtom; name and nameLength are copied, and a
        // new request is returned, so t is left as it was.
        @Override
        public RawCreateAtomRequest translate(RawCreateAtomRequest t, ITranslator translator) {
            int clientConnectorKey = translator.translateAtom(t.key.value);
            RawATOM key = new RawATOM(clientConnectorKey);
            String name = t.name;
            int nameLength = t.nameLength;
            return new RawCreateAtomRequest(key, nameLength, name);
        }
    };

    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * Delegates to the static getSize so the reported size and the pipe request in writeBody come
     * from one formula.
     */
    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> pipe) {
        // For the 7-character example, need asks for 8 + 7 + pad(7) bytes: the fixed key, length
        // and pad fields plus the name.
        XByteBuffer buffer = pipe.need(getSize(request) - 4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
