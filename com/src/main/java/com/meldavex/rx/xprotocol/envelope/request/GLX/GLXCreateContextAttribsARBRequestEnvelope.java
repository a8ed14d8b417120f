/*
 * Carries a GLX CreateContextAttribsARB request between three forms: raw X wire bytes
 * (readBody/writeBody), the compressed bit stream (encode/decode) and a replayed copy with
 * remapped IDs (the factory's translate). The factory binds the GLX major and
 * CreateContextAttribsARB minor opcode to these static methods, and the instance methods simply
 * apply them to the wrapped request. readBody and writeBody must keep the same field order and
 * padding. encode and decode must also match in order and bit widths, or every field after the
 * first mismatch is misread. Unlike the fixed-size GLX CreateContext request, this one ends in a
 * variable-length attribute-pair list, so its size depends on that list.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX;

import java.nio.BufferUnderflowException;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateContextAttribsARBRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXCreateContextAttribsARBRequestEnvelope extends
		XRequestEnvelope<RawGLXCreateContextAttribsARBRequest> {
	public static final IRequestFactory<RawGLXCreateContextAttribsARBRequest> factory = new IRequestFactory<RawGLXCreateContextAttribsARBRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.GLX_CreateContextAttribsARB;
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
		public GLXCreateContextAttribsARBRequestEnvelope create(
				RawGLXCreateContextAttribsARBRequest request) {
			return new GLXCreateContextAttribsARBRequestEnvelope(request);
		}

		@Override
		public GLXCreateContextAttribsARBRequestEnvelope readBody(
				int clientIndex, long sequenceNumber, byte detail, int length,
				XByteBuffer buffer) throws ErrorException {
			return GLXCreateContextAttribsARBRequestEnvelope.readBody(
					clientIndex, sequenceNumber, length, buffer);
		}

		@Override
		public GLXCreateContextAttribsARBRequestEnvelope decode(
				long sequenceNumber, SequenceNumberQueueEntry requestCache,
				ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return GLXCreateContextAttribsARBRequestEnvelope.decode(
					sequenceNumber, requestCache, clientCache, buffer);
		}

		// Remaps the cid, fbid and sid IDs through the translator and keeps screen, direct and the
		// attribute list unchanged. The client index and sequence number come from the translator,
		// not from the original request.
		@Override
		public RawGLXCreateContextAttribsARBRequest translate(
				RawGLXCreateContextAttribsARBRequest request,
				ITranslator translator) {
			int translated = translator.translateXID(request.cid.xid);
			RawGLX_CONTEXT cid = new RawGLX_CONTEXT(translated);

			translated = translator.translateXID(request.fbid.xid);
			RawFBCONFIG fbid = new RawFBCONFIG(translated);

			translated = translator.translateXID(request.sid.xid);
			RawGLX_CONTEXT sid = new RawGLX_CONTEXT(translated);

			return new RawGLXCreateContextAttribsARBRequest(
					translator.getClientIndex(),
					translator.getSequenceNumber(), cid, fbid, request.screen,
					sid, request.direct, request.attribs);
		}
	};

	/**
	 * The fixed part is 28 bytes: the 4-byte header, then cid, fbid, screen and sid (16), direct
	 * plus 3 pad bytes (4), and numAttrs (4). Each int in data adds 4 bytes, so 3 pairs give 6
	 * ints and 28 + 24 = 52. The size comes from data.length, not numAttrs, so it matches what
	 * writeBody puts out only when data holds exactly 2 * numAttrs values.
	 */
	public static int getSize(RawGLXCreateContextAttribsARBRequest request) {
		int size = 28;
		size += 4 * request.attribs.data.length;
		return size;
	}

	public static GLXCreateContextAttribsARBRequestEnvelope create(
			int clientIndex, long sequenceNumber, RawGLX_CONTEXT cid,
			RawFBCONFIG fbid, int screen, RawGLX_CONTEXT sid, int direct,
			RawLISTofATTRIBUTE_PAIR attribs) {
		RawGLXCreateContextAttribsARBRequest request = new RawGLXCreateContextAttribsARBRequest(
				clientIndex, sequenceNumber, cid, fbid, screen, sid, direct,
				attribs);
		return new GLXCreateContextAttribsARBRequestEnvelope(request);
	}

	public static GLXCreateContextAttribsARBRequestEnvelope readBody(
			int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
			throws ErrorException {
		// Reads the body that follows the 4-byte header, in the same order writeBody writes it.
		int value = buffer.getCARD32asInt();
		RawGLX_CONTEXT cid = new RawGLX_CONTEXT(value);
		value = buffer.getCARD32asInt();
		RawFBCONFIG fbid = new RawFBCONFIG(value);
		int screen = buffer.getCARD32asInt();
		value = buffer.getCARD32asInt();
		RawGLX_CONTEXT sid = new RawGLX_CONTEXT(value);
		int direct = buffer.getCARD8asInt();
		buffer.skipPAD8(3);
		value = buffer.getCARD32asInt();
		int numAttrs = value;
		// the attribute list cannot be longer than the request itself
		if (numAttrs < 0 || numAttrs > (length >>> 1)) {
			throw new BufferUnderflowException();
		}
		// two CARD32 values per attribute pair
		int[] data = new int[value << 1];
		// Fills the whole array, so a short buffer fails here instead of producing a partial list.
		buffer.getLISTofCARD32asInt(data);
		RawLISTofATTRIBUTE_PAIR attribs = new RawLISTofATTRIBUTE_PAIR(numAttrs,
				data);
		RawGLXCreateContextAttribsARBRequest request = new RawGLXCreateContextAttribsARBRequest(
				clientIndex, sequenceNumber, cid, fbid, screen, sid, direct,
				attribs);
		return new GLXCreateContextAttribsARBRequestEnvelope(request);
	}

	public static void writeBody(RawGLXCreateContextAttribsARBRequest request,
			XByteBuffer buffer) {
		// Mirrors readBody: four CARD32 fields, the direct byte, 3 pad bytes, the pair count, then
		// the raw data values.
		buffer.putCARD32asInt(request.cid.xid);
		buffer.putCARD32asInt(request.fbid.xid);
		buffer.putCARD32asInt(request.screen);
		buffer.putCARD32asInt(request.sid.xid);
		buffer.putCARD8asInt(request.direct);
		buffer.putPAD8(3);
		buffer.putCARD32asInt(request.attribs.numAttrs);
		buffer.putLISTofCARD32asInt(request.attribs.data);
	}

	public static GLXCreateContextAttribsARBRequestEnvelope decode(
			long sequenceNumber, SequenceNumberQueueEntry requestCache,
			ForwarderClientState clientCache, XDecodeBuffer buffer) {
		// Each XID is preceded by a one-bit flag. A flag of 1 means the full 32 bits follow and 0
		// means only the low 29 bits follow, matching the choice made in encode.
		int bit = buffer.readLowOrderNBits(1);
		int value = (bit == 1) ? buffer.decodeCARD32asInt(32) : buffer
				.decodeCARD32asInt(29);
		RawGLX_CONTEXT cid = new RawGLX_CONTEXT(value);
		bit = buffer.readLowOrderNBits(1);
		value = (bit == 1) ? buffer.decodeCARD32asInt(32) : buffer
				.decodeCARD32asInt(29);
		RawFBCONFIG fbid = new RawFBCONFIG(value);
		// Screen and the pair count are decoded with the buffer's default CARD32 width, as encode
		// writes them.
		int screen = buffer.decodeCARD32asInt();
		bit = buffer.readLowOrderNBits(1);
		value = (bit == 1) ? buffer.decodeCARD32asInt(32) : buffer
				.decodeCARD32asInt(29);
		RawGLX_CONTEXT sid = new RawGLX_CONTEXT(value);
		int direct = buffer.decodeENUMasInt(XBoolean.class);
		value = buffer.decodeCARD32asInt();
		int numAttrs = value;
		// Reads twice the pair count, so 4 pairs read 8 values.
		int[] data = buffer.decodeLISTofCARD32asInt(numAttrs << 1);
		RawLISTofATTRIBUTE_PAIR attribs = new RawLISTofATTRIBUTE_PAIR(numAttrs,
				data);
		RawGLXCreateContextAttribsARBRequest request = new RawGLXCreateContextAttribsARBRequest(
				clientCache.index, sequenceNumber, cid, fbid, screen, sid,
				direct, attribs);
		return new GLXCreateContextAttribsARBRequestEnvelope(request);
	}

	public static void encode(RawGLXCreateContextAttribsARBRequest request,
			ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

		// The mask tests the top three bits. If any is set, the XID needs all 32 bits: 0x20000000
		// gets flag 1 and 32 bits, while 0x00400001 gets flag 0 and 29 bits, saving 2 bits net
		// including the flag.
		if ((request.cid.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.cid.xid, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.cid.xid, 29);
		}
		if ((request.fbid.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.fbid.xid, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.fbid.xid, 29);
		}
		buffer.encodeCARD32asInt(request.screen);
		if ((request.sid.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.sid.xid, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.sid.xid, 29);
		}
		// direct goes through the XBoolean enum coding, and decode must read it with the same
		// class.
		buffer.encodeENUMasInt(request.direct, XBoolean.class);
		// The pair count comes before the list so that decode knows how many values to read.
		buffer.encodeCARD32asInt(request.attribs.numAttrs);
		buffer.encodeLISTofCARD32asInt(request.attribs.data);
	}

	public GLXCreateContextAttribsARBRequestEnvelope(
			RawGLXCreateContextAttribsARBRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		return getSize(request);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// The output needs only the body, because the 4-byte header is not written here. With no
		// attributes, this reserves 24 bytes.
		int size = getSize(request) - 4;
		XByteBuffer need = output.need(size);
		writeBody(request, need);
	}

	@Override
	public void encode(ForwarderClientState clientCache,
			SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

}
