/*
 * Wraps a GLX QueryServerString request holding a screen number and a name value, and converts it
 * between an 8-byte body in an XByteBuffer, a compact form for the static encode/decode pair, and
 * a replay copy built by the factory's translate. The static factory reports the GLX major opcode
 * and the QueryServerString minor opcode, marks the request as sequenced and synchronous, and
 * forwards readBody and decode to the static methods here. The instance writeBody and encode pass
 * the wrapped request to their static versions, and every form keeps the order screen, then name.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXQueryServerStringRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXQueryServerStringRequestEnvelope extends XRequestEnvelope<RawGLXQueryServerStringRequest> {
    /**
     * Stateless factory shared by all instances; readBody does not use metaData or bodyLength
     * because the body is always two CARD32 values.
     */
    public static final IRequestFactory<RawGLXQueryServerStringRequest> factory = new IRequestFactory<RawGLXQueryServerStringRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_QueryServerString;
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
        public GLXQueryServerStringRequestEnvelope create(RawGLXQueryServerStringRequest request) {
            return new GLXQueryServerStringRequestEnvelope(request);
        }

        @Override
        public GLXQueryServerStringRequestEnvelope readBody(int clientIndex, long seq, byte metaData, int bodyLength, XByteBuffer buffer) throws ErrorException {
            return GLXQueryServerStringRequestEnvelope.readBody(clientIndex, seq, buffer);
        }

        @Override
        public GLXQueryServerStringRequestEnvelope decode(final long seq, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return GLXQueryServerStringRequestEnvelope.decode(seq, requestCache, clientCache, buffer);
        }

        // Neither field is a resource ID, so both are copied unchanged; only the client index and
        // sequence number are replaced with the translator's values.
        @Override
        public RawGLXQueryServerStringRequest translate(RawGLXQueryServerStringRequest request, ITranslator translator) {
            // Notice that the X11 protocol does not have any resource IDs to translate in this request. Therefore we do
            // not need to perform any XID translations for this type of request.
            return new RawGLXQueryServerStringRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.screen, request.name);
        }
    };

    public GLXQueryServerStringRequestEnvelope(RawGLXQueryServerStringRequest request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // 12 is the 8 body bytes, screen and name, plus 4 bytes that this class does not write.
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves 8 bytes for the two CARD32 values that the static writeBody writes.
        XByteBuffer buffer = out.need(8);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState client, SequenceNumberQueueEntry seqEntry, XEncodeBuffer out) {
        encode(request, client, seqEntry, out);
    }

    public static GLXQueryServerStringRequestEnvelope create(int clientIndex, long seq, int screen, int name) {
        RawGLXQueryServerStringRequest request = new RawGLXQueryServerStringRequest(clientIndex, seq, screen, name);
        return new GLXQueryServerStringRequestEnvelope(request);
    }

    /**
     * Reads screen and then name, the same order as writeBody; swapping them would exchange the
     * two fields without any error.
     */
    public static GLXQueryServerStringRequestEnvelope readBody(int clientIndex, long seq, XByteBuffer buf) throws ErrorException {
        int screen = buf.getCARD32asInt();
        int name = buf.getCARD32asInt();

        RawGLXQueryServerStringRequest request = new RawGLXQueryServerStringRequest(clientIndex, seq, screen, name);
        return new GLXQueryServerStringRequestEnvelope(request);
    }

    /**
     * The screen must come before the name to match readBody.
     */
    public static void writeBody(RawGLXQueryServerStringRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.screen);
        buffer.putCARD32asInt(request.name);
    }

    /**
     * Both values are read with plain decodeCARD32asInt and no flag bits, the reverse of encode;
     * requestCache is not used.
     */
    public static GLXQueryServerStringRequestEnvelope decode(long seq, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // NOTE: The order that we decode each value must match the order in the protocol.

        int screen = buffer.decodeCARD32asInt();
        // The name is read second because encode writes it after the screen.
        int name = buffer.decodeCARD32asInt();

        // The client index comes from the forwarder client state and the sequence number from the
        // caller, not from the stream.
        final RawGLXQueryServerStringRequest request = new RawGLXQueryServerStringRequest(clientCache.index, seq, screen, name);
        return new GLXQueryServerStringRequestEnvelope(request);
    }

    /**
     * Encodes both fields as plain CARD32 values in protocol order, with no width flag because
     * neither is a resource ID.
     */
    public static void encode(RawGLXQueryServerStringRequest request, ForwarderClientState client, SequenceNumberQueueEntry seqEntry, XEncodeBuffer buffer) {
        // NOTE: The order that we encode each value must match the order in the protocol.

        buffer.encodeCARD32asInt(request.screen);
        // The name must follow the screen, because decode reads them in that order.
        buffer.encodeCARD32asInt(request.name);
    }
}
