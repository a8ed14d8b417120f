/*
 * Moves a GLX single request that asks about one active attribute of a program between the X wire
 * body, the forwarder's compressed stream and replay. The request consists of a context tag plus
 * program, index and maxlen. The static factory identifies the request by the GLX major opcode and
 * its minor opcode, marks it as sequenced and synchronous, and sends reads to the static readBody
 * and decode. Every route yields a RawGLsop_GetActiveAttrib, and because nothing tags the fields,
 * each writer must emit tag, program, index and maxlen in exactly the order its reader expects.
 * Instance methods just apply the static encoders to the wrapped request.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetActiveAttrib;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetActiveAttrib;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetActiveAttribEnvelope extends XRequestEnvelope<RawGLsop_GetActiveAttrib> {
    
    /**
     * Single shared handler for this request type; its methods hold no state and only build or
     * forward.
     */
    public final static IRequestFactory<RawGLsop_GetActiveAttrib> factory
            = new IRequestFactory<RawGLsop_GetActiveAttrib>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetActiveAttrib;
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
        public GLsop_GetActiveAttribEnvelope create(RawGLsop_GetActiveAttrib request) {
            return new GLsop_GetActiveAttribEnvelope(request);
        }

        @Override
        public GLsop_GetActiveAttribEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_GetActiveAttribEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_GetActiveAttribEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetActiveAttribEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GetActiveAttrib translate(RawGLsop_GetActiveAttrib request, ITranslator translator) {
            return new RawGLsop_GetActiveAttrib(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
        }

    };
    
    /**
     * Builds an envelope directly from known parts, for callers that construct the request rather
     * than parse it.
     */
    public static GLsop_GetActiveAttribEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetActiveAttrib data) {
        RawGLsop_GetActiveAttrib request = new RawGLsop_GetActiveAttrib(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetActiveAttribEnvelope(request);
    }
    
    public static GLsop_GetActiveAttribEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // All four fields use the CARD32 reader in the order tag, program, index, maxlen, which is
        // the same order writeBody uses; reordering either side silently mixes up the values.
        int tag = buffer.getCARD32asInt();
        int program = buffer.getCARD32asInt();
        int index = buffer.getCARD32asInt();
        int maxlen = buffer.getCARD32asInt();
        // Only the three GL arguments go into the data object; the tag stays on the outer request.
        RawGL_GetActiveAttrib data = new RawGL_GetActiveAttrib(program, index, maxlen);
        RawGLsop_GetActiveAttrib request = new RawGLsop_GetActiveAttrib(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetActiveAttribEnvelope(request);
    }
    
    public static void writeBody(RawGLsop_GetActiveAttrib request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.program);
        buffer.putCARD32asInt(request.data.index);
        buffer.putCARD32asInt(request.data.maxlen);
    }
    
    public static GLsop_GetActiveAttribEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Reads back what encode wrote, field for field; the client index comes from
        // clientCache.index, and requestCache is unused.
        int tag = buffer.decodeCARD32asInt();
        int program = buffer.decodeCARD32asInt();
        int index = buffer.decodeCARD32asInt();
        int maxlen = buffer.decodeCARD32asInt();
        RawGL_GetActiveAttrib data = new RawGL_GetActiveAttrib(program, index, maxlen);
        RawGLsop_GetActiveAttrib request = new RawGLsop_GetActiveAttrib(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetActiveAttribEnvelope(request);
    }
    
    public static void encode(RawGLsop_GetActiveAttrib request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // The cache arguments are not used; the four values are written as plain CARD32 encodings
        // in decode's order.
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.program);
        buffer.encodeCARD32asInt(request.data.index);
        buffer.encodeCARD32asInt(request.data.maxlen);
    }
    
    public GLsop_GetActiveAttribEnvelope(RawGLsop_GetActiveAttrib request) {
        super(request);
    }
    
    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        return 20;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // 16 bytes are reserved, one 32-bit slot for each of the four values the static writeBody
        // puts.
        XByteBuffer buffer = output.need(16);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
    
}
