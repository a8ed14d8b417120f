/*
 * Wraps a GLX QueryExtensionsString request carrying one screen number, and converts it between a
 * 4-byte body in an XByteBuffer, a compact form for the static encode/decode pair, and a replay
 * copy built by the factory's translate. The static factory reports the GLX major opcode and the
 * QueryExtensionsString minor opcode, marks the request as sequenced and synchronous, and forwards
 * readBody and decode to the static methods here. The instance writeBody and encode pass the
 * wrapped request to their static versions, so the field order is kept by those two static pairs.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXQueryExtensionsStringRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXQueryExtensionsStringRequestEnvelope extends XRequestEnvelope<RawGLXQueryExtensionsStringRequest> {
    /**
     * Stateless factory shared by all instances; the fixed one-field body makes metaData and
     * bodyLength unnecessary in readBody.
     */
    public static final IRequestFactory<RawGLXQueryExtensionsStringRequest> factory = new IRequestFactory<RawGLXQueryExtensionsStringRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_QueryExtensionsString;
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
        public GLXQueryExtensionsStringRequestEnvelope create(RawGLXQueryExtensionsStringRequest request) {
            return new GLXQueryExtensionsStringRequestEnvelope(request);
        }

        @Override
        public GLXQueryExtensionsStringRequestEnvelope readBody(int clientIndex, long seq, byte metaData, int bodyLength, XByteBuffer buffer) throws ErrorException {
            return GLXQueryExtensionsStringRequestEnvelope.readBody(clientIndex, seq, buffer);
        }

        @Override
        public GLXQueryExtensionsStringRequestEnvelope decode(final long seq, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return GLXQueryExtensionsStringRequestEnvelope.decode(seq, requestCache, clientCache, buffer);
        }

        // Copies the screen number as it is, and takes the client index and sequence number from
        // the translator so that the copy fits the replay session.
        @Override
        public RawGLXQueryExtensionsStringRequest translate(RawGLXQueryExtensionsStringRequest request, ITranslator translator) {
            // Notice that the X11 protocol does not have any resource IDs to translate in this request. Therefore we do
            // not need to perform any XID translations for this type of request.
            return new RawGLXQueryExtensionsStringRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.screen);
        }
    };

    public GLXQueryExtensionsStringRequestEnvelope(RawGLXQueryExtensionsStringRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // 8 counts the 4-byte screen body plus 4 bytes that this class does not write.
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves the 4 bytes that the static writeBody fills with the screen number.
        XByteBuffer buffer = out.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState client, SequenceNumberQueueEntry seqEntry, XEncodeBuffer out) {
        encode(request, client, seqEntry, out);
    }

    public static GLXQueryExtensionsStringRequestEnvelope create(int clientIndex, long seq, int screen) {
        RawGLXQueryExtensionsStringRequest request = new RawGLXQueryExtensionsStringRequest(clientIndex, seq, screen);
        return new GLXQueryExtensionsStringRequestEnvelope(request);
    }

    /**
     * Reads the screen as one CARD32 and builds the request with the caller's client index and
     * sequence number.
     */
    public static GLXQueryExtensionsStringRequestEnvelope readBody(int clientIndex, long seq, XByteBuffer buf) throws ErrorException {
        int screen = buf.getCARD32asInt();

        RawGLXQueryExtensionsStringRequest request = new RawGLXQueryExtensionsStringRequest(clientIndex, seq, screen);
        return new GLXQueryExtensionsStringRequestEnvelope(request);
    }

    /**
     * Writes only the screen, the layout that readBody expects.
     */
    public static void writeBody(RawGLXQueryExtensionsStringRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.screen);
    }

    /**
     * The screen is not an ID, so unlike the GLX context envelopes it is read with plain
     * decodeCARD32asInt and no width flag, matching encode.
     */
    public static GLXQueryExtensionsStringRequestEnvelope decode(long seq, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // NOTE: The order that we decode each value must match the order in the protocol.

        int screen = buffer.decodeCARD32asInt();

        // The client index comes from the forwarder client state, not from the stream.
        final RawGLXQueryExtensionsStringRequest request = new RawGLXQueryExtensionsStringRequest(clientCache.index, seq, screen);
        return new GLXQueryExtensionsStringRequestEnvelope(request);
    }

    /**
     * Writes the screen with no flag bit, so decode must use the same single call.
     */
    public static void encode(RawGLXQueryExtensionsStringRequest request, ForwarderClientState client, SequenceNumberQueueEntry seqEntry, XEncodeBuffer buffer) {
        // NOTE: The order that we encode each value must match the order in the protocol.

        buffer.encodeCARD32asInt(request.screen);
    }
}
