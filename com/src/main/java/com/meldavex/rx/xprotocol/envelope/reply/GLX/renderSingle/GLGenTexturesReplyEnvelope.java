/*
 * Converts the GLX GenTextures reply between its X wire layout and the compressed stream form,
 * with no explicit count field: the number of texture names comes from the reply length. The
 * factory is keyed on the GLX major and GenTextures minor opcodes and sends wire replies to
 * readBody and compressed ones to decode, each wrapping a RawGLGenTexturesReply. The envelope's
 * getSize, writeBody and encode go back out through the static helpers. After the 8-byte header
 * the wire body is 24 pad bytes and then the names.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGenTexturesReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Reply to the GLX GenTextures single request, carrying the generated texture names.
 * The number of names is taken from the reply length.
 */
public final class GLGenTexturesReplyEnvelope extends XReplyEnvelope<RawGLGenTexturesReply> {


    /**
    * The reply factory.
    */
    public static final IReplyFactory<RawGLGenTexturesReply> factory =
            new IReplyFactory<RawGLGenTexturesReply>() {
        
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GenTextures;
        }
        
        @Override
        public GLGenTexturesReplyEnvelope create (int encoderId, RawGLGenTexturesReply reply) {
            return new GLGenTexturesReplyEnvelope(reply, encoderId);
        }
        
        @Override
        public GLGenTexturesReplyEnvelope readBody(int encoderId, int decoderId, byte data1, long sequenceNumber, int replyLength, XByteBuffer buf) {
            return GLGenTexturesReplyEnvelope.readBody(encoderId, decoderId, sequenceNumber, replyLength, buf);
        }
        
        @Override
        public GLGenTexturesReplyEnvelope decode(int serverDecoderIndex, SequenceNumberQueueEntry replyPattern, ForwarderClientState clientDecoderState, XDecodeBuffer buffer) {
            return GLGenTexturesReplyEnvelope.decode(serverDecoderIndex, replyPattern, clientDecoderState, buffer);
        }
        
    };




    /**
     * 32 fixed bytes plus 4 per name; 5 names give 52.
     */
    public static int getSize(RawGLGenTexturesReply resp) {
        int pos = 32;
        pos += 4 * resp.textures.length;
        return pos;
    }






    public static GLGenTexturesReplyEnvelope create(int encoderId, int decoderId, long sequenceNumber, int[] textures) {
        RawGLGenTexturesReply resp = new RawGLGenTexturesReply(decoderId, sequenceNumber, textures);
        return new GLGenTexturesReplyEnvelope(resp, encoderId);
    }




    /**
     * replyLength counts the 4-byte words after the 32-byte fixed part, so it is used directly as
     * the number of CARD32 names to read.
     */
    public static GLGenTexturesReplyEnvelope readBody(int encoderId, int decoderId, long sequenceNumber, int replyLength, XByteBuffer buf) {
        // The whole 24-byte fixed body after the header is padding.
        buf.skipPAD8(24);
        int n = replyLength;
        int [] textures = new int[n];
        buf.getLISTofCARD32asInt(textures);
        RawGLGenTexturesReply resp = new RawGLGenTexturesReply(decoderId, sequenceNumber, textures);
        return new GLGenTexturesReplyEnvelope(resp, encoderId);
    }




    /**
     * Mirrors readBody: 24 pad bytes, then one CARD32 per name.
     */
    public static void writeBody(RawGLGenTexturesReply resp, XByteBuffer buf) {
        buf.putPAD8(24);
        buf.putLISTofCARD32asInt(resp.textures);
    }




    public static GLGenTexturesReplyEnvelope decode(int serverDecoderIndex, SequenceNumberQueueEntry replyPattern, ForwarderClientState clientDecoderState, XDecodeBuffer buf) {
            // Reply body
        int n;
        // The count travels as a length rather than a field, matching encodeLength in encode, and
        // it must be read before the list.
        n = buf.decodeLength();
        int[] textures = buf.decodeLISTofCARD32asInt(n);
        // The client decoder's index and the queued pattern's sequence number tag the rebuilt
        // reply; serverDecoderIndex becomes its encoderId.
        RawGLGenTexturesReply resp = new RawGLGenTexturesReply(clientDecoderState.index, replyPattern.sequenceNumber, textures);
        return new GLGenTexturesReplyEnvelope(resp, serverDecoderIndex);
    }



    public static void encode(RawGLGenTexturesReply resp, SequenceNumberQueueEntry replyPattern, ForwarderClientState clientEncoderState, XEncodeBuffer buf) {
            // Reply body
        int n=(getSize(resp)-32)>>2;
        buf.encodeLength(n);
        buf.encodeLISTofCARD32asInt(resp.textures);
    }

    




    public GLGenTexturesReplyEnvelope(RawGLGenTexturesReply resp, int encoderId) {
        super(resp, encoderId);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }



    @Override
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Only the body goes into the buffer: 5 names need 52 - 8 = 44 bytes, 24 pad plus 20.
        final XByteBuffer buf = outputBuffer.need(getSize() - 8);
        writeBody(response, buf);
    }


    @Override
    public void encode(SequenceNumberQueueEntry replyPattern, ForwarderClientState clientEncoderState, XEncodeBuffer buf) {
        encode(response, replyPattern, clientEncoderState, buf);
    }

    
}
