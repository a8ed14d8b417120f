/*
 * Converts the reply to a GLX QueryContext request between the raw reply object, the X11 wire form
 * and the compressed stream. The wire body is a count nprops, 20 padding bytes, then two CARD32
 * values per property; the compressed form drops the padding and keeps the count ahead of the
 * list. Because the reply length grows with the value list, the instance getSize and writeBody
 * both rest on the static getSize(response).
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXQueryContextReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXQueryContextReplyEnvelope extends XReplyEnvelope<RawGLXQueryContextReply> {

    /**
     * Factory for creating instances of this envelope.
     */
    public static final IReplyFactory<RawGLXQueryContextReply> factory = new IReplyFactory<RawGLXQueryContextReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public  Enum getMinorOpCode() {
            return GLXOpCode.GLX_QueryContext;
        }

        @Override
        public GLXQueryContextReplyEnvelope create(int sessionIndex, RawGLXQueryContextReply response) {
            return new GLXQueryContextReplyEnvelope(response, sessionIndex);
        }
        
        @Override
        public GLXQueryContextReplyEnvelope readBody(int sessionIndex, int clientIndex, byte detail, long sequenceNumber, int size, XByteBuffer buffer) {
            return GLXQueryContextReplyEnvelope.readBody(sessionIndex, clientIndex, sequenceNumber, size, buffer);
        }
        
        @Override
        public GLXQueryContextReplyEnvelope decode(int sessionIndex, SequenceNumberQueueEntry entry, ForwarderClientState client, XDecodeBuffer buffer) {
            return GLXQueryContextReplyEnvelope.decode(sessionIndex, entry, client, buffer);
        }
    };

    // Sizes
    public static int getSize(RawGLXQueryContextReply response) {
        // 32 fixed bytes plus 4 per value, counted from values.length rather than nprops so the
        // reservation matches what putLISTofCARD32asInt writes; for example nprops 3 gives 6
        // values, 24 bytes, total 56.
        int size = 32;
        
        // n * CARD32
        size += (4 * response.values.length);
        
        return size;
    }

    // Static creation methods
    public static GLXQueryContextReplyEnvelope create(int sessionIndex, int clientIndex, long sequenceNumber, int nprops, int[] values) {
        // Prepare data
        RawGLXQueryContextReply response = new RawGLXQueryContextReply(clientIndex, sequenceNumber, nprops, values);
        return new GLXQueryContextReplyEnvelope(response, sessionIndex);
    }

    /**
     * Reads the count, skips the 20 padding bytes, then allocates two ints per property and fills
     * them from the buffer.
     */
    public static GLXQueryContextReplyEnvelope readBody(int sessionIndex, int clientIndex, long sequenceNumber, int size, XByteBuffer buffer) {
        // Parse values
        int nprops = buffer.getCARD32asInt();
        
        // Padding
        buffer.skipPAD8(20);
        // Values
        int[] values = new int[nprops << 1/*2n*/];
        // Fills the whole array, so exactly 2*nprops CARD32 values are consumed.
        buffer.getLISTofCARD32asInt(values);

        // Fill structure
        RawGLXQueryContextReply response = new RawGLXQueryContextReply(clientIndex, sequenceNumber, nprops, values);
        return new GLXQueryContextReplyEnvelope(response, sessionIndex);
    }

    /**
     * Writes 4 + 20 + 4*values.length bytes, matching getSize()-8; for nprops 3 with 6 values that
     * is 4 + 20 + 24 = 48.
     */
    public static void writeBody(RawGLXQueryContextReply response, XByteBuffer buffer) {
        // Values
        buffer.putCARD32asInt(response.nprops);
        
        // Padding
        buffer.putPAD8(20);
        // Values
        buffer.putLISTofCARD32asInt(response.values);
    }
    
    public static GLXQueryContextReplyEnvelope decode(int sessionIndex, SequenceNumberQueueEntry entry, ForwarderClientState client, XDecodeBuffer buffer) {
        // Values
        int nprops = buffer.decodeCARD32asInt();
        // Reads 2*nprops values, the same count readBody derives, after the count that encode
        // sends first.
        int[] values = buffer.decodeLISTofCARD32asInt(nprops << 1);

        // Fill structure
        RawGLXQueryContextReply response = new RawGLXQueryContextReply(client.index, entry.sequenceNumber, nprops, values);
        return new GLXQueryContextReplyEnvelope(response, sessionIndex);
    }

    public static void encode(RawGLXQueryContextReply response, SequenceNumberQueueEntry entry, ForwarderClientState client, XEncodeBuffer buffer) {
        // Values
        buffer.encodeCARD32asInt(response.nprops);
        // The count is sent before the list because decode needs it to know how many values
        // follow.
        buffer.encodeLISTofCARD32asInt(response.values);
    }
    
    /**
    * Constructor.
    */
    public GLXQueryContextReplyEnvelope(RawGLXQueryContextReply response, int sessionIndex) {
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
