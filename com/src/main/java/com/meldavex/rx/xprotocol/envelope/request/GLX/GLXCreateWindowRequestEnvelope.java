/*
 * Converts a GLX CreateWindow request between three forms: raw X wire bytes (readBody, writeBody
 * and getSize), a bit-packed compressed stream (encode and decode, using the per-client window
 * cache in ForwarderClientState), and a replay copy whose resource ids are remapped by an
 * ITranslator (factory.translate). Every path produces or consumes a RawGLXCreateWindowRequest,
 * which the envelope wraps and hands to the static helpers from its instance overrides. The static
 * factory registers the envelope under major opcode GLX and minor opcode GLX_CreateWindow so a
 * dispatcher can find its reader and decoder. Encoder and decoder must handle the fields in the
 * same order with the same flag bits, or the compressed stream falls out of step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_WINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawLISTofATTRIBUTE_PAIR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXCreateWindowRequestEnvelope extends XRequestEnvelope<RawGLXCreateWindowRequest> {

	/**
	 * Byte size is 24 fixed bytes plus 4 per int in attrs.data. The 24 covers the five CARD32
	 * fields writeBody puts out and 4 more that writeBody leaves out. For example, 3 attribute
	 * pairs give 6 ints, so the size is 24 + 24 = 48.
	 */
	public static int getSize(RawGLXCreateWindowRequest request) {
		int size = 24;

		size += 4 * request.attrs.data.length;

		return size;
	}

	public static GLXCreateWindowRequestEnvelope create(int clientIndex, long seqNo, int screen,
			RawFBCONFIG fbid, RawWINDOW win, RawGLX_WINDOW glxwin, RawLISTofATTRIBUTE_PAIR attrs) {

		RawGLXCreateWindowRequest request = new RawGLXCreateWindowRequest(clientIndex, seqNo, screen, fbid,
				win, glxwin, attrs);

		return new GLXCreateWindowRequestEnvelope(request);
	}

	/**
	 * Reads the five fixed CARD32 fields in the same order writeBody writes them, then two ints
	 * per attribute pair.
	 */
	public static GLXCreateWindowRequestEnvelope readBody(int clientIndex, long seqNo, int length,
			XByteBuffer buffer) throws ErrorException {

		int screen = buffer.getCARD32asInt();
		int fbid = buffer.getCARD32asInt();
		int win = buffer.getCARD32asInt();
		int glxwin = buffer.getCARD32asInt();
		int numAttrs = buffer.getCARD32asInt();
		// Each pair is two CARD32 words, so numAttrs * 2 is checked against length before the
		// array is allocated. The shift is done in long so that a count such as 0x40000000 cannot
		// wrap to a negative int and pass the check. A negative count is rejected because it would
		// give a negative array size.
		if (numAttrs < 0 || ((long) numAttrs << 1) > length) {
			throw new IllegalArgumentException("GLXCreateWindow attribute count " + numAttrs
					+ " exceeds request length " + length);
		}
		int[] attrsData = new int[numAttrs << 1];

		// Fills the whole array, so exactly numAttrs * 2 words are read.
		buffer.getLISTofCARD32asInt(attrsData);

		RawGLXCreateWindowRequest request = new RawGLXCreateWindowRequest(clientIndex, seqNo, screen,
				new RawFBCONFIG(fbid), new RawWINDOW(win), new RawGLX_WINDOW(glxwin), new RawLISTofATTRIBUTE_PAIR(numAttrs, attrsData));

		return new GLXCreateWindowRequestEnvelope(request);
	}

	/**
	 * Writes the body only: five CARD32 fields, then the raw attribute ints. Its byte count equals
	 * getSize minus 4.
	 */
	public static void writeBody(RawGLXCreateWindowRequest request, XByteBuffer buffer) {
		buffer.putCARD32asInt(request.screen);
		buffer.putCARD32asInt(request.fbid.xid);
		buffer.putCARD32asInt(request.win.xid);
		buffer.putCARD32asInt(request.glxwin.xid);
		buffer.putCARD32asInt(request.attrs.numAttrs);
		buffer.putLISTofCARD32asInt(request.attrs.data);
	}

	/**
	 * Reverses encode field for field: screen, then each XID as a 1-bit width flag followed by 32
	 * or 29 bits, then the count and the attribute list. The client index comes from cache.index,
	 * not from the stream.
	 */
	public static GLXCreateWindowRequestEnvelope decode(long seqNo, 
			SequenceNumberQueueEntry queueEntry, ForwarderClientState cache, 
			XDecodeBuffer buffer) {

		int screen = buffer.decodeCARD32asInt();
		int fbid;
		int win;
		int glxwin;

		// Flag 1 means the id had one of its top three bits set and was sent with 32 bits; flag 0
		// means 29 bits were enough.
		if (buffer.readLowOrderNBits(1) == 1) {
			fbid = buffer.decodeCARD32asInt(32);
		} else {
			fbid = buffer.decodeCARD32asInt(29);
		}

		if (buffer.readLowOrderNBits(1) == 1) {
			// win goes through the shared windowCache. Decode must therefore see window ids in the
			// same sequence encode did, so that both caches stay in step.
			win = buffer.decodeCARD32asInt(cache.requestCache.windowCache, 32);
		} else {
			win = buffer.decodeCARD32asInt(cache.requestCache.windowCache, 29);
		}

		if (buffer.readLowOrderNBits(1) == 1) {
			glxwin = buffer.decodeCARD32asInt(32);
		} else {
			glxwin = buffer.decodeCARD32asInt(29);
		}

		int numAttrs = buffer.decodeCARD32asInt();
		// The list length is not sent with the list; it is derived from numAttrs as two values per
		// pair.
		int[] attrsData = buffer.decodeLISTofCARD32asInt(numAttrs << 1);

		RawGLXCreateWindowRequest request = new RawGLXCreateWindowRequest(cache.index, seqNo, screen,
				new RawFBCONFIG(fbid), new RawWINDOW(win), new RawGLX_WINDOW(glxwin), new RawLISTofATTRIBUTE_PAIR(numAttrs, attrsData));

		return new GLXCreateWindowRequestEnvelope(request);
	}

	/**
	 * Compresses the request into buffer. Each XID costs 1 flag bit plus 29 or 32 bits, while
	 * screen and numAttrs use the default CARD32 coding.
	 */
	public static void encode(RawGLXCreateWindowRequest request, ForwarderClientState state, 
			SequenceNumberQueueEntry cache, 
			XEncodeBuffer buffer) {

		buffer.encodeCARD32asInt(request.screen);
		// The mask tests the top three bits. For example, 0x00400001 leaves them clear and goes
		// out as flag 0 with 29 bits, while 0xE0000001 needs flag 1 and all 32 bits.
		if ((request.fbid.xid & 0xE0000000) != 0) {//doesn't fit in 29 bits
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.fbid.xid, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.fbid.xid, 29);
		}
		if ((request.win.xid & 0xE0000000) != 0) {//doesn't fit in 29 bits
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.win.xid, state.requestCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.win.xid, state.requestCache.windowCache, 29);
		}
		if ((request.glxwin.xid & 0xE0000000) != 0) {//doesn't fit in 29 bits
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.glxwin.xid, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.glxwin.xid, 29);
		}
		buffer.encodeCARD32asInt(request.attrs.numAttrs);
		// decode reads numAttrs * 2 values back, so attrs.data must hold exactly two ints per pair
		// for the stream to stay aligned.
		buffer.encodeLISTofCARD32asInt(request.attrs.data);
	}

	public GLXCreateWindowRequestEnvelope(RawGLXCreateWindowRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		return getSize(request);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves only the body bytes, which is getSize minus the 4 bytes that writeBody never
		// writes.
		int size = getSize(request) - 4;
		XByteBuffer buffer = output.need(size);

		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState state, SequenceNumberQueueEntry cache, XEncodeBuffer buffer) {
		encode(request, state, cache, buffer);
	}

	/**
	 * Registry entry: the request carries a sequence number and is not synchronous.
	 */
	public static final IRequestFactory<RawGLXCreateWindowRequest> factory = new IRequestFactory<RawGLXCreateWindowRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.GLX;
		}

		@Override
		public Enum getMinorOpCode() {
			return GLXOpCode.GLX_CreateWindow;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public GLXCreateWindowRequestEnvelope create(RawGLXCreateWindowRequest request) {
			return new GLXCreateWindowRequestEnvelope(request);
		}

		// detail is ignored; length is passed on for the attribute count check.
		@Override
		public GLXCreateWindowRequestEnvelope readBody(int clientIndex, long seqNo, byte detail,
				int length, XByteBuffer buffer) throws ErrorException {

			return GLXCreateWindowRequestEnvelope.readBody(clientIndex, seqNo, length, buffer);
		}

		@Override
		public boolean isSynchronous() {
			return false;
		}

		@Override
		public GLXCreateWindowRequestEnvelope decode(long seqNo, 
				SequenceNumberQueueEntry queueEntry, ForwarderClientState cache, 
				XDecodeBuffer buffer) {

			return GLXCreateWindowRequestEnvelope.decode(seqNo, queueEntry, cache, buffer);
		}

		// Builds a new request for replay: the three resource ids are remapped, and the client
		// index and sequence number come from the translator. screen and the attrs object are
		// reused as they are, so the copy shares its attribute list with tmp.
		@Override
		public RawGLXCreateWindowRequest translate(RawGLXCreateWindowRequest tmp, 
				ITranslator itrans) {

			int fbid = itrans.translateXID(tmp.fbid.xid);
			int win = itrans.translateXID(tmp.win.xid);
			int glxwin = itrans.translateXID(tmp.glxwin.xid);

			return new RawGLXCreateWindowRequest(itrans.getClientIndex(), itrans.getSequenceNumber(),
					tmp.screen, new RawFBCONFIG(fbid), new RawWINDOW(win), new RawGLX_WINDOW(glxwin), tmp.attrs);
		}
	};
}
