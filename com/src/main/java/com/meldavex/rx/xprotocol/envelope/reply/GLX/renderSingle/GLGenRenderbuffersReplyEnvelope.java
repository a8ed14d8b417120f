/*
 * Converts the GLX GenRenderbuffers reply between its X wire layout and the compressed stream
 * form. The factory is keyed on the GLX major and GenRenderbuffers minor opcodes and sends wire
 * replies to readBody and compressed ones to decode. Both wrap a RawGLGenRenderbuffersReply in an
 * envelope whose getSize, writeBody and encode call the static helpers back. The wire body after
 * the 8-byte header is 4 pad bytes, the INT32 count n, 16 pad bytes and n CARD32 ids. Only n and
 * the ids travel in the compressed form.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenRenderbuffersReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Reply to the GLX GenRenderbuffers single request, carrying <i>n</i> new renderbuffer names.
 */
public final class GLGenRenderbuffersReplyEnvelope extends XReplyEnvelope<RawGLGenRenderbuffersReply> {


    /**
    * The reply factory.
    */
    public static final IReplyFactory<RawGLGenRenderbuffersReply> factory =
            new IReplyFactory<RawGLGenRenderbuffersReply>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GenRenderbuffers;
        }
        
        @Override
        public GLGenRenderbuffersReplyEnvelope create (int encoderId, RawGLGenRenderbuffersReply reply) {
            return new GLGenRenderbuffersReplyEnvelope(reply, encoderId);
        }
        
        // data1 from the header is not used by this reply.
        @Override
        public GLGenRenderbuffersReplyEnvelope readBody(int encoderId, int decoderId, byte data1, long sequenceNumber, int replyLength, XByteBuffer buf) {
            return GLGenRenderbuffersReplyEnvelope.readBody(encoderId, decoderId, sequenceNumber, replyLength, buf);
        }
        
        @Override
        public GLGenRenderbuffersReplyEnvelope decode(int serverDecoderIndex, SequenceNumberQueueEntry replyPattern, ForwarderClientState clientDecoderState, XDecodeBuffer buffer) {
            return GLGenRenderbuffersReplyEnvelope.decode(serverDecoderIndex, replyPattern, clientDecoderState, buffer);
        }
        
    };




    /**
     * Returns the 32 fixed bytes plus 4 per id, counted from the ids array; 4 ids give 32 + 16 =
     * 48.
     */
    public static int getSize(RawGLGenRenderbuffersReply resp) {
        int pos = 32;
        pos += 4 * resp.ids.length;
        return pos;
    }






    public static GLGenRenderbuffersReplyEnvelope create(int encoderId, int decoderId, long sequenceNumber, int n, int[] ids) {
        RawGLGenRenderbuffersReply resp = new RawGLGenRenderbuffersReply(decoderId, sequenceNumber, n, ids);
        return new GLGenRenderbuffersReplyEnvelope(resp, encoderId);
    }




    public static GLGenRenderbuffersReplyEnvelope readBody(int encoderId, int decoderId, long sequenceNumber, int replyLength, XByteBuffer buf) {
        // Skips the 4 pad bytes that come before the count in the body.
        buf.skipPAD8(4);
        int n;
        n = buf.getINT32();
        // The count must lie between 0 and replyLength, the reply length in 4-byte units, so the
        // array below is never sized from a negative or oversized value; otherwise
        // IllegalArgumentException ends the read.
        if (n < 0 || n > replyLength) {
            throw new IllegalArgumentException("GenRenderbuffers reply count " + n + " does not fit reply length " + replyLength);
        }
        buf.skipPAD8(16);
        int [] ids = new int[n];
        buf.getLISTofCARD32asInt(ids);
        RawGLGenRenderbuffersReply resp = new RawGLGenRenderbuffersReply(decoderId, sequenceNumber, n, ids);
        return new GLGenRenderbuffersReplyEnvelope(resp, encoderId);
    }




    /**
     * Mirrors readBody: 4 pad bytes, n, 16 pad bytes, then each id as a CARD32.
     */
    public static void writeBody(RawGLGenRenderbuffersReply resp, XByteBuffer buf) {
        buf.putPAD8(4);
        buf.putINT32(resp.n);
        buf.putPAD8(16);
        buf.putLISTofCARD32asInt(resp.ids);
    }




    /**
     * Reads n, then n ids, in the order encode writes them. The client decoder's index and the
     * pattern's sequence number become the raw reply's decoder id and sequence number.
     */
    public static GLGenRenderbuffersReplyEnvelope decode(int serverDecoderIndex, SequenceNumberQueueEntry replyPattern, ForwarderClientState clientDecoderState, XDecodeBuffer buf) {
            // Reply body
        int n = buf.decodeINT32();
        int[] ids = buf.decodeLISTofCARD32asInt(n);
        
        RawGLGenRenderbuffersReply resp = new RawGLGenRenderbuffersReply(clientDecoderState.index, replyPattern.sequenceNumber, n, ids);
        return new GLGenRenderbuffersReplyEnvelope(resp, serverDecoderIndex);
    }



    public static void encode(RawGLGenRenderbuffersReply resp, SequenceNumberQueueEntry replyPattern, ForwarderClientState clientEncoderState, XEncodeBuffer buf) {
            // Reply body
        buf.encodeINT32(resp.n);
        buf.encodeLISTofCARD32asInt(resp.ids);
        
    }

    




    public GLGenRenderbuffersReplyEnvelope(RawGLGenRenderbuffersReply resp, int encoderId) {
        super(resp, encoderId);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }



    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // The body excludes the 8 header bytes, so 4 ids need 48 - 8 = 40 bytes: 24 fixed plus 16.
        final XByteBuffer buf = outputBuffer.need(getSize() - 8);
        writeBody(response, buf);
    }


    @Override
    public void encode(SequenceNumberQueueEntry replyPattern, ForwarderClientState clientEncoderState, XEncodeBuffer buf) {
        encode(response, replyPattern, clientEncoderState, buf);
    }

    
}
