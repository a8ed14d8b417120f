/*
 * Converts the reply to a GLX MakeContextCurrent request between three forms: the raw reply
 * object, the plain 32-byte X11 wire form and the compressed stream form. The nested factory
 * builds envelopes from either input form without callers naming this class, and its methods
 * delegate to the static readBody and decode. On output, writeBody emits the full uncompressed
 * body while encode emits only the tag, so readBody with writeBody and decode with encode must
 * each stay symmetric.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXMakeContextCurrentReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The reply carries one value of substance, the INT32 tag, and every path here reads or writes
 * that value and nothing else.
 */
public final class GLXMakeContextCurrentReplyEnvelope extends XReplyEnvelope<RawGLXMakeContextCurrentReply> {

    /**
     * Factory for creating instances of this envelope.
     */
    public static final IReplyFactory<RawGLXMakeContextCurrentReply> factory = new IReplyFactory<RawGLXMakeContextCurrentReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public  Enum getMinorOpCode() {
            return GLXOpCode.GLX_MakeContextCurrent;
        }

        @Override
        public GLXMakeContextCurrentReplyEnvelope create(int sessionIndex, RawGLXMakeContextCurrentReply response) {
            return new GLXMakeContextCurrentReplyEnvelope(response, sessionIndex);
        }
        
        // The detail byte and size are not passed on because the body layout is fixed, so neither
        // affects parsing.
        @Override
        public GLXMakeContextCurrentReplyEnvelope readBody(int sessionIndex, int clientIndex, byte detail, long sequenceNumber, int size, XByteBuffer buffer) {
            return GLXMakeContextCurrentReplyEnvelope.readBody(sessionIndex, clientIndex, sequenceNumber, buffer);
        }
        
        @Override
        public GLXMakeContextCurrentReplyEnvelope decode(int sessionIndex, SequenceNumberQueueEntry entry, ForwarderClientState client, XDecodeBuffer buffer) {
            return GLXMakeContextCurrentReplyEnvelope.decode(sessionIndex, entry, client, buffer);
        }
    };

    // Padding after the tag
    private static final int minorSize = 20;

    // Static creation methods
    public static GLXMakeContextCurrentReplyEnvelope create(int sessionIndex, int clientIndex, long sequenceNumber, int tag) {
        RawGLXMakeContextCurrentReply response = new RawGLXMakeContextCurrentReply(clientIndex, sequenceNumber, tag);
        return new GLXMakeContextCurrentReplyEnvelope(response, sessionIndex);
    }

    /**
     * Consumes exactly 24 body bytes, the 4-byte tag then minorSize padding, leaving the buffer
     * positioned just past this reply.
     */
    public static GLXMakeContextCurrentReplyEnvelope readBody(int sessionIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
        // Parse values
        int tag = buffer.getINT32();
        
        // Padding
        buffer.skipPAD8(minorSize);

        // Fill structure
        RawGLXMakeContextCurrentReply response = new RawGLXMakeContextCurrentReply(clientIndex, sequenceNumber, tag);
        return new GLXMakeContextCurrentReplyEnvelope(response, sessionIndex);
    }

    /**
     * Writes exactly the 24 bytes that writeBody(OutputBuffer) reserves, 4 for the tag plus
     * minorSize padding, so changing minorSize means changing that reservation and getSize
     * together.
     */
    public static void writeBody(RawGLXMakeContextCurrentReply response, XByteBuffer buffer) {
        // Values
        buffer.putINT32(response.tag);

        // Padding
        buffer.putPAD8(minorSize);
    }
    
    /**
     * Reads only the tag, since encode sends no padding; the client index and sequence number come
     * from the client state and queue entry rather than from the stream.
     */
    public static GLXMakeContextCurrentReplyEnvelope decode(int sessionIndex, SequenceNumberQueueEntry entry, ForwarderClientState client, XDecodeBuffer buffer) {
        // Values
        int tag = buffer.decodeINT32();

        // Fill structure
        RawGLXMakeContextCurrentReply response = new RawGLXMakeContextCurrentReply(client.index, entry.sequenceNumber, tag);
        return new GLXMakeContextCurrentReplyEnvelope(response, sessionIndex);
    }

    /**
     * Must mirror decode field for field, because a value written here but not read there would
     * shift every later read of the compressed stream.
     */
    public static void encode(RawGLXMakeContextCurrentReply response, SequenceNumberQueueEntry entry, ForwarderClientState client, XEncodeBuffer buffer) {
        // Values
        buffer.encodeINT32(response.tag);
    }
    
    /**
    * Constructor.
    */
    public GLXMakeContextCurrentReplyEnvelope(RawGLXMakeContextCurrentReply response, int sessionIndex) {
        super(response, sessionIndex);
    }
    
    @Override
    public int getSize() {
        // Fixed total length: 8 bytes not written by writeBody plus the 4-byte tag plus 20 padding
        // bytes.
        return 32;
    }
    
    /**
     * Reserves 24 bytes, the 32 of getSize minus the 8 this method does not write, before
     * delegating to the static writer.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Ensure buffer
        XByteBuffer buffer = output.need(24);
        
        // Write values
        writeBody(response, buffer);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry entry, ForwarderClientState client, XEncodeBuffer buffer) {
        // Write values
        encode(response, entry, client, buffer);
    }
}
