/*
 * Wraps a GLX GetVisualConfigs request, whose body is one 32-bit screen number, and converts it
 * between the raw wire body, the compressed stream and a playback copy. The static factory binds
 * the request to the GLX major opcode and the GetVisualConfigs minor opcode and delegates reading
 * and decoding to the static helpers here. The instance writeBody and encode pass the held request
 * to those same static helpers. Every reader must take fields in the order its matching writer
 * puts them.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetVisualConfigsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * (CARD32 screen)
 */
public final class GLXGetVisualConfigsRequestEnvelope extends XRequestEnvelope<RawGLXGetVisualConfigsRequest> {

    /**
     * Factory used by the dispatcher for this opcode pair; its sequence-number and synchronous
     * flags agree with the instance's own isSynchronous.
     */
    public static final IRequestFactory<RawGLXGetVisualConfigsRequest> factory = new IRequestFactory<RawGLXGetVisualConfigsRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_GetVisualConfigs;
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
        public GLXGetVisualConfigsRequestEnvelope create(RawGLXGetVisualConfigsRequest request) {
            return new GLXGetVisualConfigsRequestEnvelope(request);
        }

        @Override
        public GLXGetVisualConfigsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int dataLength, XByteBuffer buffer) throws ErrorException {
            return GLXGetVisualConfigsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLXGetVisualConfigsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLXGetVisualConfigsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLXGetVisualConfigsRequest translate(RawGLXGetVisualConfigsRequest request, ITranslator translator) {
            return new RawGLXGetVisualConfigsRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.screen
            );
        }
    };


    /**
     * Convenience constructor for code that builds the request from its field values instead of
     * reading it from a buffer.
     */
    public static GLXGetVisualConfigsRequestEnvelope create(int clientIndex, long sequenceNumber, int screen) {
        RawGLXGetVisualConfigsRequest request = new RawGLXGetVisualConfigsRequest(clientIndex, sequenceNumber, screen);
        return new GLXGetVisualConfigsRequestEnvelope(request);
    }

    public static GLXGetVisualConfigsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // Reads the only body field; readBody and writeBody must agree on this single 4-byte
        // layout.
        int screen = buffer.getCARD32asInt();
        RawGLXGetVisualConfigsRequest request = new RawGLXGetVisualConfigsRequest(clientIndex, sequenceNumber, screen);
        return new GLXGetVisualConfigsRequestEnvelope(request);
    }

    public static void writeBody(RawGLXGetVisualConfigsRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.screen);
    }


    /**
     * Reads screen with the unsized CARD32 decoder, matching encode, which writes it without a
     * flag bit. The client index is taken from clientCache.index, and requestCache plays no part.
     */
    public static GLXGetVisualConfigsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        int screen = buffer.decodeCARD32asInt();

        RawGLXGetVisualConfigsRequest request = new RawGLXGetVisualConfigsRequest(clientCache.index, sequenceNumber, screen);
        return new GLXGetVisualConfigsRequestEnvelope(request);
    }

    /**
     * Must write exactly what decode reads, in the same order; here that is the single screen
     * value.
     */
    public static void encode(RawGLXGetVisualConfigsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.screen);
    }


    // <editor-fold defaultstate="collapsed" desc="ctor">
    /** 初始化一个新的 <code>GLXGetVisualConfigsRequestEnvelope</code> 类的新实例 */
    public GLXGetVisualConfigsRequestEnvelope(RawGLXGetVisualConfigsRequest request) {
        super(request);
    }
    // </editor-fold>

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Full request size is the 4-byte header plus the 4-byte screen, which gives 8.
     */
    @Override
    public int getSize() {
        /*
         * REQUEST: 
         *  header: 4 bytes
         *  screen: 4 bytes
         */
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Asks the output for the 4 body bytes only; the header's 4 bytes counted in getSize are
        // not written here.
        final XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
