/*
 * Wraps a SHAPE QueryVersion request, which carries only a client index and a sequence number, and
 * plugs it into the request pipeline through the static factory. The factory reports the SHAPE
 * major opcode and the QueryVersion minor opcode, and marks the request as sequenced and
 * synchronous. Its readBody and decode forward to the static methods here, while translate builds
 * a fresh request from the translator's client index and sequence number. The request has no body,
 * so reading, writing, compressed decoding and encoding all consume or produce zero bytes, and the
 * wire size is just the 4-byte header.
 */
package com.meldavex.rx.xprotocol.envelope.request.shape;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeQueryVersionRequest;

/**
 * A client sends a ShapeQueryVersion request to determine if the X server supports SHAPE and to find out 
 * what version is supported.
 */
public final class ShapeQueryVersionRequestEnvelope extends XRequestEnvelope<RawShapeQueryVersionRequest> {
    /**
     * Factory registered for this request type; every method except translate delegates to a
     * static member of the enclosing class, so changes to the body layout belong there.
     */
    public static final IRequestFactory<RawShapeQueryVersionRequest> factory =
            new IRequestFactory<RawShapeQueryVersionRequest>()
    {
        public com.meldavex.rx.xserver.protocol.OpCode getMajorOpCode() {
            return com.meldavex.rx.xserver.protocol.OpCode.SHAPE;
        }

        public java.lang.Enum getMinorOpCode() {
            return com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode.SHAPEQueryVersion;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return true;
        }

        public ShapeQueryVersionRequestEnvelope create(RawShapeQueryVersionRequest request) {
            return new ShapeQueryVersionRequestEnvelope(request);
        }

        // The detail byte and size are ignored because there is no body to size or parse.
        public ShapeQueryVersionRequestEnvelope readBody(int client, long sequence, byte detail, int size,
                XByteBuffer buffer) throws com.meldavex.rx.xserver.dix.xerror.ErrorException
        {
            return ShapeQueryVersionRequestEnvelope.readBody(client, sequence, buffer);
        }

        public ShapeQueryVersionRequestEnvelope decode(long sequence, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache, com.meldavex.rx.session.forwarder.ForwarderClientState cache, com.meldavex.rx.compressor.jdxpc.XDecodeBuffer buffer) {
            return ShapeQueryVersionRequestEnvelope.decode(sequence, requestCache, cache, buffer);
        }

        // Only the client index and sequence number come from the translator; the incoming request
        // has no other state to carry over.
        public RawShapeQueryVersionRequest translate (RawShapeQueryVersionRequest request, ITranslator translator) {
            RawShapeQueryVersionRequest obj = new RawShapeQueryVersionRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber());
            
            return obj;
        }
    };
    
    public static ShapeQueryVersionRequestEnvelope create(int client_index, long sequence_num) {
        RawShapeQueryVersionRequest request =
                new RawShapeQueryVersionRequest(client_index, sequence_num);
        return new ShapeQueryVersionRequestEnvelope(request);
    }

    public static ShapeQueryVersionRequestEnvelope readBody(int client_index, long sequence_num, XByteBuffer buffer)
            throws com.meldavex.rx.xserver.dix.xerror.ErrorException
    {
        RawShapeQueryVersionRequest request =
                new RawShapeQueryVersionRequest(client_index, sequence_num);
        return new ShapeQueryVersionRequestEnvelope(request);
    }

    public static void writeBody(RawShapeQueryVersionRequest request, XByteBuffer buffer) {
    }

    /**
     * Reads nothing from the buffer; the client index comes from the forwarder client state, and
     * the requestCache argument is not consulted.
     */
    public static ShapeQueryVersionRequestEnvelope decode(long sequence_num, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache,
            com.meldavex.rx.session.forwarder.ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        RawShapeQueryVersionRequest request =
                new RawShapeQueryVersionRequest(clientCache.index, sequence_num);
        return new ShapeQueryVersionRequestEnvelope(request);
    }
    
    /**
     * Empty to match decode, which reads nothing; any field added here would have to be read back
     * in decode in the same order.
     */
    public static void encode(RawShapeQueryVersionRequest request, com.meldavex.rx.session.forwarder.ForwarderClientState clientCache, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    }

    public ShapeQueryVersionRequestEnvelope(RawShapeQueryVersionRequest request) {
        super(request);
    }

    public boolean isSynchronous() {
        return true;
    }

    /**
     * Size in bytes is the 4-byte request header with no body, so writeBody asks the output buffer
     * for zero bytes.
     */
    public int getSize() {
        return 4;
    }
    
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        XByteBuffer b = buffer.need(0);
        writeBody(request, b);
    }
    
    public void encode(com.meldavex.rx.session.forwarder.ForwarderClientState clientCache, com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
