/*
 * Converts the GLX GetInfoLogARB reply, a declared size and a log string, between its raw form,
 * the X wire layout and the compressed form. On the wire the body holds 4 pad bytes, the size and
 * 16 pad bytes ahead of the string; the compressed form keeps only the size and the string.
 * readBody and decode use the size field to read the string, while getSize measures the string
 * itself. Sizes stay consistent only when a reply built through create has a log whose length
 * equals size.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetInfoLogARBReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetInfoLogARBReplyEnvelope extends XReplyEnvelope<RawGLGetInfoLogARBReply> {
	/**
	 * Looked up by the GLX major opcode and the GetInfoLogARB minor opcode. readBody drops the
	 * data byte, which this layout does not use.
	 */
	public final static IReplyFactory<RawGLGetInfoLogARBReply> factory = new IReplyFactory<RawGLGetInfoLogARBReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum<?> getMinorOpCode() {
			return GLXOpCode.X_GLsop_GetInfoLogARB;
		}

		@Override
		public GLGetInfoLogARBReplyEnvelope create(final int serverIndex, final RawGLGetInfoLogARBReply response) {
			return new GLGetInfoLogARBReplyEnvelope(response, serverIndex);
		}

		@Override
		public GLGetInfoLogARBReplyEnvelope readBody(final int serverFlag, final int clientIndex, final byte data, final long sequenceNumber, final int bodyLength, final XByteBuffer buffer) {
			return GLGetInfoLogARBReplyEnvelope.readBody(serverFlag, clientIndex, sequenceNumber, bodyLength, buffer);
		}

		@Override
		public GLGetInfoLogARBReplyEnvelope decode(final int serverFlag, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
			return GLGetInfoLogARBReplyEnvelope.decode(serverFlag, requestCache, clientCache, buffer);
		}

	};

	public static int getSize(final RawGLGetInfoLogARBReply response) {
		// Adds 32 fixed bytes to the string and its pad to 4 bytes: a 5-character log gives 32 + 5
		// + 3 = 40.
		int size = 32;
		size += response.log.length();
		size += XByteBuffer.pad(response.log.length());
		return size;
	}

	public static GLGetInfoLogARBReplyEnvelope create(final int serverFlag, final int clientIndex, final long sequenceNumber, final int size, final String log) {
		final RawGLGetInfoLogARBReply raw = new RawGLGetInfoLogARBReply(clientIndex, sequenceNumber, size, log);
		return new GLGetInfoLogARBReplyEnvelope(raw, serverFlag);
	}

	public static GLGetInfoLogARBReplyEnvelope readBody(final int serverFlag, final int clientIndex, final long sequenceNumber, final int bodyLength, final XByteBuffer buffer) {
		buffer.skipPAD8(4);

		final int size = buffer.getINT32();

		buffer.skipPAD8(16);

		// Only the size field sets how many characters are read; bodyLength is not consulted.
		final String log = buffer.getSTRING8(size, true);

		final RawGLGetInfoLogARBReply raw = new RawGLGetInfoLogARBReply(clientIndex, sequenceNumber, size, log);
		return new GLGetInfoLogARBReplyEnvelope(raw, serverFlag);
	}

	public static void writeBody(final RawGLGetInfoLogARBReply response, final XByteBuffer buffer) {
		buffer.putPAD8(4);
		buffer.putINT32(response.size);
		buffer.putPAD8(16);
		buffer.putSTRING8(response.log, true);
	}

	public static GLGetInfoLogARBReplyEnvelope decode(final int serverFlag, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// The size comes before the string in the compressed stream and tells decodeString how
		// much to read, so encode must write it first.
		final int size = buffer.decodeINT32();

		final String log = buffer.decodeString(size);

		final RawGLGetInfoLogARBReply raw = new RawGLGetInfoLogARBReply(clientCache.index, requestCache.sequenceNumber, size, log);
		return new GLGetInfoLogARBReplyEnvelope(raw, serverFlag);
	}

	public static void encode(final RawGLGetInfoLogARBReply response, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		// Sends the stored size rather than log.length(), so any mismatch between the two reaches
		// decode unchanged.
		buffer.encodeINT32(response.size);

		buffer.encodeString(response.log);
	}

	public GLGetInfoLogARBReplyEnvelope(final RawGLGetInfoLogARBReply response, final int serverFlag) {
		super(response, serverFlag);
	}

	@Override
	public int getSize() {
		return getSize(response);
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> output) {
		// With a 5-character log this reserves 40-8=32 bytes: 4 pad, 4 size, 16 pad, 5 characters
		// and 3 pad.
		final XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}

}
