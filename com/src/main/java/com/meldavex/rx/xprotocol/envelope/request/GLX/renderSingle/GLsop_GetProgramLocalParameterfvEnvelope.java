package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramLocalParameterfv;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramLocalParameterfv;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for handling protocol API worker.
 *
 */
public final class GLsop_GetProgramLocalParameterfvEnvelope extends XRequestEnvelope<RawGLsop_GetProgramLocalParameterfv> {
    /**
     * Factory for handling protocol API worker.
     */
    public static final IRequestFactory<RawGLsop_GetProgramLocalParameterfv> factory = new IRequestFactory<RawGLsop_GetProgramLocalParameterfv>() {
        // The factory ties this envelope to the GLX major opcode and the
        // GetProgramLocalParameterfv minor opcode, and marks the request as carrying a sequence
        // number and being synchronous.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetProgramLocalParameterfv;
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
        public GLsop_GetProgramLocalParameterfvEnvelope create(final RawGLsop_GetProgramLocalParameterfv request) {
            return new GLsop_GetProgramLocalParameterfvEnvelope(request);
        }

        // The detail and length arguments are not passed on because the body is always four CARD32
        // fields, 16 bytes.
        @Override
        public GLsop_GetProgramLocalParameterfvEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) throws ErrorException {
            return GLsop_GetProgramLocalParameterfvEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_GetProgramLocalParameterfvEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
                final XDecodeBuffer buffer) {
            return GLsop_GetProgramLocalParameterfvEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GetProgramLocalParameterfv translate(final RawGLsop_GetProgramLocalParameterfv request, final ITranslator translator) {
            // Only the client index and sequence number are taken from the translator; the tag and
            // the same data object are carried over.
            return new RawGLsop_GetProgramLocalParameterfv(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
        }
    };

    /**
     * A method to create envelope
     * 
     * @param clientIndex
     *            - index of the client
     * 
     * @param sequenceNumber
     *            of worker
     * 
     * @param tag
     *            of worker
     * 
     * @param data
     *            of worker
     * 
     * @return GLsop_GetProgramLocalParameterfvEnvelope with parameter as request
     * 
     */
    public static GLsop_GetProgramLocalParameterfvEnvelope create(final int clientIndex, final long sequenceNumber, final int tag, final RawGL_GetProgramLocalParameterfv data) {
        final RawGLsop_GetProgramLocalParameterfv request = new RawGLsop_GetProgramLocalParameterfv(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetProgramLocalParameterfvEnvelope(request);
    }

    /**
     * Method to read client request information.
     * 
     * @param clientIndex
     *            - Index of the client
     * 
     * @param sequenceNumber
     *            - sequence number of the processed request.
     * 
     * @param buffer
     *            - XByteBuffer instance
     * 
     * @return Instance of GLsop_GetProgramLocalParameterfvEnvelope
     * 
     * @exception ErrorException
     *                if invalid client request information is made.
     */
    public static GLsop_GetProgramLocalParameterfvEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) throws ErrorException {
        // The read order tag, target, index, pname must match writeBody, encode and decode, which
        // all use this same order.
        final int tag = buffer.getCARD32asInt();
        final int target = buffer.getCARD32asInt();
        final int index = buffer.getCARD32asInt();
        final int pname = buffer.getCARD32asInt();

        // Each field is read as a CARD32 into an int with no range check, so any 32-bit value is
        // accepted.
        final RawGL_GetProgramLocalParameterfv data = new RawGL_GetProgramLocalParameterfv(target, index, pname);
        final RawGLsop_GetProgramLocalParameterfv request = new RawGLsop_GetProgramLocalParameterfv(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetProgramLocalParameterfvEnvelope(request);
    }

    /**
     * Method to write the client request information.
     * 
     * @param request
     *            - request of the client
     * 
     * @param buffer
     *            - XByteBuffer to write the client request information.
     */
    public static void writeBody(final RawGLsop_GetProgramLocalParameterfv request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.target);
        buffer.putCARD32asInt(request.data.index);
        buffer.putCARD32asInt(request.data.pname);
    }

    /**
     * Method to decode client request
     * 
     * @param sequenceNumber
     *            - sequence number of the processed request.
     * 
     * @param requestCache
     *            - sequence number queue entry of the request
     * 
     * @param clientCache
     *            - instance to forwarder client
     * 
     * @param buffer
     *            - instance of XDecodeBuffer used for read client request
     * 
     * @return GLsop_GetProgramLocalParameterfvEnvelope instance
     */
    public static GLsop_GetProgramLocalParameterfvEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
            final XDecodeBuffer buffer) {
        // Reads the fields in the order encode wrote them; changing one side without the other
        // misreads every later field.
        final int tag = buffer.decodeCARD32asInt();
        final int target = buffer.decodeCARD32asInt();
        final int index = buffer.decodeCARD32asInt();
        final int pname = buffer.decodeCARD32asInt();

        final RawGL_GetProgramLocalParameterfv data = new RawGL_GetProgramLocalParameterfv(target, index, pname);
        // The client index comes from clientCache, not from a parameter as in readBody.
        final RawGLsop_GetProgramLocalParameterfv request = new RawGLsop_GetProgramLocalParameterfv(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetProgramLocalParameterfvEnvelope(request);
    }

    /**
     * Method to encode client request.
     * 
     * @param request
     *            - request of the client
     * 
     * @param clientCache
     *            - instance of client cache
     * 
     * @param requestCache
     *            - sequence number queue entry of the request
     * 
     * @param buffer
     *            - XEncodeBuffer instance to encode client request.
     */
    public static void encode(final RawGLsop_GetProgramLocalParameterfv request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer) {
        // The order here must stay the same as in decode.
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.target);
        buffer.encodeCARD32asInt(request.data.index);
        buffer.encodeCARD32asInt(request.data.pname);
    }

    /**
     * Constructor for GLsop_GetProgramLocalParameterfvEnvelope.
     * 
     * @param request
     *            of worker
     */
    public GLsop_GetProgramLocalParameterfvEnvelope(final RawGLsop_GetProgramLocalParameterfv request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Method to obtain size of worker
     * 
     * @return Returns 20
     */
    @Override
    public int getSize() {
        // The 20 bytes are the 4-byte request header plus four 4-byte fields: 4 + 4 * 4 = 20.
        return 20;
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // The 4 header bytes are left out, so the buffer asked for holds exactly the 16 bytes
        // writeBody puts.
        final XByteBuffer buffer = output.need((getSize() - 4));
        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
