/*
 * Converts the GLX GetBufferSubData reply between its raw X wire form and the forwarder's
 * compressed form. The static methods do the work, and the instance methods call them for the
 * wrapped response. readBody and writeBody handle the padded wire layout, while decode and encode
 * carry only the count and the data, with no padding. Every method branches on the count n: when n
 * is 1 the reply holds a single byte param, and otherwise it holds a byte list params of length n.
 * The factory field lets callers select this class by the GLX major opcode and the
 * GetBufferSubData minor opcode.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetBufferSubDataReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * GLGetBufferSubData
 *
 */

public final class GLGetBufferSubDataReplyEnvelope extends XReplyEnvelope<RawGLGetBufferSubDataReply> {
    /**
     * Returns the total reply size in bytes. Both branches start from the 16-byte base and add 16
     * more fixed bytes, so n == 1 always gives 32, while n = 5 gives 16 + 16 + 5 + pad(5).
     */
    public static int getSize(RawGLGetBufferSubDataReply response) {
        int size = 16;

        // param
        if (response.n == 1) {
            size += 1;
        }

        // param (PADDING)
        if (response.n == 1) {
            size += 15;
        }

        // params (PADDING)
        if (response.n != 1) {
            size += 16;
        }

        // params
        if (response.n != 1) {
            // Uses params.length rather than n, so a reply built through create must keep the
            // array length equal to n.
            size += response.params.length;
            size += XByteBuffer.pad(response.params.length);
        }

        return size;
    }

	public static GLGetBufferSubDataReplyEnvelope create(int transport, int sequenceNumber, long replySequenceNumber, int n, byte param, byte params[])
	{
		RawGLGetBufferSubDataReply response = new RawGLGetBufferSubDataReply(sequenceNumber, replySequenceNumber, n, param, params);
		return new GLGetBufferSubDataReplyEnvelope(response, transport);
	}

	/**
	 * Reads the body after the header fields that are passed in as arguments; length is the reply
	 * length from that header and only bounds the list size.
	 */
	public static GLGetBufferSubDataReplyEnvelope readBody(int transport, int sequenceNumber, long replySequenceNumber, int length, XByteBuffer input)
	{
        input.skipPAD8(4);  // PADDING

        // n
        int n = input.getCARD32asInt();

        // param
        byte param;
        if (n == 1) {
            param = input.getCARD8asByte();
        }
        else {
            // Zero is only a filler when the data lives in params; writeBody and encode never emit
            // param when n != 1.
            param = 0;
        }

        if (n == 1) {
            input.skipPAD8(15);  // PADDING
        }

        if (n != 1) {
            input.skipPAD8(16);  // PADDING
        }

        // params
        byte[] params;
        if (n != 1) {
            // X reply lengths count four-byte units, so a byte list cannot exceed 4 * length
            // entries. A negative n comes from a CARD32 above the int range, and the mask prints
            // it unsigned, so n = -1 shows as 4294967295. The check runs before allocation, so an
            // oversized count never creates a huge array.
            if (n < 0 || n > 4L * length) {
                throw new IllegalArgumentException("GetBufferSubData reply count " + (n & 0xFFFFFFFFL) + " exceeds reply length " + length);
            }
            params = new byte[n];
            input.getLISTofCARD8asByte(params, true);
        }
        else {
            params = null;
        }

        RawGLGetBufferSubDataReply response = new RawGLGetBufferSubDataReply(sequenceNumber, replySequenceNumber, n, param, params);

        return new GLGetBufferSubDataReplyEnvelope(response, transport);
	}

    /**
     * Must write exactly getSize() - 8 bytes. For n == 1 that is 4 + 4 + 1 + 15 = 24, against a
     * getSize of 32.
     */
    public static void writeBody(RawGLGetBufferSubDataReply response, XByteBuffer output) {
        output.putPAD8(4);  // PADDING
        
        // n
        output.putCARD32asInt(response.n);

        // param
        if (response.n == 1) {
            output.putCARD8asByte(response.param);
        }

        if (response.n == 1) {
            output.putPAD8(15);  // PADDING
        }
        
        if (response.n != 1) {
            output.putPAD8(16);  // PADDING
        }

        // params
        if (response.n != 1) {
            output.putLISTofCARD8asByte(response.params, true);
        }
    }

    /**
     * Reads fields in the same order encode writes them: n, then either the single byte or an
     * n-element list, with no padding. The reply's sequence fields are taken from the client and
     * request caches, not from the stream.
     */
    public static GLGetBufferSubDataReplyEnvelope decode(int transport, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer input) {

        // n
        int n = input.decodeCARD32asInt();

        // param
        byte param;
        if (n == 1) {
            param = input.decodeCARD8asByte();
        }
        else {
            param = 0;
        }

        // params
        byte[] params;
        if (n != 1) {
            params = input.decodeLISTofCARD8asByte(n);
        }
        else {
            params = null;
        }

        RawGLGetBufferSubDataReply response = new RawGLGetBufferSubDataReply(clientCache.index, requestCache.sequenceNumber, n, param, params);

        return new GLGetBufferSubDataReplyEnvelope(response, transport);
    }

    /**
     * decode reads these fields back in exactly this order and branches on the same n == 1 test,
     * so the two methods must change together.
     */
    public static void encode(RawGLGetBufferSubDataReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer output) {
        // n
        output.encodeCARD32asInt(response.n);

        // param
        if (response.n == 1) {
            output.encodeCARD8asByte(response.param);
        }

        // params
        if (response.n != 1) {
            output.encodeLISTofCARD8asByte(response.params);
        }
    }

    /**
     * Lookup entry that ties the GLX major opcode and the GetBufferSubData minor opcode to this
     * class's constructor, readBody and decode.
     */
    public final static IReplyFactory<RawGLGetBufferSubDataReply> factory = new IReplyFactory<RawGLGetBufferSubDataReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_GetBufferSubData;
        }

        @Override
        public GLGetBufferSubDataReplyEnvelope create(int transport, RawGLGetBufferSubDataReply response) {
            return new GLGetBufferSubDataReplyEnvelope(response, transport);
        }

        @Override
        public GLGetBufferSubDataReplyEnvelope readBody(int transport, int sequenceNumber, byte secondDataByte, long replySequenceNumber, int length, XByteBuffer input) {
            // The second header data byte is not used by this reply.
            return GLGetBufferSubDataReplyEnvelope.readBody(transport, sequenceNumber, replySequenceNumber, length, input);
        }

        @Override
        public GLGetBufferSubDataReplyEnvelope decode(int transport, SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer input) {
            return GLGetBufferSubDataReplyEnvelope.decode(transport, requestCache, clientCache, input);
        }
    };

    public GLGetBufferSubDataReplyEnvelope(RawGLGetBufferSubDataReply response, int transport) {
        super(response, transport);
    }

	public int getSize()
	{
		return GLGetBufferSubDataReplyEnvelope.getSize(response);
	}

	public void writeBody(OutputBuffer<XByteBuffer> output)
	{
		// Requests the reply size minus the 8 bytes that writeBody never writes, which matches the
		// 24 fixed bytes writeBody emits before the list.
		XByteBuffer buffer = output.need(getSize() - 8);
        GLGetBufferSubDataReplyEnvelope.writeBody(response, buffer);
	}

    @Override
    public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer output) {
        GLGetBufferSubDataReplyEnvelope.encode(response, requestCache, clientCache, output);
    }
}
