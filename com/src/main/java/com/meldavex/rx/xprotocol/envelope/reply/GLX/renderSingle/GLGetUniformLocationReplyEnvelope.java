/*
 * Converts the GLX GetUniformLocationARB reply between the raw X wire layout, a compact stream
 * form and the RawGLGetUniformLocationReply value. The reply has a fixed size: after the 8-byte
 * header come a CARD32 retval, an INT32 size and 16 pad bytes, for 32 bytes in all. The raw read
 * and write work on the 24-byte body, while decode and encode carry just the two values, in the
 * same order.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetUniformLocationReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetUniformLocationReplyEnvelope extends XReplyEnvelope<RawGLGetUniformLocationReply> {
	/**
	 * The factory maps the GLX major opcode and this minor opcode to the static methods; its
	 * readBody drops both the data byte and the length, since the layout is fixed.
	 */
	public final static IReplyFactory<RawGLGetUniformLocationReply> factory = new IReplyFactory<RawGLGetUniformLocationReply>() {

			@Override
			public OpCode getMajorOpCode() {
				return OpCode.GLX;
			}

			@Override
			public Enum getMinorOpCode() {
				return GLXOpCode.X_GLsop_GetUniformLocationARB;
			}

			@Override
			public GLGetUniformLocationReplyEnvelope create(int serverIndex, RawGLGetUniformLocationReply response) {
				return new GLGetUniformLocationReplyEnvelope(response, serverIndex);
			}

			@Override
			public GLGetUniformLocationReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, int length, XByteBuffer buffer) {
				return GLGetUniformLocationReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
			}

			@Override
			public GLGetUniformLocationReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XDecodeBuffer buffer) {
				return GLGetUniformLocationReplyEnvelope.decode(serverIndex, requestCacheEntry, clientCache, buffer);
			}
		};

	public static GLGetUniformLocationReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int retval, int size) {
		RawGLGetUniformLocationReply response = new RawGLGetUniformLocationReply(clientIndex, sequenceNumber, retval, size);
		return new GLGetUniformLocationReplyEnvelope(response, serverIndex);
	}

	public static GLGetUniformLocationReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
		// retval is read first and size second; writeBody, decode and encode keep this order.
		int retval = buffer.getCARD32asInt();
		int size = buffer.getINT32();
		// These 16 pad bytes complete the 24-byte body: 4 for retval, 4 for size and 16 of
		// padding.
		buffer.skipPAD8(16);
		RawGLGetUniformLocationReply response = new RawGLGetUniformLocationReply(clientIndex, sequenceNumber, retval, size);
		return new GLGetUniformLocationReplyEnvelope(response, serverIndex);
	}

	public static void writeBody(RawGLGetUniformLocationReply response, XByteBuffer buffer) {
		buffer.putCARD32asInt((int)response.retval);
		buffer.putINT32(response.size);
		buffer.putPAD8(16);
	}

	/**
	 * The padding is not part of the compact form, so only the two 4-byte values are decoded.
	 */
	public static GLGetUniformLocationReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int retval = buffer.decodeCARD32asInt();
		int size = buffer.decodeINT32();
		RawGLGetUniformLocationReply response = new RawGLGetUniformLocationReply(clientCache.index, requestCacheEntry.sequenceNumber, retval, size);
		return new GLGetUniformLocationReplyEnvelope(response, serverIndex);
	}

	public static void encode(RawGLGetUniformLocationReply response, SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		buffer.encodeCARD32asInt((int)response.retval);
		buffer.encodeINT32(response.size);
	}
	
	public GLGetUniformLocationReplyEnvelope(RawGLGetUniformLocationReply response, int serverIndex) {
		super(response, serverIndex);
	}

	@Override
	public int getSize() {
		// Always 32 bytes: the 8-byte header plus the 24-byte body, whatever values the reply
		// holds.
		return 32;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// 24 is getSize() minus the 8 bytes that writeBody does not write, and it matches what
		// writeBody writes.
		XByteBuffer data = buffer.need(24);
		writeBody(response, data);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		encode(response, requestCacheEntry, clientCache, buffer);
	}

}
