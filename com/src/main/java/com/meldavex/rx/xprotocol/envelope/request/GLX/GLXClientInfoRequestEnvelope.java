/*
 * Converts one GLX ClientInfo request, major and minor numbers plus a counted byte string, between
 * raw wire bytes, the compressed bit stream and a replay copy, and computes its padded size. The
 * factory dispatches on the GLX opcodes and hands off to the static readers and writers; each
 * instance only forwards its wrapped request. All paths keep the order major, minor, byte count,
 * bytes, so readers and writers must change together.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX;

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
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXClientInfoRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXClientInfoRequestEnvelope extends XRequestEnvelope<RawGLXClientInfoRequest> {
    /**
     * Registered handler: sequenced and not synchronous; its readBody passes length on for the
     * bound check but not the detail byte.
     */
    public static final IRequestFactory<RawGLXClientInfoRequest> factory = new IRequestFactory<RawGLXClientInfoRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_ClientInfo;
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
        public GLXClientInfoRequestEnvelope create(RawGLXClientInfoRequest request) {
            return new GLXClientInfoRequestEnvelope(request);
        }

        @Override
        public GLXClientInfoRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLXClientInfoRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
        }

        @Override
        public GLXClientInfoRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLXClientInfoRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLXClientInfoRequest translate(RawGLXClientInfoRequest request, ITranslator translator) {
            return new RawGLXClientInfoRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.major, request.minor, request.numBytes, request.data);
        }
    };

    /**
     * 16 bytes of fixed fields (the 4 writeBody skips plus major, minor and count), then the data
     * bytes, then whatever XByteBuffer.pad adds for that length. The size follows data.length, not
     * the numBytes field.
     */
    public static int getSize(RawGLXClientInfoRequest request) {
        int size = 16;
        size += request.data.length;
        size += XByteBuffer.pad(request.data.length);
        return size;
    }

    public static GLXClientInfoRequestEnvelope create(int clientIndex, long sequenceNumber, int major, int minor, int numBytes, byte[] data) {
        RawGLXClientInfoRequest request = new RawGLXClientInfoRequest(clientIndex, sequenceNumber, major, minor, numBytes, data);
        return new GLXClientInfoRequestEnvelope(request);
    }

    public static GLXClientInfoRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) throws ErrorException {
        int major;
        major = buffer.getCARD32asInt();
        int minor;
        minor = buffer.getCARD32asInt();
        int numBytes;
        numBytes = buffer.getCARD32asInt();
        // Refuses a negative count or one larger than the request's length*4 bytes before
        // allocating the array; long arithmetic keeps length*4 from overflowing. Example: length 3
        // gives 12 bytes, so numBytes 13 throws.
        if (numBytes < 0 || (long) numBytes > (long) length * 4L) {
            throw new BufferUnderflowException();
        }
        byte[] data = new byte[numBytes];
        // The true flag is passed the same way in writeBody, keeping the read and write layouts
        // alike.
        buffer.getLISTofINT8(data, true);
        RawGLXClientInfoRequest request = new RawGLXClientInfoRequest(clientIndex, sequenceNumber, major, minor, numBytes, data);
        return new GLXClientInfoRequestEnvelope(request);
    }

    public static void writeBody(RawGLXClientInfoRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.major);
        buffer.putCARD32asInt(request.minor);
        buffer.putCARD32asInt(request.numBytes);
        buffer.putLISTofINT8(request.data, true);
    }

    public static GLXClientInfoRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int major = buffer.decodeCARD32asInt();
        int minor = buffer.decodeCARD32asInt();
        int numBytes = buffer.decodeCARD32asInt();
        // Reads exactly numBytes bytes, the count encode sent just before the list; the three
        // integers must be decoded in the order they were encoded.
        byte[] data = buffer.decodeLISTofINT8(numBytes);
        RawGLXClientInfoRequest request = new RawGLXClientInfoRequest(clientCache.index, sequenceNumber, major, minor, numBytes, data);
        return new GLXClientInfoRequestEnvelope(request);
    }

    public static void encode(RawGLXClientInfoRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.major);
        buffer.encodeCARD32asInt(request.minor);
        buffer.encodeCARD32asInt(request.numBytes);
        buffer.encodeLISTofINT8(request.data);
    }

    public GLXClientInfoRequestEnvelope(RawGLXClientInfoRequest request) {
        super(request);
    }

    @Override
    public int getSize() {
        return getSize(request);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Body space is the full size less the 4 bytes this method does not write, so it covers
        // the fields, data and padding.
        int size = getSize(request) - 4;
        XByteBuffer buffer = output.need(size);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
