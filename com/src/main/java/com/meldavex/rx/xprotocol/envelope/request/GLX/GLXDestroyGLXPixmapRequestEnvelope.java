/*
 * Converts a GLX DestroyGLXPixmap request, which holds just the GLX pixmap id gpix, between raw
 * wire bytes, the bit-packed compressed stream and a replay copy whose id is remapped by an
 * ITranslator. Each form maps to or from a RawGLXDestroyGLXPixmapRequest through the static
 * helpers, and the instance overrides call those helpers with the wrapped request. The factory
 * ties the envelope to major opcode GLX and minor opcode GLX_DestroyGLXPixmap. The encode and
 * decode paths must write and read the same flag bit and bit width for gpix.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PIXMAP;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXDestroyGLXPixmapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXDestroyGLXPixmapRequestEnvelope extends XRequestEnvelope<RawGLXDestroyGLXPixmapRequest> {

	public static GLXDestroyGLXPixmapRequestEnvelope create(int clientIndex, long seqNo, RawGLX_PIXMAP gpix) {
		RawGLXDestroyGLXPixmapRequest request = new RawGLXDestroyGLXPixmapRequest(clientIndex, seqNo, gpix);

		return new GLXDestroyGLXPixmapRequestEnvelope(request);
	}

	/**
	 * Reads the one CARD32 gpix; no length check is needed because the body is always one word.
	 */
	public static GLXDestroyGLXPixmapRequestEnvelope readBody(int clientIndex, long seqNo, 
			XByteBuffer buffer) throws ErrorException {

		int gpix = buffer.getCARD32asInt();

		RawGLXDestroyGLXPixmapRequest request = new RawGLXDestroyGLXPixmapRequest(clientIndex, seqNo, new RawGLX_PIXMAP(gpix));

		return new GLXDestroyGLXPixmapRequestEnvelope(request);
	}

	public static void writeBody(RawGLXDestroyGLXPixmapRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.gpix.xid);
	}

	/**
	 * Reads the width flag first: 1 selects a 32-bit value and 0 selects a 29-bit value. No
	 * per-client cache is involved. The client index comes from cache.index rather than from the
	 * stream.
	 */
	public static GLXDestroyGLXPixmapRequestEnvelope decode(long seqNo, 
			SequenceNumberQueueEntry queueEntry, ForwarderClientState cache, 
			XDecodeBuffer buffer) {

		int gpix;

		if (buffer.readLowOrderNBits(1) == 1) {
			gpix = buffer.decodeCARD32asInt(32);
		} else {
			gpix = buffer.decodeCARD32asInt(29);
		}

		RawGLXDestroyGLXPixmapRequest request = new RawGLXDestroyGLXPixmapRequest(cache.index, seqNo, new RawGLX_PIXMAP(gpix));

		return new GLXDestroyGLXPixmapRequestEnvelope(request);
	}

	/**
	 * Emits one flag bit followed by gpix in the width the flag names, in the order decode reads
	 * them.
	 */
	public static void encode(RawGLXDestroyGLXPixmapRequest request, ForwarderClientState state, 
			SequenceNumberQueueEntry cache, 
			XEncodeBuffer buffer) {

		// For example, gpix 0x1FFFFFFF is the largest value that fits 29 bits and is sent as flag
		// 0, while 0x20000000 sets a top bit and needs flag 1 with 32 bits.
		if ((request.gpix.xid & 0xE0000000) != 0) {//doesn't fit in 29 bits
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.gpix.xid, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.gpix.xid, 29);
		}
	}

	public GLXDestroyGLXPixmapRequestEnvelope(RawGLXDestroyGLXPixmapRequest request) {
		super(request);
	}

	/**
	 * 8 bytes in total: the 4-byte gpix plus 4 that writeBody leaves out.
	 */
	@Override
	public int getSize() {
		return 8;
	}

	/**
	 * Asks the output for exactly 4 bytes, getSize minus 4, before writing gpix.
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
	 * Registry entry: the request has a sequence number and is not synchronous.
	 */
	public static final IRequestFactory<RawGLXDestroyGLXPixmapRequest> factory = new IRequestFactory<RawGLXDestroyGLXPixmapRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.GLX_DestroyGLXPixmap;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public GLXDestroyGLXPixmapRequestEnvelope create(RawGLXDestroyGLXPixmapRequest request) {
			return new GLXDestroyGLXPixmapRequestEnvelope(request);
		}

		// detail and length are ignored because the body has a fixed size.
		@Override
		public GLXDestroyGLXPixmapRequestEnvelope readBody(int clientIndex, long seqNo, byte detail,
				int length, XByteBuffer buffer) throws ErrorException {

			return GLXDestroyGLXPixmapRequestEnvelope.readBody(clientIndex, seqNo, buffer);
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public GLXDestroyGLXPixmapRequestEnvelope decode(long seqNo, 
				SequenceNumberQueueEntry queueEntry, ForwarderClientState cache, 
				XDecodeBuffer buffer) {

			return GLXDestroyGLXPixmapRequestEnvelope.decode(seqNo, queueEntry, cache, buffer);
		}

		// Remaps gpix only, and takes the client index and sequence number from the translator so
		// the copy belongs to the replay session.
		@Override
		public RawGLXDestroyGLXPixmapRequest translate(RawGLXDestroyGLXPixmapRequest tmp,
				ITranslator itrans) {

			int gpix = itrans.translateXID(tmp.gpix.xid);

			return new RawGLXDestroyGLXPixmapRequest(itrans.getClientIndex(), itrans.getSequenceNumber(), 
					new RawGLX_PIXMAP(gpix));
		}
	};
}
