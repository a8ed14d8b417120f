package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import java.nio.BufferUnderflowException;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramNamedParameterdvNV;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramNamedParameterdvNV;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for handling protcol API worker.
 */
public final class GLsop_GetProgramNamedParameterdvNVEnvelope extends XRequestEnvelope<RawGLsop_GetProgramNamedParameterdvNV> {
    /**
     * Factory for handling protcol API worker.
     */
    public static final IRequestFactory<RawGLsop_GetProgramNamedParameterdvNV> factory = new IRequestFactory<RawGLsop_GetProgramNamedParameterdvNV>() {
        // The factory ties this envelope to the GLX major opcode and the
        // GetProgramNamedParameterdvNV minor opcode.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetProgramNamedParameterdvNV;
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
        public GLsop_GetProgramNamedParameterdvNVEnvelope create(final RawGLsop_GetProgramNamedParameterdvNV request) {
            return new GLsop_GetProgramNamedParameterdvNVEnvelope(request);
        }

        @Override
        public GLsop_GetProgramNamedParameterdvNVEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer)
                throws ErrorException {
            // The length is passed on because readBody checks the name length against it.
            return GLsop_GetProgramNamedParameterdvNVEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLsop_GetProgramNamedParameterdvNVEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
                final XDecodeBuffer buffer) {
            return GLsop_GetProgramNamedParameterdvNVEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GetProgramNamedParameterdvNV translate(final RawGLsop_GetProgramNamedParameterdvNV request, final ITranslator translator) {
            // Only the client index and sequence number are taken from the translator; the tag and
            // the same data object are kept.
            return new RawGLsop_GetProgramNamedParameterdvNV(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
        }
    };

    /**
     * Method to get size of the worker.
     *
     * @param request
     *            - client request
     *
     * @return int value which represents size of the worker
     */
    public static int getSize(final RawGLsop_GetProgramNamedParameterdvNV request) {
        // The 16 bytes are the 4-byte header plus the tag, id and len fields of 4 bytes each.
        int size = 16;
        size += request.data.name.length;
        // With the four-byte padding X requests use, a 5-byte name gives 16 + 5 + 3 = 24 bytes. An
        // empty name gives 16 bytes.
        size += XByteBuffer.pad(request.data.name.length);
        return size;
    }

    /**
     * Method to create envelope for the worker
     * 
     * @param clientIndex
     *            - index of client
     * 
     * @param sequenceNumber
     *            - sequence number of worker
     * 
     * @param tag
     *            tag of worker
     * 
     * @param data
     *            data of worker
     * 
     * @return GLsop_GetProgramNamedParameterdvNVEnvelope instance
     */
    public static GLsop_GetProgramNamedParameterdvNVEnvelope create(final int clientIndex, final long sequenceNumber, final int tag, final RawGL_GetProgramNamedParameterdvNV data) {
        final RawGLsop_GetProgramNamedParameterdvNV request = new RawGLsop_GetProgramNamedParameterdvNV(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetProgramNamedParameterdvNVEnvelope(request);
    }

    /**
     * Method to read client request information.
     * 
     * @param clientIndex
     *            - index of client
     *
     * @param sequenceNumber
     *            - seqeunce number of request
     *
     * @param length
     *            - length of request
     *
     * @param buffer
     *            - instance of XByteBuffer to read client request information.
     *
     * @return GLsop_GetProgramNamedParameterdvNVEnvelope instance
     * 
     * @exception ErrorException
     *                if invalid client request information is made.
     */
    public static GLsop_GetProgramNamedParameterdvNVEnvelope readBody(final int clientIndex, final long sequenceNumber, final int length, final XByteBuffer buffer) throws ErrorException {
        final int tag = buffer.getCARD32asInt();
        final int id = buffer.getCARD32asInt();
        // len is read as a signed INT32, so a negative count can be seen and rejected.
        final int len = buffer.getINT32();
        // length is treated as a count of four-byte units. The cast to long keeps length * 4 from
        // overflowing int. For example, length 6 allows a name of 0 to 24 bytes.
        if (len < 0 || len > (long) length * 4) {
            // A bad count raises BufferUnderflowException, not ErrorException.
            throw new BufferUnderflowException();
        }

        // The array is only allocated after the check, so a negative or huge len never reaches new
        // byte[len].
        final byte[] name = new byte[len];
        buffer.getLISTofINT8(name, true);

        final RawGL_GetProgramNamedParameterdvNV data = new RawGL_GetProgramNamedParameterdvNV(id, len, name);
        final RawGLsop_GetProgramNamedParameterdvNV request = new RawGLsop_GetProgramNamedParameterdvNV(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetProgramNamedParameterdvNVEnvelope(request);
    }

    /**
     * Method to write client request information.
     *
     * @param request
     *            - instance of RawGLsop_GetProgramNamedParameterdvNV which contains client request
     *            information.
     *
     * @param buffer
     *            - instance of XByteBuffer to write client request information.
     */
    public static void writeBody(final RawGLsop_GetProgramNamedParameterdvNV request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.id);
        // This writes data.len while getSize sizes the body from name.length, so the two must be
        // equal. readBody and decode always build them equal.
        buffer.putINT32(request.data.len);
        buffer.putLISTofINT8(request.data.name, true);
    }

    /**
     * Method to decode client request information during worker support.
     *
     * @param sequenceNumber
     *            - sequence number of the worker.
     *
     * @param requestCache
     *            - instance of requet cache replication
     *
     * @param clientCache
     *            - instance of client replication
     *
     * @param buffer
     *            - instance of XDecodeBuffer to read client request information
     *
     * @return GLsop_GetProgramNamedParameterdvNVEnvelope instance
     */
    public static GLsop_GetProgramNamedParameterdvNVEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
            final XDecodeBuffer buffer) {
        final int tag = buffer.decodeCARD32asInt();
        final int id = buffer.decodeCARD32asInt();
        // len has to be decoded before the name because it gives the number of name bytes to read.
        final int len = buffer.decodeINT32();
        final byte[] name = buffer.decodeLISTofINT8(len);

        final RawGL_GetProgramNamedParameterdvNV data = new RawGL_GetProgramNamedParameterdvNV(id, len, name);
        final RawGLsop_GetProgramNamedParameterdvNV request = new RawGLsop_GetProgramNamedParameterdvNV(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetProgramNamedParameterdvNVEnvelope(request);
    }

    /**
     * Method to encode client request information during worker support.
     *
     * @param request
     *            - instance of RawGLsop_GetProgramNamedParameterdvNV which contains client request
     *            information.
     *
     * @param clientCache
     *            - instance of client replication
     *
     * @param requestCache
     *            - instance of request cache replication
     *
     * @param buffer
     *            - instance of XEncodeBuffer to write client request information
     */
    public static void encode(final RawGLsop_GetProgramNamedParameterdvNV request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.id);
        // len is encoded ahead of the name so decode can learn how many name bytes follow.
        buffer.encodeINT32(request.data.len);
        buffer.encodeLISTofINT8(request.data.name);
    }

    /**
     * Constructor for GLsop_GetProgramNamedParameterdvNVEnvelope.
     * 
     * @param request
     *            - instance of RawGLsop_GetProgramNamedParameterdvNV contains client request
     *            information
     */
    public GLsop_GetProgramNamedParameterdvNVEnvelope(final RawGLsop_GetProgramNamedParameterdvNV request) {
        super(request);
    }

    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        // The 4 header bytes are subtracted, so the buffer covers the tag, id, len, the name and
        // its padding.
        final int size = getSize(request) - 4;
        final XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
