/*
 * Converts the GLX GetColorTableParameterfv reply between the raw X wire form and the forwarder's
 * compressed form, with the values held in a RawGLXNewSingleFloat. Each method branches on the
 * count n. When n is 1, a single float param sits in the fixed part; for any other count, a float
 * list params of n entries follows 16 padding bytes. readBody and writeBody handle the padded wire
 * layout, while decode and encode carry just n and the values. Instance methods call the static
 * ones, and the factory field selects this class by the GLX major opcode and the
 * GetColorTableParameterfv minor opcode.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetColorTableParameterfvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * GLGetColorTableParameterfv
 *
 */

public final class GLGetColorTableParameterfvReplyEnvelope extends XReplyEnvelope<RawGLGetColorTableParameterfvReply> {
    /**
     * Returns the bytes in the whole reply. n == 1 gives 16 + 4 + 12 = 32, while n = 3 gives 16 +
     * 16 + 4 * 3 = 44. Each float takes four bytes, so the list needs no extra padding.
     */
    public static int getSize(RawGLGetColorTableParameterfvReply response) {
        int size = 16;

        // param
        if (response.single.n == 1) {
            size += 4;
        }

        // param (PADDING)
        if (response.single.n == 1) {
            size += 12;
        }

        // params (PADDING)
        if (response.single.n != 1) {
            size += 16;
        }

        // params
        if (response.single.n != 1) {
            // Uses params.length rather than n, so a single built through create must keep the two
            // consistent.
            size += 4 * response.single.params.length;
        }

        return size;
    }

	public static GLGetColorTableParameterfvReplyEnvelope create(int transport, int sequenceNumber, long replySequenceNumber, RawGLXNewSingleFloat single)
	{
		RawGLGetColorTableParameterfvReply response = new RawGLGetColorTableParameterfvReply(sequenceNumber, replySequenceNumber, single);
		return new GLGetColorTableParameterfvReplyEnvelope(response, transport);
	}

	public static GLGetColorTableParameterfvReplyEnvelope readBody(int transport, int sequenceNumber, long replySequenceNumber, int length, XByteBuffer input)
	{
        // Consumes the body that follows the header fields passed in as arguments; length is used
        // only to bound the list.
        input.skipPAD8(4);  // PADDING

        // n
        int n = input.getCARD32asInt();

        // param
        float param;
        if (n == 1) {
            param = input.getFLOAT32();
        }
        else {
            // Placeholder for when the values arrive in params; writeBody and encode skip param
            // whenever n != 1.
            param = 0.0f;
        }

        if (n == 1) {
            input.skipPAD8(12);  // PADDING
        }

        if (n != 1) {
            input.skipPAD8(16);  // PADDING
        }

        // params
        float[] params;
        if (n != 1) {
            // Each float fills one four-byte unit of the reply length, so n may not exceed length.
            // An n below zero means a CARD32 too large for int, which the mask prints unsigned.
            // Validating before allocation keeps an oversized count from creating a huge array.
            if (n < 0 || n > length) {
                throw new IllegalArgumentException("GetColorTableParameterfv reply count " + (n & 0xFFFFFFFFL) + " exceeds reply length " + length);
            }
            params = new float[n];
            input.getLISTofFLOAT32(params);
        }
        else {
            params = null;
        }

        // Bundles n, param and params so the writers can branch on single.n alone.
        RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);

        RawGLGetColorTableParameterfvReply response = new RawGLGetColorTableParameterfvReply(sequenceNumber, replySequenceNumber, single);

        return new GLGetColorTableParameterfvReplyEnvelope(response, transport);
	}

    /**
     * Writes getSize() - 8 bytes: for n == 1 that is 4 + 4 + 4 + 12 = 24, against a getSize of 32.
     */
    public static void writeBody(RawGLGetColorTableParameterfvReply response, XByteBuffer output) {
        output.putPAD8(4);  // PADDING
        
        // n
        output.putCARD32asInt(response.single.n);

        // param
        if (response.single.n == 1) {
            output.putFLOAT32(response.single.param);
        }

        if (response.single.n == 1) {
            output.putPAD8(12);  // PADDING
        }
        
        if (response.single.n != 1) {
            output.putPAD8(16);  // PADDING
        }

        // params
        if (response.single.n != 1) {
            output.putLISTofFLOAT32(response.single.params);
        }
    }

    /**
     * Reads in encode's order: n, then either the single float or n floats, with no padding. The
     * sequence fields come from the caches rather than from the stream.
     */
    public static GLGetColorTableParameterfvReplyEnvelope decode(int transport, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer input) {

        // n
        int n = input.decodeCARD32asInt();

        // param
        float param;
        if (n == 1) {
            param = input.decodeFLOAT32();
        }
        else {
            param = 0.0f;
        }

        // params
        float[] params;
        if (n != 1) {
            params = input.decodeLISTofFLOAT32(n);
        }
        else {
            params = null;
        }

        RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);

        RawGLGetColorTableParameterfvReply response = new RawGLGetColorTableParameterfvReply(clientCache.index, requestCache.sequenceNumber, single);

        return new GLGetColorTableParameterfvReplyEnvelope(response, transport);
    }

    public static void encode(RawGLGetColorTableParameterfvReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer output) {
        // n
        output.encodeCARD32asInt(response.single.n);

        // param
        if (response.single.n == 1) {
            output.encodeFLOAT32(response.single.param);
        }

        // params
        if (response.single.n != 1) {
            // decode reads back exactly single.n floats, so the list length must equal n for the
            // stream to stay aligned.
            output.encodeLISTofFLOAT32(response.single.params);
        }
    }

    /**
     * Registers this class under the GLX major opcode and the GetColorTableParameterfv minor
     * opcode for reply lookup.
     */
    public final static IReplyFactory<RawGLGetColorTableParameterfvReply> factory = new IReplyFactory<RawGLGetColorTableParameterfvReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetColorTableParameterfv;
        }

        @Override
        public GLGetColorTableParameterfvReplyEnvelope create(int transport, RawGLGetColorTableParameterfvReply response) {
            return new GLGetColorTableParameterfvReplyEnvelope(response, transport);
        }

        @Override
        public GLGetColorTableParameterfvReplyEnvelope readBody(int transport, int sequenceNumber, byte secondDataByte, long replySequenceNumber, int length, XByteBuffer input) {
            // The second header data byte is ignored for this reply.
            return GLGetColorTableParameterfvReplyEnvelope.readBody(transport, sequenceNumber, replySequenceNumber, length, input);
        }

        @Override
        public GLGetColorTableParameterfvReplyEnvelope decode(int transport, SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer input) {
            return GLGetColorTableParameterfvReplyEnvelope.decode(transport, requestCache, clientCache, input);
        }
    };

    public GLGetColorTableParameterfvReplyEnvelope(RawGLGetColorTableParameterfvReply response, int transport) {
        super(response, transport);
    }

	public int getSize()
	{
		return GLGetColorTableParameterfvReplyEnvelope.getSize(response);
	}

	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Asks for the reply size minus the 8 bytes that writeBody never writes.
		XByteBuffer buffer = output.need(getSize() - 8);
        GLGetColorTableParameterfvReplyEnvelope.writeBody(response, buffer);
	}

    @Override
    public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer output) {
        GLGetColorTableParameterfvReplyEnvelope.encode(response, requestCache, clientCache, output);
    }
}
