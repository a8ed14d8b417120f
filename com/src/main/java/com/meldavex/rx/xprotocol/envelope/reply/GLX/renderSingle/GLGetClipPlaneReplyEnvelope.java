/*
 * Converts the GLX GetClipPlane reply, whose body always holds four 64-bit doubles, between the
 * raw X wire form and the forwarder's compressed form. readBody and writeBody handle the wire
 * layout, which has 24 padding bytes before the doubles, while decode and encode carry only the
 * four values. The instance methods call the static ones for the wrapped response. The factory
 * field lets callers select this class by the GLX major opcode and the GetClipPlane minor opcode.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetClipPlaneReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * GLGetClipPlane
 *
 */

public final class GLGetClipPlaneReplyEnvelope extends XReplyEnvelope<RawGLGetClipPlaneReply> {
	public static GLGetClipPlaneReplyEnvelope create(int transport, int sequenceNumber, long replySequenceNumber, double equation[])
	{
		RawGLGetClipPlaneReply response = new RawGLGetClipPlaneReply(sequenceNumber, replySequenceNumber, equation);
		return new GLGetClipPlaneReplyEnvelope(response, transport);
	}

	public static GLGetClipPlaneReplyEnvelope readBody(int transport, int sequenceNumber, long replySequenceNumber, XByteBuffer input)
	{
        // The body is 24 padding bytes followed by four doubles (32 bytes). Together with the 8
        // bytes not read here, this gives the fixed size of 64.
        input.skipPAD8(24);  // PADDING

        // equation
        double[] equation = new double[4];
        input.getLISTofFLOAT64(equation);

        RawGLGetClipPlaneReply response = new RawGLGetClipPlaneReply(sequenceNumber, replySequenceNumber, equation);

        return new GLGetClipPlaneReplyEnvelope(response, transport);
	}

    /**
     * Writes 24 + 32 = 56 bytes, which equals getSize() - 8. This match holds only when the
     * equation array has exactly four entries.
     */
    public static void writeBody(RawGLGetClipPlaneReply response, XByteBuffer output) {
        output.putPAD8(24);  // PADDING
        
        // equation
        output.putLISTofFLOAT64(response.equation);
    }

    public static GLGetClipPlaneReplyEnvelope decode(int transport, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer input) {
        // equation
        double[] equation = input.decodeLISTofFLOAT64(4);

        // Sequence numbers come from the client and request caches rather than from the stream.
        RawGLGetClipPlaneReply response = new RawGLGetClipPlaneReply(clientCache.index, requestCache.sequenceNumber, equation);

        return new GLGetClipPlaneReplyEnvelope(response, transport);
    }

    public static void encode(RawGLGetClipPlaneReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer output) {
        // equation
        output.encodeLISTofFLOAT64(response.equation);
    }

    public final static IReplyFactory<RawGLGetClipPlaneReply> factory = new IReplyFactory<RawGLGetClipPlaneReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetClipPlane;
        }

        @Override
        public GLGetClipPlaneReplyEnvelope create(int transport, RawGLGetClipPlaneReply response) {
            return new GLGetClipPlaneReplyEnvelope(response, transport);
        }

        @Override
        public GLGetClipPlaneReplyEnvelope readBody(int transport, int sequenceNumber, byte secondDataByte, long replySequenceNumber, int length, XByteBuffer input) {
            // Neither the second data byte nor the reply length is needed, because the size never
            // varies.
            return GLGetClipPlaneReplyEnvelope.readBody(transport, sequenceNumber, replySequenceNumber, input);
        }

        @Override
        public GLGetClipPlaneReplyEnvelope decode(int transport, SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer input) {
            return GLGetClipPlaneReplyEnvelope.decode(transport, requestCache, clientCache, input);
        }
    };

    public GLGetClipPlaneReplyEnvelope(RawGLGetClipPlaneReply response, int transport) {
        super(response, transport);
    }

	public int getSize()
	{
		// Constant because the layout is fixed: 8 + 24 + 32 bytes.
		return 64;
	}

	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		XByteBuffer buffer = output.need(getSize() - 8);
        GLGetClipPlaneReplyEnvelope.writeBody(response, buffer);
	}

    @Override
    public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer output) {
        GLGetClipPlaneReplyEnvelope.encode(response, requestCache, clientCache, output);
    }
}
