/*
 * Carries a GLX single request made of a context tag and a count n through three forms. The first
 * is the plain X wire body (readBody/writeBody), the second is the forwarder's compressed stream
 * (decode/encode), and the third is a replay copy that takes new client numbering from a
 * translator. The static factory lets the request dispatch recognise this request by the GLX major
 * opcode and its minor opcode, and its read paths forward to the static methods below so that
 * parsing lives in one place. Every path builds the same RawGLsop_GenVertexArrays, so each reader
 * and its writer must agree on the order: tag first, then n.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GenVertexArrays;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GenVertexArrays;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GenVertexArraysEnvelope extends XRequestEnvelope<RawGLsop_GenVertexArrays> {
    
    /**
     * Handler looked up for this request kind; it reports that the request takes a sequence number
     * and is synchronous, and routes each read to the enclosing class's static methods.
     */
    public final static IRequestFactory<RawGLsop_GenVertexArrays> factory
            = new IRequestFactory<RawGLsop_GenVertexArrays>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GenVertexArraysNV;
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
        public GLsop_GenVertexArraysEnvelope create(RawGLsop_GenVertexArrays request) {
            return new GLsop_GenVertexArraysEnvelope(request);
        }

        @Override
        public GLsop_GenVertexArraysEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_GenVertexArraysEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_GenVertexArraysEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GenVertexArraysEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GenVertexArrays translate(RawGLsop_GenVertexArrays request, ITranslator translator) {
            return new RawGLsop_GenVertexArrays(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
        }

    };
    
    /**
     * Wraps values the caller already has; nothing is read from any buffer.
     */
    public static GLsop_GenVertexArraysEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GenVertexArrays data) {
        RawGLsop_GenVertexArrays request = new RawGLsop_GenVertexArrays(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GenVertexArraysEnvelope(request);
    }
    
    public static GLsop_GenVertexArraysEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // The tag is read with the CARD32 reader, but n uses the signed INT32 reader; writeBody
        // puts them in the same order and with matching types.
        int tag = buffer.getCARD32asInt();
        int n = buffer.getINT32();
        RawGL_GenVertexArrays data = new RawGL_GenVertexArrays(n);
        RawGLsop_GenVertexArrays request = new RawGLsop_GenVertexArrays(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GenVertexArraysEnvelope(request);
    }
    
    public static void writeBody(RawGLsop_GenVertexArrays request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putINT32(request.data.n);
    }
    
    public static GLsop_GenVertexArraysEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // The field order mirrors encode; the client index is taken from clientCache.index, and
        // requestCache is never consulted.
        int tag = buffer.decodeCARD32asInt();
        int n = buffer.decodeINT32();
        RawGL_GenVertexArrays data = new RawGL_GenVertexArrays(n);
        RawGLsop_GenVertexArrays request = new RawGLsop_GenVertexArrays(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GenVertexArraysEnvelope(request);
    }
    
    public static void encode(RawGLsop_GenVertexArrays request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Both cache arguments are ignored; only the two values are emitted, in the order decode
        // reads them back.
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeINT32(request.data.n);
    }
    
    public GLsop_GenVertexArraysEnvelope(RawGLsop_GenVertexArrays request) {
        super(request);
    }
    
    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        return 12;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly the 8 bytes the static writeBody fills; adding a field would mean
        // growing this reservation and getSize together.
        XByteBuffer buffer = output.need(8);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
    
}
