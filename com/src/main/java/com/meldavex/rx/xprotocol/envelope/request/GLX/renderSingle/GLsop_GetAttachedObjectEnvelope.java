/*
 * Handles a GLX single request that asks for the objects attached to a container, up to maxcount,
 * with a context tag in front. It converts the request between the X wire body
 * (readBody/writeBody), the forwarder's compressed form (decode/encode) and a replay copy
 * renumbered through a translator. The static factory ties the GLX major opcode and this minor
 * opcode to these routines and reports the request as sequenced and synchronous. All routes build
 * a RawGLsop_GetAttachedObject, and every reader and writer uses the order tag, container,
 * maxcount.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_GetAttachedObject;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_GetAttachedObject;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_GetAttachedObjectEnvelope extends XRequestEnvelope<RawGLsop_GetAttachedObject> {
    
    /**
     * Shared, stateless handler; each of its methods either returns a constant or forwards to a
     * static method of this class.
     */
    public final static IRequestFactory<RawGLsop_GetAttachedObject> factory
            = new IRequestFactory<RawGLsop_GetAttachedObject>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetAttachedObjectsARB;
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
        public GLsop_GetAttachedObjectEnvelope create(RawGLsop_GetAttachedObject request) {
            return new GLsop_GetAttachedObjectEnvelope(request);
        }

        @Override
        public GLsop_GetAttachedObjectEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLsop_GetAttachedObjectEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLsop_GetAttachedObjectEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLsop_GetAttachedObjectEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLsop_GetAttachedObject translate(RawGLsop_GetAttachedObject request, ITranslator translator) {
            return new RawGLsop_GetAttachedObject(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
        }

    };
    
    /**
     * Wraps values the caller already has into an envelope without reading anything.
     */
    public static GLsop_GetAttachedObjectEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_GetAttachedObject data) {
        RawGLsop_GetAttachedObject request = new RawGLsop_GetAttachedObject(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetAttachedObjectEnvelope(request);
    }
    
    public static GLsop_GetAttachedObjectEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // Reads tag, container and maxcount as CARD32 in the same order writeBody uses; because
        // the three fields share a type, a mismatch would go unnoticed and yield wrong values.
        int tag = buffer.getCARD32asInt();
        int container = buffer.getCARD32asInt();
        int maxcount = buffer.getCARD32asInt();
        // Only container and maxcount make up the data object; the tag belongs to the outer
        // request.
        RawGL_GetAttachedObject data = new RawGL_GetAttachedObject(container, maxcount);
        RawGLsop_GetAttachedObject request = new RawGLsop_GetAttachedObject(clientIndex, sequenceNumber, tag, data);
        return new GLsop_GetAttachedObjectEnvelope(request);
    }
    
    public static void writeBody(RawGLsop_GetAttachedObject request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.tag);
        buffer.putCARD32asInt(request.data.container);
        buffer.putCARD32asInt(request.data.maxcount);
    }
    
    public static GLsop_GetAttachedObjectEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Mirrors encode field by field; the client index comes from clientCache.index, and
        // requestCache is ignored.
        int tag = buffer.decodeCARD32asInt();
        int container = buffer.decodeCARD32asInt();
        int maxcount = buffer.decodeCARD32asInt();
        RawGL_GetAttachedObject data = new RawGL_GetAttachedObject(container, maxcount);
        RawGLsop_GetAttachedObject request = new RawGLsop_GetAttachedObject(clientCache.index, sequenceNumber, tag, data);
        return new GLsop_GetAttachedObjectEnvelope(request);
    }
    
    public static void encode(RawGLsop_GetAttachedObject request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // Neither cache is used; three CARD32 encodings are written in the order decode expects.
        buffer.encodeCARD32asInt(request.tag);
        buffer.encodeCARD32asInt(request.data.container);
        buffer.encodeCARD32asInt(request.data.maxcount);
    }
    
    public GLsop_GetAttachedObjectEnvelope(RawGLsop_GetAttachedObject request) {
        super(request);
    }
    
    @Override
    public boolean isSynchronous() {
        return true;
    }

    @Override
    public int getSize() {
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves 12 bytes, one 32-bit slot for each value, exactly what the static writeBody
        // writes.
        XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
    
}
