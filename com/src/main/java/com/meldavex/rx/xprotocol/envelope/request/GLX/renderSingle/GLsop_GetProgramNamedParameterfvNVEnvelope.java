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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetProgramNamedParameterfvNV;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetProgramNamedParameterfvNV;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for handling protocol APi worker.
 */
public final class GLsop_GetProgramNamedParameterfvNVEnvelope extends XRequestEnvelope<RawGLsop_GetProgramNamedParameterfvNV> {
    /**
     * Factory for handling protocol APi worker.
     */
    public static final IRequestFactory<RawGLsop_GetProgramNamedParameterfvNV> factory = new IRequestFactory<RawGLsop_GetProgramNamedParameterfvNV>() {
        // The factory ties this envelope to the GLX major opcode and the
        // GetProgramNamedParameterfvNV minor opcode.
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetProgramNamedParameterfvNV;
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
        public GLsop_GetProgramNamedParameterfvNVEnvelope create(final RawGLsop_GetProgramNamedParameterfvNV request) {
            return new GLsop_GetProgramNamedParameterfvNVEnvelope(request);
        }

        @Override
        public GLsop_GetProgramNamedParameterfvNVEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer)
                throws ErrorException {
            // The length goes on to readBody, where it bounds the name byte count.
            return GLsop_GetProgramNamedParameterfvNVEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLsop_GetProgramNamedParameterfvNVEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
                final XDecodeBuffer buffer) {
            return GLsop_GetProgramNamedParameterfvNVEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GetProgramNamedParameterfvNV translate(final RawGLsop_GetProgramNamedParameterfvNV request, final ITranslator translator) {
            // The translator supplies the new client index and sequence number; the tag and the
            // same data object stay as they are.
            return new RawGLsop_GetProgramNamedParameterfvNV(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
        }
    };

    /**
     * Method to get size of worker
     * 
     * @param request
     *            - instance of RawGLsop_GetProgramNamedParameterfvNV which contains client request
     *            information.
     *
     * @return int value which represents size of the worker.
     */
    public static int getSize(final RawGLsop_GetProgramNamedParameterfvNV request) {
        // Three 4-byte fields (tag, id, len) plus the 4-byte header make the fixed 16 bytes.
        int size = 16;
        size += request.data.name.length;
        // With the four-byte padding X requests use, a 10-byte name gives 16 + 10 + 2 = 28 bytes.
        // A 4-byte name needs no padding and gives 20.
        size += XByteBuffer.pad(request.data.name.length);
        return size;
    }

    /**
     * Method to create envelope for worker
     * 
     * @param clientIndex
     *            - index of client
     * 
     * @param sequenceNumber
     *            - sequence number of worker.
     * 
     * @param tag
     *            of worker.
     * 
     * @param data
     *            of worker
     * 
     * @return GLsop_GetProgramNamedParameterfvNVEnvelope instance
     */
    public static GLsop_GetProgramNamedParameterfvNVEnvelope create(final int clientIndex, final long sequenceNumber, final int tag, final RawGL_GetProgramNamedParameterfvNV data) {
        final RawGLsop_GetProgramNamedParameterfvNV request = new RawGLsop_GetProgramNamedParameterfvNV(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetProgramNamedParameterfvNVEnvelope(request);
    }

    /**
     * Method to read client request information and updates to RawGLsop_GetProgramNamedParameterfvNV
     * instances.
     * 
     * @param clientIndex
     *            - index of the client.
     *
     * @param sequenceNumber
     *            - sequence number of the processed request.
     *
     * @param length
     *            - length of the client request
     *
     * @param buffer
     *            - instance of XByteBuffer to read client request information
     *
     * @return GLsop_GetProgramNamedParameterfvNVEnvelope
     * 
     * @exception ErrorException
     *                if invalid client request information is made.
     */
    public static GLsop_GetProgramNamedParameterfvNVEnvelope readBody(final int clientIndex, final long sequenceNumber, final int length, final XByteBuffer buffer) throws ErrorException {
        final int tag = buffer.getCARD32asInt();
        final int id = buffer.getCARD32asInt();
        // Reading len as a signed INT32 lets a negative value fail the check below.
        final int len = buffer.getINT32();
        // len must be between 0 and length * 4 bytes inclusive, with length counted in four-byte
        // units. The long cast stops the product from wrapping to a negative int for large
        // lengths.
        if (len < 0 || len > (long) length * 4) {
            // The failure is reported as BufferUnderflowException, not as an ErrorException.
            throw new BufferUnderflowException();
        }

        // Allocating only after the check keeps a negative or oversized len from reaching the
        // array constructor.
        final byte[] name = new byte[len];
        buffer.getLISTofINT8(name, true);

        final RawGL_GetProgramNamedParameterfvNV data = new RawGL_GetProgramNamedParameterfvNV(id, len, name);
        final RawGLsop_GetProgramNamedParameterfvNV request = new RawGLsop_GetProgramNamedParameterfvNV(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetProgramNamedParameterfvNVEnvelope(request);
    }

    /**
     * Method to write client request information
     * 
     * @param request
     *            - instance of RawGLsop_GetProgramNamedParameterfvNV which contains client request
     *            information
     *
     * @param buffer
     *            - instance of XByteBuffer to write the client request information.
     */
    public static void writeBody(final RawGLsop_GetProgramNamedParameterfvNV request, final XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.id);
        // getSize uses name.length but this writes data.len, so the written length field and the
        // bytes sent stay consistent only while they are equal.
        buffer.putINT32(request.data.len);
        buffer.putLISTofINT8(request.data.name, true);
    }

    /**
     * Method to decode client request information for worker support.
     *
     * @param sequenceNumber
     *            - sequence number of the processed request.
     *
     * @param requestCache
     *            - instance of request cache replication.
     *
     * @param clientCache
     *            - instance of client replication.
     *
     * @param buffer
     *            - instance of XDecodeBuffer to read client request information.
     *
     * @return GLsop_GetProgramNamedParameterfvNVEnvelope
     */
    public static GLsop_GetProgramNamedParameterfvNVEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
            final XDecodeBuffer buffer) {
        final int tag = buffer.decodeCARD32asInt();
        final int id = buffer.decodeCARD32asInt();
        // The name byte count comes from the decoded len, so the order len, then name, must match
        // encode.
        final int len = buffer.decodeINT32();
        final byte[] name = buffer.decodeLISTofINT8(len);

        final RawGL_GetProgramNamedParameterfvNV data = new RawGL_GetProgramNamedParameterfvNV(id, len, name);
        final RawGLsop_GetProgramNamedParameterfvNV request = new RawGLsop_GetProgramNamedParameterfvNV(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetProgramNamedParameterfvNVEnvelope(request);
    }

    /**
     * Method to encode client request information during worker support
     * 
     * @param request
     *            - instance of RawGLsop_GetProgramNamedParameterfvNV which contains client request
     *            information.
     *
     * @param clientCache
     *            - instance of client replication
     *
     * @param requestCache
     *            - instance of request cache replication.
     *
     * @param buffer
     *            - instance of XEncodeBuffer to write client request information.
     */
    public static void encode(final RawGLsop_GetProgramNamedParameterfvNV request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
            final XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.id);
        buffer.encodeINT32(request.data.len);
        // The name goes after len so that decode reads len first and then exactly that many bytes.
        buffer.encodeLISTofINT8(request.data.name);
    }

    /**
     * Constructor for GLsop_GetProgramNamedParameterfvNVEnvelope
     * 
     * @param request
     *            - instance of RawGLsop_GetProgramNamedParameterfvNV which contains client request
     *            information.
     */
    public GLsop_GetProgramNamedParameterfvNVEnvelope(final RawGLsop_GetProgramNamedParameterfvNV request) {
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
        // The size excludes the 4 header bytes and includes the name padding counted by getSize.
        final int size = getSize(request) - 4;
        final XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
