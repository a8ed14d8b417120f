/*
 * Converts the GLX GenProgramsARB reply between its X wire layout and the compressed stream form.
 * The factory binds the GLX major opcode and this minor opcode to the static readBody and decode
 * methods, which build an envelope around a RawGLGenProgramsReply. The instance methods getSize,
 * writeBody and encode go the other way through the matching static helpers. After the 8-byte
 * header the wire body is 4 pad bytes, the INT32 count n, 16 pad bytes, then n CARD32 names. The
 * compressed form keeps only n and the names, so readBody/writeBody and decode/encode must each
 * keep their field order in step.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenProgramsReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Reply to the GLX GenProgramsARB single request, carrying <i>n</i> new program names.
 */
public final class GLGenProgramsReplyEnvelope extends XReplyEnvelope<RawGLGenProgramsReply> {


    /**
    * The reply factory.
    */
    public static final IReplyFactory<RawGLGenProgramsReply> factory =
            new IReplyFactory<RawGLGenProgramsReply>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GenProgramsARB;
        }
        
        @Override
        public GLGenProgramsReplyEnvelope create (int encoderId, RawGLGenProgramsReply reply) {
            return new GLGenProgramsReplyEnvelope(reply, encoderId);
        }
        
        // The data1 header byte is passed in but not used; readBody starts at the first body byte
        // after the 8-byte header.
        @Override
        public GLGenProgramsReplyEnvelope readBody(int encoderId, int decoderId, byte data1, long sequenceNumber, int replyLength, XByteBuffer buf) {
            return GLGenProgramsReplyEnvelope.readBody(encoderId, decoderId, sequenceNumber, replyLength, buf);
        }
        
        @Override
        public GLGenProgramsReplyEnvelope decode(int serverDecoderIndex, SequenceNumberQueueEntry replyPattern, ForwarderClientState clientDecoderState, XDecodeBuffer buffer) {
            return GLGenProgramsReplyEnvelope.decode(serverDecoderIndex, replyPattern, clientDecoderState, buffer);
        }
        
    };




    /**
     * Full reply size in bytes: the 32-byte fixed part plus 4 per name, counted from the array
     * length; e.g. 3 names give 32 + 12 = 44.
     */
    public static int getSize(RawGLGenProgramsReply resp) {
        int pos = 32;
        pos += 4 * resp.programs.length;
        return pos;
    }






    public static GLGenProgramsReplyEnvelope create(int encoderId, int decoderId, long sequenceNumber, int n, int[] programs) {
        RawGLGenProgramsReply resp = new RawGLGenProgramsReply(decoderId, sequenceNumber, n, programs);
        return new GLGenProgramsReplyEnvelope(resp, encoderId);
    }




    public static GLGenProgramsReplyEnvelope readBody(int encoderId, int decoderId, long sequenceNumber, int replyLength, XByteBuffer buf) {
        buf.skipPAD8(4);
        int n;
        n = buf.getINT32();
        // Rejects a negative count or one above replyLength before the array is allocated, so a
        // corrupt count cannot cause a negative or huge allocation.
        if (n < 0 || n > replyLength) {
            throw new IllegalArgumentException("GenPrograms reply count " + n + " does not fit reply length " + replyLength);
        }
        buf.skipPAD8(16);
        int [] programs = new int[n];
        buf.getLISTofCARD32asInt(programs);
        RawGLGenProgramsReply resp = new RawGLGenProgramsReply(decoderId, sequenceNumber, n, programs);
        return new GLGenProgramsReplyEnvelope(resp, encoderId);
    }




    public static void writeBody(RawGLGenProgramsReply resp, XByteBuffer buf) {
        buf.putPAD8(4);
        buf.putINT32(resp.n);
        buf.putPAD8(16);
        buf.putLISTofCARD32asInt(resp.programs);
    }




    /**
     * Reads fields in the order encode writes them. The reply is tagged with the client decoder's
     * index and the sequence number from the queued pattern, while serverDecoderIndex becomes the
     * envelope's encoderId.
     */
    public static GLGenProgramsReplyEnvelope decode(int serverDecoderIndex, SequenceNumberQueueEntry replyPattern, ForwarderClientState clientDecoderState, XDecodeBuffer buf) {
            // Reply body
        int n = buf.decodeINT32();
        int[] programs = buf.decodeLISTofCARD32asInt(n);
        
        RawGLGenProgramsReply resp = new RawGLGenProgramsReply(clientDecoderState.index, replyPattern.sequenceNumber, n, programs);
        return new GLGenProgramsReplyEnvelope(resp, serverDecoderIndex);
    }



    public static void encode(RawGLGenProgramsReply resp, SequenceNumberQueueEntry replyPattern, ForwarderClientState clientEncoderState, XEncodeBuffer buf) {
            // Reply body
        buf.encodeINT32(resp.n);
        buf.encodeLISTofCARD32asInt(resp.programs);
        
    }

    




    public GLGenProgramsReplyEnvelope(RawGLGenProgramsReply resp, int encoderId) {
        super(resp, encoderId);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }



    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Requests the size minus the 8 header bytes, which are not written here; 3 names need 44
        // - 8 = 36 bytes, 24 fixed plus 12 for the list.
        final XByteBuffer buf = outputBuffer.need(getSize() - 8);
        writeBody(response, buf);
    }


    @Override
    public void encode(SequenceNumberQueueEntry replyPattern, ForwarderClientState clientEncoderState, XEncodeBuffer buf) {
        encode(response, replyPattern, clientEncoderState, buf);
    }

    
}
