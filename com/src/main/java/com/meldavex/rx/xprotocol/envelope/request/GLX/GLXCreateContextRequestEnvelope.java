/*
 * Carries a GLX CreateContext request between raw X wire bytes, the compressed bit stream and a
 * replayed copy with remapped IDs, with the factory binding the GLX major and CreateContext minor
 * opcode to these static methods. The body is fixed at 20 bytes, so readBody ignores the length
 * and detail arguments. The visual ID differs from the other IDs in two ways: on the compressed
 * path it is coded against the client's visual cache, and on replay it is remapped with
 * translateVisual instead of translateXID. encode and decode must consume the fields in the same
 * order, with the same flag bits and the same cache, to stay in step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateContextRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXCreateContextRequestEnvelope extends
		XRequestEnvelope<RawGLXCreateContextRequest> {
	public static final IRequestFactory<RawGLXCreateContextRequest> factory = new IRequestFactory<RawGLXCreateContextRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.GLX_CreateContext;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public GLXCreateContextRequestEnvelope create(
				RawGLXCreateContextRequest request) {
			return new GLXCreateContextRequestEnvelope(request);
		}

		@Override
		public GLXCreateContextRequestEnvelope readBody(int clientIndex,
				long sequenceNumber, byte detail, int length, XByteBuffer buffer)
				throws ErrorException {
			return GLXCreateContextRequestEnvelope.readBody(clientIndex,
					sequenceNumber, buffer);
		}

		@Override
		public GLXCreateContextRequestEnvelope decode(long sequenceNumber,
				SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLXCreateContextRequestEnvelope.decode(sequenceNumber,
					requestCache, clientCache, buffer);
		}

		@Override
		public RawGLXCreateContextRequest translate(
				RawGLXCreateContextRequest request, ITranslator translator) {
			// cid and sid are remapped as XIDs and vid as a visual; screen and direct are kept
			// unchanged. The client index and sequence number come from the translator.
			int translated = translator.translateXID(request.cid.xid);
			RawGLX_CONTEXT cid = new RawGLX_CONTEXT(translated);

			translated = translator.translateVisual(request.vid.xid);
			RawVISUALID vid = new RawVISUALID(translated);

			translated = translator.translateXID(request.sid.xid);
			RawGLX_CONTEXT sid = new RawGLX_CONTEXT(translated);

			return new RawGLXCreateContextRequest(
					translator.getClientIndex(),
					translator.getSequenceNumber(), cid, vid, request.screen,
					sid, request.direct);
		}
	};

	public static GLXCreateContextRequestEnvelope create(int clientIndex,
			long sequenceNumber, RawGLX_CONTEXT cid, RawVISUALID vid,
			int screen, RawGLX_CONTEXT sid, int direct) {
		RawGLXCreateContextRequest request = new RawGLXCreateContextRequest(
				clientIndex, sequenceNumber, cid, vid, screen, sid, direct);
		return new GLXCreateContextRequestEnvelope(request);
	}

	public static GLXCreateContextRequestEnvelope readBody(int clientIndex,
			long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		// Four CARD32 fields, the direct byte and 3 pad bytes make up exactly 20 bytes, matching
		// what writeBody writes.
		int value = buffer.getCARD32asInt();
		RawGLX_CONTEXT cid = new RawGLX_CONTEXT(value);
		value = buffer.getCARD32asInt();
		RawVISUALID vid = new RawVISUALID(value);
		int screen = buffer.getCARD32asInt();
		value = buffer.getCARD32asInt();
		RawGLX_CONTEXT sid = new RawGLX_CONTEXT(value);
		int direct = buffer.getCARD8asInt();
		buffer.skipPAD8(3);
		RawGLXCreateContextRequest request = new RawGLXCreateContextRequest(
				clientIndex, sequenceNumber, cid, vid, screen, sid, direct);
		return new GLXCreateContextRequestEnvelope(request);
	}

	public static void writeBody(RawGLXCreateContextRequest request,
			XByteBuffer buffer) {
		// Must keep readBody's field order and padding, since getSize and the 20-byte reservation
		// assume exactly this layout.
		buffer.putCARD32asInt(request.cid.xid);
		buffer.putCARD32asInt(request.vid.xid);
		buffer.putCARD32asInt(request.screen);
		buffer.putCARD32asInt(request.sid.xid);
		buffer.putCARD8asInt(request.direct);
		buffer.putPAD8(3);
	}

	public static GLXCreateContextRequestEnvelope decode(long sequenceNumber,
			SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// The one-bit flag chooses a 32-bit or 29-bit XID, matching the top-three-bits test in
		// encode.
		int bit = buffer.readLowOrderNBits(1);
		int value = (bit == 1) ? buffer.decodeCARD32asInt(32) : buffer
				.decodeCARD32asInt(29);
		RawGLX_CONTEXT cid = new RawGLX_CONTEXT(value);
		bit = buffer.readLowOrderNBits(1);
		// The visual is decoded against clientCache.requestCache.visualCache, the same cache
		// encode uses. Both sides update it in step, so decoding without it would desynchronize
		// later visual values.
		value = (bit == 1) ? buffer.decodeCARD32asInt(
				clientCache.requestCache.visualCache, 32) : buffer
				.decodeCARD32asInt(clientCache.requestCache.visualCache, 29);
		RawVISUALID vid = new RawVISUALID(value);
		int screen = buffer.decodeCARD32asInt();
		bit = buffer.readLowOrderNBits(1);
		value = (bit == 1) ? buffer.decodeCARD32asInt(32) : buffer
				.decodeCARD32asInt(29);
		RawGLX_CONTEXT sid = new RawGLX_CONTEXT(value);
		int direct = buffer.decodeENUMasInt(XBoolean.class);
		RawGLXCreateContextRequest request = new RawGLXCreateContextRequest(
				clientCache.index, sequenceNumber, cid, vid, screen, sid,
				direct);
		return new GLXCreateContextRequestEnvelope(request);
	}

	public static void encode(RawGLXCreateContextRequest request,
			ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

		// If any of the top three bits (mask 0xE0000000) is set, the flag is 1 and the full 32
		// bits are written. Otherwise the flag is 0 and only 29 bits are written.
		if ((request.cid.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.cid.xid, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.cid.xid, 29);
		}
		// The visual goes through the shared visual cache with the same flag rule, so repeated
		// visuals in the stream can be coded against earlier ones.
		if ((request.vid.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.vid.xid,
					clientCache.requestCache.visualCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.vid.xid,
					clientCache.requestCache.visualCache, 29);
		}
		buffer.encodeCARD32asInt(request.screen);
		if ((request.sid.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.sid.xid, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.sid.xid, 29);
		}
		// direct is coded as an XBoolean enum, the same way decode reads it.
		buffer.encodeENUMasInt(request.direct, XBoolean.class);
	}

	public GLXCreateContextRequestEnvelope(
			RawGLXCreateContextRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		// 4-byte header plus the fixed 20-byte body.
		return 24;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves only the 20 body bytes, since the header is not written here.
		XByteBuffer need = output.need(20);
		writeBody(request, need);
	}

	@Override
	public void encode(ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

}
