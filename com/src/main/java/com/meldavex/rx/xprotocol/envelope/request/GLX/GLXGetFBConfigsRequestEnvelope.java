/*
 * Carries a GLX GetFBConfigs request whose only body field is a 32-bit screen number. It moves
 * that request between four forms: the raw X wire body through readBody and writeBody, the
 * compressed stream through decode and encode, direct construction through create, and playback
 * through factory.translate. The static factory is looked up by the GLX major opcode and the
 * GetFBConfigs minor opcode, and its methods forward to the static helpers in this class. The
 * instance methods call the same static writers on the held request, so each path has a single
 * field layout to keep in step.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXGetFBConfigsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * (CARD32 screen)
 */
public final class GLXGetFBConfigsRequestEnvelope extends XRequestEnvelope<RawGLXGetFBConfigsRequest> {

    /**
     * Registry entry for this request kind: it reports that the request carries a sequence number
     * and is handled synchronously, which matches isSynchronous on the envelope instance.
     */
    public static final IRequestFactory<RawGLXGetFBConfigsRequest> factory = new IRequestFactory<RawGLXGetFBConfigsRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_GetFBConfigs;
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
        public GLXGetFBConfigsRequestEnvelope create(RawGLXGetFBConfigsRequest request) {
            return new GLXGetFBConfigsRequestEnvelope(request);
        }

        @Override
        public GLXGetFBConfigsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int dataLength, XByteBuffer buffer) throws ErrorException {
            return GLXGetFBConfigsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLXGetFBConfigsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLXGetFBConfigsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLXGetFBConfigsRequest translate(RawGLXGetFBConfigsRequest request, ITranslator translator) {
            return new RawGLXGetFBConfigsRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.screen
            );
        }
    };


    public static GLXGetFBConfigsRequestEnvelope create(int clientIndex, long sequenceNumber, int screen) {
        RawGLXGetFBConfigsRequest request = new RawGLXGetFBConfigsRequest(clientIndex, sequenceNumber, screen);
        return new GLXGetFBConfigsRequestEnvelope(request);
    }

    public static GLXGetFBConfigsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        // The whole body is this one CARD32, so nothing is left in the buffer for this request
        // after the read.
        int screen = buffer.getCARD32asInt();
        RawGLXGetFBConfigsRequest request = new RawGLXGetFBConfigsRequest(clientIndex, sequenceNumber, screen);
        return new GLXGetFBConfigsRequestEnvelope(request);
    }

    public static void writeBody(RawGLXGetFBConfigsRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.screen);
    }


    /**
     * Inverse of encode: screen is read with the plain CARD32 decoder and no flag bit. The client
     * index comes from clientCache instead of a parameter, and requestCache is not consulted.
     */
    public static GLXGetFBConfigsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        int screen = buffer.decodeCARD32asInt();

        RawGLXGetFBConfigsRequest request = new RawGLXGetFBConfigsRequest(clientCache.index, sequenceNumber, screen);
        return new GLXGetFBConfigsRequestEnvelope(request);
    }

    /**
     * Writes screen without the width flag used for ids in the other envelopes of this package;
     * decode reads it back the same way, so the two must change together.
     */
    public static void encode(RawGLXGetFBConfigsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        buffer.encodeCARD32asInt(request.screen);
    }


    // <editor-fold defaultstate="collapsed" desc="ctor">
    /** 初始化一个新的 <code>GLXGetFBConfigsRequestEnvelope</code> 类的新实例 */
    public GLXGetFBConfigsRequestEnvelope(RawGLXGetFBConfigsRequest request) {
        super(request);
    }
    // </editor-fold>

    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Header plus body gives 4 + 4 = 8 bytes, while writeBody reserves only the 4 body bytes.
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
        // Reserves exactly the 4-byte body. Adding a field means changing this count, getSize,
        // readBody and the static writeBody together.
        final XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
