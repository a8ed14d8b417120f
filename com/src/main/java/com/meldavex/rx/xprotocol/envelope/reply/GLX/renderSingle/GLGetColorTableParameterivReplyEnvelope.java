/*
 * Converts the GLX GetColorTableParameteriv reply between the raw X wire form and the forwarder's
 * compressed form, with the values held in a RawGLXNewSingleInteger. The count n chooses the shape
 * everywhere. A count of 1 puts one INT32 param in the fixed part followed by 12 padding bytes;
 * any other count puts 16 padding bytes and then an n-entry INT32 list params. readBody and
 * writeBody follow the padded wire layout, while decode and encode send only n and the values. The
 * factory field lets callers select this class by the GLX major opcode and the
 * GetColorTableParameteriv minor opcode, and the instance methods call the static ones.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetColorTableParameterivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * GLGetColorTableParameteriv
 *
 */

public final class GLGetColorTableParameterivReplyEnvelope extends XReplyEnvelope<RawGLGetColorTableParameterivReply> {
    /**
     * Returns the full reply size in bytes. n == 1 gives 16 + 4 + 12 = 32, and n = 2 gives 16 + 16
     * + 4 * 2 = 40, since each integer occupies four bytes.
     */
    public static int getSize(RawGLGetColorTableParameterivReply response) {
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
            // Sized from params.length rather than n, so the two must agree in any single passed
            // to create.
            size += 4 * response.single.params.length;
        }

        return size;
    }

	public static GLGetColorTableParameterivReplyEnvelope create(int transport, int sequenceNumber, long replySequenceNumber, RawGLXNewSingleInteger single)
	{
		RawGLGetColorTableParameterivReply response = new RawGLGetColorTableParameterivReply(sequenceNumber, replySequenceNumber, single);
		return new GLGetColorTableParameterivReplyEnvelope(response, transport);
	}

	/**
	 * Parses the body after the header fields that arrive as arguments; length only serves to
	 * bound the list.
	 */
	public static GLGetColorTableParameterivReplyEnvelope readBody(int transport, int sequenceNumber, long replySequenceNumber, int length, XByteBuffer input)
	{
        input.skipPAD8(4);  // PADDING

        // n
        int n = input.getCARD32asInt();

        // param
        int param;
        if (n == 1) {
            param = input.getINT32();
        }
        else {
            // Filler only; when n != 1 the real values are in params, and param is never written.
            param = 0;
        }

        if (n == 1) {
            input.skipPAD8(12);  // PADDING
        }

        if (n != 1) {
            input.skipPAD8(16);  // PADDING
        }

        // params
        int[] params;
        if (n != 1) {
            // One integer per four-byte unit of reply length means n can be at most length. A
            // negative n stands for a CARD32 beyond the int range and is shown unsigned, so n = -2
            // prints 4294967294. The check comes before new int[n] to avoid allocating from an
            // unchecked count.
            if (n < 0 || n > length) {
                throw new IllegalArgumentException("GetColorTableParameteriv reply count " + (n & 0xFFFFFFFFL) + " exceeds reply length " + length);
            }
            params = new int[n];
            input.getLISTofINT32(params);
        }
        else {
            params = null;
        }

        // Groups n, param and params so the writers test only single.n.
        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);

        RawGLGetColorTableParameterivReply response = new RawGLGetColorTableParameterivReply(sequenceNumber, replySequenceNumber, single);

        return new GLGetColorTableParameterivReplyEnvelope(response, transport);
	}

    /**
     * Emits getSize() - 8 bytes. With n = 2 that is 4 + 4 + 16 + 8 = 32, against a getSize of 40.
     */
    public static void writeBody(RawGLGetColorTableParameterivReply response, XByteBuffer output) {
        output.putPAD8(4);  // PADDING
        
        // n
        output.putCARD32asInt(response.single.n);

        // param
        if (response.single.n == 1) {
            output.putINT32(response.single.param);
        }

        if (response.single.n == 1) {
            output.putPAD8(12);  // PADDING
        }
        
        if (response.single.n != 1) {
            output.putPAD8(16);  // PADDING
        }

        // params
        if (response.single.n != 1) {
            output.putLISTofINT32(response.single.params);
        }
    }

    /**
     * Same field order as encode: n, then one integer or n integers, with no padding. The sequence
     * fields are filled from the client and request caches.
     */
    public static GLGetColorTableParameterivReplyEnvelope decode(int transport, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer input) {

        // n
        int n = input.decodeCARD32asInt();

        // param
        int param;
        if (n == 1) {
            param = input.decodeINT32();
        }
        else {
            param = 0;
        }

        // params
        int[] params;
        if (n != 1) {
            params = input.decodeLISTofINT32(n);
        }
        else {
            params = null;
        }

        RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);

        RawGLGetColorTableParameterivReply response = new RawGLGetColorTableParameterivReply(clientCache.index, requestCache.sequenceNumber, single);

        return new GLGetColorTableParameterivReplyEnvelope(response, transport);
    }

    public static void encode(RawGLGetColorTableParameterivReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer output) {
        // n
        output.encodeCARD32asInt(response.single.n);

        // param
        if (response.single.n == 1) {
            output.encodeINT32(response.single.param);
        }

        // params
        if (response.single.n != 1) {
            // The list must hold exactly single.n entries, because decode reads back that many
            // integers.
            output.encodeLISTofINT32(response.single.params);
        }
    }

    /**
     * Ties the GLX major opcode and the GetColorTableParameteriv minor opcode to this class's
     * create, readBody and decode.
     */
    public final static IReplyFactory<RawGLGetColorTableParameterivReply> factory = new IReplyFactory<RawGLGetColorTableParameterivReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetColorTableParameteriv;
        }

        @Override
        public GLGetColorTableParameterivReplyEnvelope create(int transport, RawGLGetColorTableParameterivReply response) {
            return new GLGetColorTableParameterivReplyEnvelope(response, transport);
        }

        @Override
        public GLGetColorTableParameterivReplyEnvelope readBody(int transport, int sequenceNumber, byte secondDataByte, long replySequenceNumber, int length, XByteBuffer input) {
            // The second header data byte plays no part in this reply.
            return GLGetColorTableParameterivReplyEnvelope.readBody(transport, sequenceNumber, replySequenceNumber, length, input);
        }

        @Override
        public GLGetColorTableParameterivReplyEnvelope decode(int transport, SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer input) {
            return GLGetColorTableParameterivReplyEnvelope.decode(transport, requestCache, clientCache, input);
        }
    };

    public GLGetColorTableParameterivReplyEnvelope(RawGLGetColorTableParameterivReply response, int transport) {
        super(response, transport);
    }

	public int getSize()
	{
		return GLGetColorTableParameterivReplyEnvelope.getSize(response);
	}

	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Reserves the reply size minus the 8 bytes that writeBody leaves out.
		XByteBuffer buffer = output.need(getSize() - 8);
        GLGetColorTableParameterivReplyEnvelope.writeBody(response, buffer);
	}

    @Override
    public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer output) {
        GLGetColorTableParameterivReplyEnvelope.encode(response, requestCache, clientCache, output);
    }
}
