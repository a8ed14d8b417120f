/*
 * Converts a GLX GetObjectParameterfvARB request between its X wire body, a compressed stream and
 * the RawGLsop_GetObjectParameterfvARB value. Unlike flat requests, the object handle and
 * parameter name travel inside a nested RawGL_GetObjectParameterfvARB data value, while tag sits
 * on the request itself. The factory routes incoming wire or compressed bytes to readBody or
 * decode, each building the data value first and then the request around it; writeBody and encode
 * read the fields back out through request.data. All four paths keep the order tag, object, pname.
 */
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetObjectParameterfvARB;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetObjectParameterfvARB;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetObjectParameterfvARBEnvelope extends XRequestEnvelope<RawGLsop_GetObjectParameterfvARB> {
    /**
     * Handler for this request kind; it keeps no state and returns a new envelope from every
     * create, readBody and decode call.
     */
    public static final IRequestFactory<RawGLsop_GetObjectParameterfvARB> factory = new IRequestFactory<RawGLsop_GetObjectParameterfvARB>() {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetObjectParameterfvARB;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public GLsop_GetObjectParameterfvARBEnvelope create(RawGLsop_GetObjectParameterfvARB request) {
            return new GLsop_GetObjectParameterfvARBEnvelope(request);
        }

        // Detail and length are not read, because the body is a fixed three-field layout.
        public GLsop_GetObjectParameterfvARBEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_GetObjectParameterfvARBEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public GLsop_GetObjectParameterfvARBEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetObjectParameterfvARBEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GetObjectParameterfvARB translate(RawGLsop_GetObjectParameterfvARB request, ITranslator translator) {
            // Produces a request under the translator's client index and sequence number, passing
            // tag and the existing data value through as they are.
            return new RawGLsop_GetObjectParameterfvARB(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
        }
    };

    /**
     * Builds the raw request from a caller-supplied data value holding the object handle and
     * parameter name.
     */
    public static GLsop_GetObjectParameterfvARBEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetObjectParameterfvARB data) {
        RawGLsop_GetObjectParameterfvARB request = new RawGLsop_GetObjectParameterfvARB(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetObjectParameterfvARBEnvelope(request);
    }

    /**
     * Reads tag, object and pname in writeBody's order, then groups object and pname into the data
     * value before wrapping it with tag.
     */
    public static GLsop_GetObjectParameterfvARBEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        int tag = buffer.getCARD32asInt();
        int object = buffer.getCARD32asInt();
        int pname = buffer.getCARD32asInt();

        RawGL_GetObjectParameterfvARB data = new RawGL_GetObjectParameterfvARB(object, pname);
        RawGLsop_GetObjectParameterfvARB request = new RawGLsop_GetObjectParameterfvARB(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetObjectParameterfvARBEnvelope(request);
    }

    /**
     * Reaches object and pname through request.data, so data must be non-null or a
     * NullPointerException is thrown.
     */
    public static void writeBody(RawGLsop_GetObjectParameterfvARB request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.object);
        buffer.putCARD32asInt(request.data.pname);
    }

    /**
     * Same field order as readBody, read from the compressed stream, with the client index taken
     * from clientCache.index.
     */
    public static GLsop_GetObjectParameterfvARBEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int tag = buffer.decodeCARD32asInt();
        int object = buffer.decodeCARD32asInt();
        int pname = buffer.decodeCARD32asInt();

        RawGL_GetObjectParameterfvARB data = new RawGL_GetObjectParameterfvARB(object, pname);
        RawGLsop_GetObjectParameterfvARB request = new RawGLsop_GetObjectParameterfvARB(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetObjectParameterfvARBEnvelope(request);
    }

    /**
     * Writes tag first, then the two data fields, the order decode expects.
     */
    public static void encode(RawGLsop_GetObjectParameterfvARB request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.object);  //GL_HANDLE_ARB
        buffer.encodeCARD32asInt(request.data.pname);   //GLenum
    }

    public GLsop_GetObjectParameterfvARBEnvelope(RawGLsop_GetObjectParameterfvARB request) {
        super(request);
    }

    /**
     * Returns true, matching the factory's answer for this request kind.
     */
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        // 16 bytes: a 4-byte request header, then tag, object and pname at 4 bytes each.
        return 4 + 4 + 4 + 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves 16 - 4 = 12 bytes for the body; the header in getSize is not written here.
        XByteBuffer buffer = output.need(16 - 4);
        GLsop_GetObjectParameterfvARBEnvelope.writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        GLsop_GetObjectParameterfvARBEnvelope.encode(request, clientCache, requestCache, buffer);
    }
}
