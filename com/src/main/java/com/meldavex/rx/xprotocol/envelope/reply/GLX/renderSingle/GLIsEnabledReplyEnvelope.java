/*
 * Converts the GLX IsEnabled reply between raw bytes, a RawGLIsEnabledReply wrapped in this
 * envelope, and the compressed stream. The reply is a fixed 32-byte reply whose only field is ret.
 * Unlike a signed read, ret is read, written, encoded and decoded as a CARD32 held in an int, and
 * all four paths use that same form. The factory connects the GLX major and IsEnabled minor
 * opcodes to readBody and decode.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLIsEnabledReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLIsEnabledReplyEnvelope extends XReplyEnvelope<RawGLIsEnabledReply> {

	/**
	 * readBody ignores detail and dataLength since the body is always 24 bytes after the header.
	 */
	public static final IReplyFactory<RawGLIsEnabledReply> factory = new IReplyFactory<RawGLIsEnabledReply>() {

		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.X_GLsop_IsEnabled;
		}

		@Override
		public GLIsEnabledReplyEnvelope create(int index, RawGLIsEnabledReply response) {
			return new GLIsEnabledReplyEnvelope(response, index);
		}

		@Override
		public GLIsEnabledReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber,
				int dataLength, XByteBuffer buffer) {
			return GLIsEnabledReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
		}

		@Override
		public GLIsEnabledReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLIsEnabledReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
		}

	};

	public GLIsEnabledReplyEnvelope(RawGLIsEnabledReply response, int index) {
		super(response, index);
	}

	/**
	 * Builds an envelope from known values: client index and sequence number go into the raw
	 * reply, and the server index goes to the envelope.
	 */
	public static GLIsEnabledReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int ret) {
		RawGLIsEnabledReply request = new RawGLIsEnabledReply(clientIndex, sequenceNumber, ret);
		return new GLIsEnabledReplyEnvelope(request, serverIndex);
	}

	/**
	 * Reads ret at bytes 8-11, then skips 20 pad bytes so the buffer ends exactly at byte 32.
	 */
	public static GLIsEnabledReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber,
			XByteBuffer buffer) {

		// Ret
		int ret = buffer.getCARD32asInt();
		// Unused	12-31
		buffer.skipPAD8(20);

		RawGLIsEnabledReply request = new RawGLIsEnabledReply(clientIndex, sequenceNumber, ret);
		return new GLIsEnabledReplyEnvelope(request, serverIndex);
	}

	public static void writeBody(RawGLIsEnabledReply response, XByteBuffer buffer) {
		// Ret
		buffer.putCARD32asInt(response.ret);
		// Unused
		buffer.putPAD8(20);
	}

	/**
	 * Only ret is present in the compressed stream. The client index and sequence number come from
	 * clientCache and requestCache, which must belong to the matching request.
	 */
	public static GLIsEnabledReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Ret
		int ret = buffer.decodeCARD32asInt();

		RawGLIsEnabledReply request = new RawGLIsEnabledReply(clientCache.index, requestCache.sequenceNumber, ret);
		return new GLIsEnabledReplyEnvelope(request, serverIndex);
	}

	/**
	 * Must stay paired with decodeCARD32asInt in decode, otherwise the compressed stream would be
	 * read with a different method than it was written with.
	 */
	public static void encode(RawGLIsEnabledReply response, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// Ret
		buffer.encodeCARD32asInt(response.ret);
	}

	@Override
	public int getSize() {
		// The size is fixed: 8 header bytes + 4 ret + 20 padding.
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Subtracts the 8 header bytes that the static writeBody does not write, leaving 24 bytes
		// for ret and padding.
		XByteBuffer buffer = output.need(getSize() - 8);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCache, clientCache, buffer);
	}
}
