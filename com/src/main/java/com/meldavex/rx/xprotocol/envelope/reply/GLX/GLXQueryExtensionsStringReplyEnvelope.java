/*
 * Converts the reply to a GLX QueryExtensionsString request between the raw reply object, the X11
 * wire form and the compressed stream. On the wire the body is 4 padding bytes, the INT32 length
 * n, 16 padding bytes, then the extension bytes and trailing padding; the compressed form carries
 * only n and the bytes. The total length varies with the text, so getSize and writeBody derive
 * from the static getSize(response), and the static read/write and decode/encode pairs must stay
 * symmetric.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXQueryExtensionsStringReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXQueryExtensionsStringReplyEnvelope extends XReplyEnvelope<RawGLXQueryExtensionsStringReply> {

    /**
     * Factory for creating instances of this envelope.
     */
    public static final IReplyFactory<RawGLXQueryExtensionsStringReply> factory = new IReplyFactory<RawGLXQueryExtensionsStringReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public  Enum getMinorOpCode() {
            return GLXOpCode.GLX_QueryExtensionsString;
        }

        @Override
        public GLXQueryExtensionsStringReplyEnvelope create(int sessionIndex, RawGLXQueryExtensionsStringReply response) {
            return new GLXQueryExtensionsStringReplyEnvelope(response, sessionIndex);
        }
        
        @Override
        public GLXQueryExtensionsStringReplyEnvelope readBody(int sessionIndex, int clientIndex, byte detail, long sequenceNumber, int size, XByteBuffer buffer) {
            return GLXQueryExtensionsStringReplyEnvelope.readBody(sessionIndex, clientIndex, sequenceNumber, size, buffer);
        }
        
        @Override
        public GLXQueryExtensionsStringReplyEnvelope decode(int sessionIndex, SequenceNumberQueueEntry entry, ForwarderClientState client, XDecodeBuffer buffer) {
            return GLXQueryExtensionsStringReplyEnvelope.decode(sessionIndex, entry, client, buffer);
        }
    };

    // Sizes
    public static int getSize(RawGLXQueryExtensionsStringReply response) {
        // 32 fixed bytes, then the extension bytes and the padding XByteBuffer.pad gives for that
        // length; both come from the array length, not from n.
        int size = 32;
        
        // Extension bytes
        size += response.extensions.length;
        // Padding
        size += XByteBuffer.pad(response.extensions.length);
        
        return size;
    }

    // Static creation methods
    public static GLXQueryExtensionsStringReplyEnvelope create(int sessionIndex, int clientIndex, long sequenceNumber, int n, byte[] extensions) {
        // Prepare data
        RawGLXQueryExtensionsStringReply response = new RawGLXQueryExtensionsStringReply(clientIndex, sequenceNumber, n, extensions);
        return new GLXQueryExtensionsStringReplyEnvelope(response, sessionIndex);
    }

    /**
     * Skipping 4 bytes before n and 16 after it puts n at body offset 4 and the text at offset 24,
     * the same layout writeBody produces.
     */
    public static GLXQueryExtensionsStringReplyEnvelope readBody(int sessionIndex, int clientIndex, long sequenceNumber, int size, XByteBuffer buffer) {
        // Padding
        buffer.skipPAD8(4);
        // Parse values
        int n = buffer.getINT32();
        
        // Padding
        buffer.skipPAD8(16);
        // Values
        byte[] extensions = new byte[n];
        // Passes true, as writeBody does; the read and write calls must use the same flag so both
        // handle the same bytes after the text.
        buffer.getLISTofINT8(extensions, true);

        // Fill structure
        RawGLXQueryExtensionsStringReply response = new RawGLXQueryExtensionsStringReply(clientIndex, sequenceNumber, n, extensions);
        return new GLXQueryExtensionsStringReplyEnvelope(response, sessionIndex);
    }

    /**
     * Writes 24 fixed bytes, then the text and its trailing padding, and writeBody(OutputBuffer)
     * reserves getSize()-8 for this, so getSize must count everything written here.
     */
    public static void writeBody(RawGLXQueryExtensionsStringReply response, XByteBuffer buffer) {
        // Padding
        buffer.putPAD8(4);
        // Values
        buffer.putINT32(response.n);
        
        // Padding
        buffer.putPAD8(16);
        // Values
        buffer.putLISTofINT8(response.extensions, true);
    }
    
    public static GLXQueryExtensionsStringReplyEnvelope decode(int sessionIndex, SequenceNumberQueueEntry entry, ForwarderClientState client, XDecodeBuffer buffer) {
        // Values
        int n = buffer.decodeINT32();
        // Reads n bytes, using the length encode sent just before them.
        byte[] extensions = buffer.decodeLISTofINT8(n);

        // Fill structure
        RawGLXQueryExtensionsStringReply response = new RawGLXQueryExtensionsStringReply(client.index, entry.sequenceNumber, n, extensions);
        return new GLXQueryExtensionsStringReplyEnvelope(response, sessionIndex);
    }

    /**
     * Padding is never encoded, and the order, n then the bytes, must match decode.
     */
    public static void encode(RawGLXQueryExtensionsStringReply response, SequenceNumberQueueEntry entry, ForwarderClientState client, XEncodeBuffer buffer) {
        // Values
        buffer.encodeINT32(response.n);
        buffer.encodeLISTofINT8(response.extensions);
    }
    
    /**
    * Constructor.
    */
    public GLXQueryExtensionsStringReplyEnvelope(RawGLXQueryExtensionsStringReply response, int sessionIndex) {
        super(response, sessionIndex);
    }
    
    @Override
    public int getSize() {
        return getSize(response);
    }
    
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Ensure buffer
        XByteBuffer buffer = output.need(getSize() - 8);
        
        // Write values
        writeBody(response, buffer);
    }
    
    @Override
    public void encode(SequenceNumberQueueEntry entry, ForwarderClientState client, XEncodeBuffer buffer) {
        // Write values
        encode(response, entry, client, buffer);
    }
}
