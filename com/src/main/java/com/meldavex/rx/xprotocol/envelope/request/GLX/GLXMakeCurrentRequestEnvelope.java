/*
 * Wraps a GLX MakeCurrent request, which holds a drawable ID, a context ID and an old tag, and
 * converts it between three forms: a fixed 12-byte body read from or written to an XByteBuffer, a
 * compact bit-level form handled by the static encode/decode pair, and a replay copy built by the
 * factory's translate. The static factory reports the GLX major opcode and the MakeCurrent minor
 * opcode, says the request has a sequence number and is synchronous, and hands readBody and decode
 * to the static methods of this class. The instance writeBody and encode pass the wrapped request
 * to their static versions, so each layout is defined in one place.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXMakeCurrentRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXMakeCurrentRequestEnvelope extends XRequestEnvelope<RawGLXMakeCurrentRequest> {
    /**
     * Shared, stateless factory that the request dispatch code looks up by opcode; readBody drops
     * metaData and bodyLength because this body has a fixed size.
     */
    public static final IRequestFactory<RawGLXMakeCurrentRequest> factory = new IRequestFactory<RawGLXMakeCurrentRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_MakeCurrent;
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
        public GLXMakeCurrentRequestEnvelope create(RawGLXMakeCurrentRequest request) {
            return new GLXMakeCurrentRequestEnvelope(request);
        }

        @Override
        public GLXMakeCurrentRequestEnvelope readBody(int clientIndex, long seq, byte metaData, int bodyLength, XByteBuffer buffer) throws ErrorException {
            return GLXMakeCurrentRequestEnvelope.readBody(clientIndex, seq, buffer);
        }

        @Override
        public GLXMakeCurrentRequestEnvelope decode(final long seq, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return GLXMakeCurrentRequestEnvelope.decode(seq, requestCache, clientCache, buffer);
        }

        // Builds a new request rather than changing the given one: the drawable and context IDs go
        // through translator.translateXID, oldTag is copied unchanged, and the client index and
        // sequence number come from the translator.
        @Override
        public RawGLXMakeCurrentRequest translate(RawGLXMakeCurrentRequest request, ITranslator translator) {
            final int translatedResourceId1 = translator.translateXID(request.did.id);
            final RawGLX_DRAWABLE did = new RawGLX_DRAWABLE(translatedResourceId1);

            final int translatedResourceId2 = translator.translateXID(request.cid.xid);
            final RawGLX_CONTEXT cid = new RawGLX_CONTEXT(translatedResourceId2);

            return new RawGLXMakeCurrentRequest(translator.getClientIndex(), translator.getSequenceNumber(), did, cid, request.oldTag);
        }
    };

    public GLXMakeCurrentRequestEnvelope(RawGLXMakeCurrentRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // 16 is the 12 body bytes that writeBody reserves plus 4 bytes that this class does not
        // write.
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the 12 bytes that the static writeBody fills with three CARD32 values.
        XByteBuffer buffer = out.need(12);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState client, SequenceNumberQueueEntry seqEntry, XEncodeBuffer out) {
        encode(request, client, seqEntry, out);
    }

    public static GLXMakeCurrentRequestEnvelope create(int clientIndex, long seq, RawGLX_DRAWABLE did, RawGLX_CONTEXT cid, int oldTag) {
        RawGLXMakeCurrentRequest request = new RawGLXMakeCurrentRequest(clientIndex, seq, did, cid, oldTag);
        return new GLXMakeCurrentRequestEnvelope(request);
    }

    /**
     * Reads three CARD32 values in the order drawable, context, old tag, which is the same order
     * the static writeBody uses.
     */
    public static GLXMakeCurrentRequestEnvelope readBody(int clientIndex, long seq, XByteBuffer buf) throws ErrorException {
        int did = buf.getCARD32asInt();
        RawGLX_DRAWABLE rawdid = new RawGLX_DRAWABLE(did);

        int cid = buf.getCARD32asInt();
        RawGLX_CONTEXT rawcid = new RawGLX_CONTEXT(cid);

        int oldTag = buf.getCARD32asInt();

        RawGLXMakeCurrentRequest request = new RawGLXMakeCurrentRequest(clientIndex, seq, rawdid, rawcid, oldTag);
        return new GLXMakeCurrentRequestEnvelope(request);
    }

    public static void writeBody(RawGLXMakeCurrentRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.did.id);
        buffer.putCARD32asInt(request.cid.xid);
        buffer.putCARD32asInt(request.oldTag);
    }

    /**
     * Reverses encode bit for bit: for each ID it reads a 1-bit flag and then a 32-bit or 29-bit
     * value, and it reads oldTag with the default width and no flag; requestCache is not
     * consulted.
     */
    public static GLXMakeCurrentRequestEnvelope decode(long seq, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // NOTE: The order that we decode each value must match the order in the protocol.

        int did;
        if (buffer.readLowOrderNBits(1) == 1) {
            did = buffer.decodeCARD32asInt(32); // First bit set means full 32-bit value follows.
        } else {
            did = buffer.decodeCARD32asInt(29); // First bit unset means upper 3-bits are zero'd.
        }

        final RawGLX_DRAWABLE d = new RawGLX_DRAWABLE(did);

        int cid;
        if (buffer.readLowOrderNBits(1) == 1) {
            cid = buffer.decodeCARD32asInt(32); // First bit set means full 32-bit value follows.
        } else {
            cid = buffer.decodeCARD32asInt(29); // First bit unset means upper 3-bits are zero'd.
        }

        final RawGLX_CONTEXT c = new RawGLX_CONTEXT(cid);

        final int oldTag  = buffer.decodeCARD32asInt();

        // The client index is taken from the forwarder's client state, and the sequence number is
        // the one the caller passes in; neither is read from the stream.
        final RawGLXMakeCurrentRequest request = new RawGLXMakeCurrentRequest(clientCache.index, seq, d, c, oldTag);
        return new GLXMakeCurrentRequestEnvelope(request);
    }

    /**
     * Each ID is sent as a 1-bit flag followed by its value, using the mask 0xe0000000 on its top
     * three bits; for example, 0x00400001 has those bits clear, so it costs 1+29=30 bits, while
     * 0xE0000001 needs flag 1 and 32 bits, 33 in all. decode must read these in the same order.
     */
    public static void encode(RawGLXMakeCurrentRequest request, ForwarderClientState client, SequenceNumberQueueEntry seqEntry, XEncodeBuffer buffer) {
        // NOTE: The order that we encode each value must match the order in the protocol.

        if ((request.did.id & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1); // First bit set means full 32-bit value.
            buffer.encodeCARD32asInt(request.did.id, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1); // First bit unset means upper 3-bits are 0x0.
            buffer.encodeCARD32asInt(request.did.id, 29);
        }

        // The context ID gets the same flag-and-width treatment as the drawable, and it must come
        // after it to match decode.
        if ((request.cid.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1); // First bit set means full 32-bit value.
            buffer.encodeCARD32asInt(request.cid.xid, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1); // First bit unset means upper 3-bits are 0x0.
            buffer.encodeCARD32asInt(request.cid.xid, 29);
        }

        // oldTag has no flag, so decode reads it with the plain decodeCARD32asInt call.
        buffer.encodeCARD32asInt(request.oldTag);
    }
}
