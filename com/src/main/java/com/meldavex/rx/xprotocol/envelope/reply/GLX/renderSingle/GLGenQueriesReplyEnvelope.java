/*
 * Converts the GLX GenQueries reply between its X wire layout and the compressed stream form. The
 * factory maps the GLX major opcode and the GenQueries minor opcode to the static readBody and
 * decode methods, which wrap a RawGLGenQueriesReply in an envelope. The instance methods getSize,
 * writeBody and encode hand that reply to the matching static helpers. After the 8-byte header the
 * wire body holds a CARD32 retval, a CARD32 size, 16 pad bytes and size CARD32 query names. The
 * compressed form carries retval, size and the names in that same order.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenQueriesReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Reply to the GLX GenQueries single request, carrying the generated query names.
 */
public final class GLGenQueriesReplyEnvelope extends XReplyEnvelope<RawGLGenQueriesReply> {


    /**
    * The reply factory.
    */
    public static final IReplyFactory<RawGLGenQueriesReply> factory =
            new IReplyFactory<RawGLGenQueriesReply>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GenQueries;
        }
        
        @Override
        public GLGenQueriesReplyEnvelope create (int encoderId, RawGLGenQueriesReply reply) {
            return new GLGenQueriesReplyEnvelope(reply, encoderId);
        }
        
        // data1 is ignored; the body read begins at retval, right after the 8-byte header.
        @Override
        public GLGenQueriesReplyEnvelope readBody(int encoderId, int decoderId, byte data1, long sequenceNumber, int replyLength, XByteBuffer buf) {
            return GLGenQueriesReplyEnvelope.readBody(encoderId, decoderId, sequenceNumber, replyLength, buf);
        }
        
        @Override
        public GLGenQueriesReplyEnvelope decode(int serverDecoderIndex, SequenceNumberQueueEntry replyPattern, ForwarderClientState clientDecoderState, XDecodeBuffer buffer) {
            return GLGenQueriesReplyEnvelope.decode(serverDecoderIndex, replyPattern, clientDecoderState, buffer);
        }
        
    };




    /**
     * Byte count is the 32-byte fixed part plus 4 per query name, taken from the array length, so
     * 2 names give 40.
     */
    public static int getSize(RawGLGenQueriesReply resp) {
        int pos = 32;
        pos += 4 * resp.queries.length;
        return pos;
    }






    public static GLGenQueriesReplyEnvelope create(int encoderId, int decoderId, long sequenceNumber, int retval, int size, int[] queries) {
        RawGLGenQueriesReply resp = new RawGLGenQueriesReply(decoderId, sequenceNumber, retval, size, queries);
        return new GLGenQueriesReplyEnvelope(resp, encoderId);
    }




    public static GLGenQueriesReplyEnvelope readBody(int encoderId, int decoderId, long sequenceNumber, int replyLength, XByteBuffer buf) {
        int retval;
        retval = buf.getCARD32asInt();
        int size;
        size = buf.getCARD32asInt();
        // size is bounded by replyLength, the reply length in 4-byte units, before it sizes the
        // array; a negative or larger value aborts the read with IllegalArgumentException.
        if (size < 0 || size > replyLength) {
            throw new IllegalArgumentException("GenQueries reply count " + size + " does not fit reply length " + replyLength);
        }
        // Skips the 16 pad bytes that complete the 24-byte fixed body (4 retval + 4 size + 16).
        buf.skipPAD8(16);
        int [] queries = new int[size];
        buf.getLISTofCARD32asInt(queries);
        RawGLGenQueriesReply resp = new RawGLGenQueriesReply(decoderId, sequenceNumber, retval, size, queries);
        return new GLGenQueriesReplyEnvelope(resp, encoderId);
    }




    public static void writeBody(RawGLGenQueriesReply resp, XByteBuffer buf) {
        buf.putCARD32asInt(resp.retval);
        buf.putCARD32asInt(resp.size);
        buf.putPAD8(16);
        buf.putLISTofCARD32asInt(resp.queries);
    }




    /**
     * Field order must mirror encode: retval, size, then size names; the padding is not in the
     * compressed stream.
     */
    public static GLGenQueriesReplyEnvelope decode(int serverDecoderIndex, SequenceNumberQueueEntry replyPattern, ForwarderClientState clientDecoderState, XDecodeBuffer buf) {
            // Reply body
        int retval = buf.decodeCARD32asInt();
        int size = buf.decodeCARD32asInt();
        int[] queries = buf.decodeLISTofCARD32asInt(size);
        
        // The client decoder index and the queued pattern's sequence number fill the raw reply,
        // and serverDecoderIndex becomes the envelope's encoderId.
        RawGLGenQueriesReply resp = new RawGLGenQueriesReply(clientDecoderState.index, replyPattern.sequenceNumber, retval, size, queries);
        return new GLGenQueriesReplyEnvelope(resp, serverDecoderIndex);
    }



    public static void encode(RawGLGenQueriesReply resp, SequenceNumberQueueEntry replyPattern, ForwarderClientState clientEncoderState, XEncodeBuffer buf) {
            // Reply body
        buf.encodeCARD32asInt(resp.retval);
        buf.encodeCARD32asInt(resp.size);
        buf.encodeLISTofCARD32asInt(resp.queries);
        
    }

    




    public GLGenQueriesReplyEnvelope(RawGLGenQueriesReply resp, int encoderId) {
        super(resp, encoderId);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }



    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Only the body is written here, so the header's 8 bytes are subtracted: 2 names need 40 -
        // 8 = 32 bytes.
        final XByteBuffer buf = outputBuffer.need(getSize() - 8);
        writeBody(response, buf);
    }


    @Override
    public void encode(SequenceNumberQueueEntry replyPattern, ForwarderClientState clientEncoderState, XEncodeBuffer buf) {
        encode(response, replyPattern, clientEncoderState, buf);
    }

    
}
