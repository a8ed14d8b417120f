/*
 * Wraps a GLX QueryContext request, whose only field is a context ID, and converts it between a
 * 4-byte body in an XByteBuffer, a bit-level form for the static encode/decode pair, and a replay
 * copy built by the factory's translate. The static factory reports the GLX major opcode and the
 * QueryContext minor opcode, marks the request as having a sequence number and as synchronous, and
 * passes readBody and decode on to the static methods here. The instance methods writeBody and
 * encode hand the wrapped request to their static versions.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXQueryContextRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXQueryContextRequestEnvelope extends XRequestEnvelope<RawGLXQueryContextRequest> {
    /**
     * Stateless factory shared by all instances; readBody ignores metaData and bodyLength because
     * the body is always one CARD32.
     */
    public static final IRequestFactory<RawGLXQueryContextRequest> factory = new IRequestFactory<RawGLXQueryContextRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_QueryContext;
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
        public GLXQueryContextRequestEnvelope create(RawGLXQueryContextRequest request) {
            return new GLXQueryContextRequestEnvelope(request);
        }

        @Override
        public GLXQueryContextRequestEnvelope readBody(int clientIndex, long seq, byte metaData, int bodyLength, XByteBuffer buffer) throws ErrorException {
            return GLXQueryContextRequestEnvelope.readBody(clientIndex, seq, buffer);
        }

        @Override
        public GLXQueryContextRequestEnvelope decode(final long seq, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return GLXQueryContextRequestEnvelope.decode(seq, requestCache, clientCache, buffer);
        }

        // Only the context ID is a resource, so it alone is mapped through translateXID, and the
        // client index and sequence number are taken from the translator.
        @Override
        public RawGLXQueryContextRequest translate(RawGLXQueryContextRequest request, ITranslator translator) {
            final int translatedResourceId = translator.translateXID(request.cid.xid);
            final RawGLX_CONTEXT cid = new RawGLX_CONTEXT(translatedResourceId);

            return new RawGLXQueryContextRequest(translator.getClientIndex(), translator.getSequenceNumber(), cid);
        }
    };

    public GLXQueryContextRequestEnvelope(RawGLXQueryContextRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // 8 is the 4 body bytes written by writeBody plus 4 bytes that this class does not write.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves the 4 bytes that the static writeBody fills with the context ID.
        XByteBuffer buffer = out.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState client, SequenceNumberQueueEntry seqEntry, XEncodeBuffer out) {
        encode(request, client, seqEntry, out);
    }

    public static GLXQueryContextRequestEnvelope create(int clientIndex, long seq, RawGLX_CONTEXT cid) {
        RawGLXQueryContextRequest request = new RawGLXQueryContextRequest(clientIndex, seq, cid);
        return new GLXQueryContextRequestEnvelope(request);
    }

    /**
     * Reads the single CARD32 context ID that the static writeBody writes.
     */
    public static GLXQueryContextRequestEnvelope readBody(int clientIndex, long seq, XByteBuffer buf) throws ErrorException {
        int cid = buf.getCARD32asInt();
        RawGLX_CONTEXT rawcid = new RawGLX_CONTEXT(cid);

        RawGLXQueryContextRequest request = new RawGLXQueryContextRequest(clientIndex, seq, rawcid);
        return new GLXQueryContextRequestEnvelope(request);
    }

    public static void writeBody(RawGLXQueryContextRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.cid.xid);
    }

    /**
     * Reads the 1-bit flag and then 32 or 29 bits, matching encode; requestCache is not used.
     */
    public static GLXQueryContextRequestEnvelope decode(long seq, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // NOTE: The order that we decode each value must match the order in the protocol.

        int cid;
        if (buffer.readLowOrderNBits(1) == 1) {
            cid = buffer.decodeCARD32asInt(32); // First bit set means full 32-bit value follows.
        } else {
            cid = buffer.decodeCARD32asInt(29); // First bit unset means upper 3-bits are zero'd.
        }

        final RawGLX_CONTEXT c = new RawGLX_CONTEXT(cid);

        // The client index comes from the forwarder client state and the sequence number from the
        // caller.
        final RawGLXQueryContextRequest request = new RawGLXQueryContextRequest(clientCache.index, seq, c);
        return new GLXQueryContextRequestEnvelope(request);
    }

    /**
     * The top three bits of the context ID pick the form: with 0x00A00003 they are clear, so it is
     * written as flag 0 and 29 bits, 30 bits in all, while any value at or above 0x20000000 costs
     * flag 1 and 32 bits.
     */
    public static void encode(RawGLXQueryContextRequest request, ForwarderClientState client, SequenceNumberQueueEntry seqEntry, XEncodeBuffer buffer) {
        // NOTE: The order that we encode each value must match the order in the protocol.

        if ((request.cid.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1); // First bit set means full 32-bit value.
            buffer.encodeCARD32asInt(request.cid.xid, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1); // First bit unset means upper 3-bits are 0x0.
            buffer.encodeCARD32asInt(request.cid.xid, 29);
        }
    }
}
