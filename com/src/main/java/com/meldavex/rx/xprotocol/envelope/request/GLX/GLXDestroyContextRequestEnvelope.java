/*
 * Converts a GLX DestroyContext request, whose only field is the context id cid, between raw wire
 * bytes, the bit-packed compressed stream and a replay copy with a remapped id. The static helpers
 * do the work on a RawGLXDestroyContextRequest, and the instance overrides pass the wrapped
 * request to them. The factory registers the envelope under major opcode GLX and minor opcode
 * GLX_DestroyContext. encode and decode must agree on the flag bit and the width used for cid.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyContextRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXDestroyContextRequestEnvelope extends XRequestEnvelope<RawGLXDestroyContextRequest> {

	public static GLXDestroyContextRequestEnvelope create(int clientIndex, long seqNo, RawGLX_CONTEXT cid) {
		RawGLXDestroyContextRequest request = new RawGLXDestroyContextRequest(clientIndex, seqNo, cid);

		return new GLXDestroyContextRequestEnvelope(request);
	}

	/**
	 * Reads the single CARD32 cid; the request length is not consulted because the body is fixed
	 * at one word.
	 */
	public static GLXDestroyContextRequestEnvelope readBody(int clientIndex, long seqNo, 
			XByteBuffer buffer) throws ErrorException {

		int cid = buffer.getCARD32asInt();

		RawGLXDestroyContextRequest request = new RawGLXDestroyContextRequest(clientIndex, seqNo, new RawGLX_CONTEXT(cid));

		return new GLXDestroyContextRequestEnvelope(request);
	}

	public static void writeBody(RawGLXDestroyContextRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.cid.xid);
	}

	/**
	 * Reads a 1-bit flag, then cid in 32 bits when the flag is 1 or in 29 bits when it is 0.
	 * Unlike the window id in CreateWindow, no cache is used for this id. The client index is
	 * taken from cache.index.
	 */
	public static GLXDestroyContextRequestEnvelope decode(long seqNo, 
			SequenceNumberQueueEntry queueEntry, ForwarderClientState cache, 
			XDecodeBuffer buffer) {

		int cid;

		if (buffer.readLowOrderNBits(1) == 1) {
			cid = buffer.decodeCARD32asInt(32);
		} else {
			cid = buffer.decodeCARD32asInt(29);
		}

		RawGLXDestroyContextRequest request = new RawGLXDestroyContextRequest(cache.index, seqNo, new RawGLX_CONTEXT(cid));

		return new GLXDestroyContextRequestEnvelope(request);
	}

	/**
	 * Writes the flag bit before the value so decode knows how many bits to read.
	 */
	public static void encode(RawGLXDestroyContextRequest request, ForwarderClientState state, 
			SequenceNumberQueueEntry cache, 
			XEncodeBuffer buffer) {

		// For example, cid 0x04000010 has its top three bits clear and costs 1 + 29 bits, while
		// 0x80000001 costs 1 + 32 bits.
		if ((request.cid.xid & 0xE0000000) != 0) {//doesn't fit in 29 bits
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.cid.xid, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.cid.xid, 29);
		}
	}

	public GLXDestroyContextRequestEnvelope(RawGLXDestroyContextRequest request) {
		super(request);
	}

	/**
	 * 8 bytes: 4 for cid plus 4 that writeBody does not write.
	 */
	@Override
	public int getSize() {
		return 8;
	}

	/**
	 * Reserves exactly the 4-byte cid, which is getSize minus 4.
	 */
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		XByteBuffer buffer = output.need(4);

		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState state, SequenceNumberQueueEntry cache, XEncodeBuffer buffer) {
		encode(request, state, cache, buffer);
	}

	/**
	 * Registry entry: the request carries a sequence number and is not synchronous.
	 */
	public static final IRequestFactory<RawGLXDestroyContextRequest> factory = new IRequestFactory<RawGLXDestroyContextRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.GLX_DestroyContext;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public GLXDestroyContextRequestEnvelope create(RawGLXDestroyContextRequest request) {
			return new GLXDestroyContextRequestEnvelope(request);
		}

		// detail and length are not used because the body is a single word.
		@Override
		public GLXDestroyContextRequestEnvelope readBody(int clientIndex, long seqNo, byte detail,
				int length, XByteBuffer buffer) throws ErrorException {

			return GLXDestroyContextRequestEnvelope.readBody(clientIndex, seqNo, buffer);
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public GLXDestroyContextRequestEnvelope decode(long seqNo, 
				SequenceNumberQueueEntry queueEntry, ForwarderClientState cache, 
				XDecodeBuffer buffer) {

			return GLXDestroyContextRequestEnvelope.decode(seqNo, queueEntry, cache, buffer);
		}

		// Only cid is remapped. The copy is given the translator's client index and sequence
		// number instead of those in tmp.
		@Override
		public RawGLXDestroyContextRequest translate(RawGLXDestroyContextRequest tmp,
				ITranslator itrans) {

			int cid = itrans.translateXID(tmp.cid.xid);

			return new RawGLXDestroyContextRequest(itrans.getClientIndex(), itrans.getSequenceNumber(), 
					new RawGLX_CONTEXT(cid));
		}
	};
}
