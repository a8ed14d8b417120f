/*
 * Carries a stacking sync request of the window-manager extension in three forms: a 16-byte plain
 * body for the X byte stream, a compressed form for the forwarder link, and a raw request that
 * playback can retarget. readBody and writeBody mirror each other field by field, as do encode and
 * decode, so a field added to one must go into its partner at the same position. Only the body
 * passes through here. Both window IDs share the client's window cache, so both ends must consult
 * that cache in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.request.rwm;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMSyncStackingRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RWMSyncStackingRequestEnvelope extends XRequestEnvelope<RawRWMSyncStackingRequest> {
	public static RWMSyncStackingRequestEnvelope create(
		int clientIndex,
		long SequenceNumber,
		int sourceServerIndex,
		int screen,
		int changeNum,
		RawWINDOW window,
		RawWINDOW aboveSibling) {
		RawRWMSyncStackingRequest request = new RawRWMSyncStackingRequest(
			clientIndex,
			SequenceNumber,
			sourceServerIndex,
			screen,
			changeNum,
			window,
			aboveSibling);
		return new RWMSyncStackingRequestEnvelope(request);
	}

	/**
	 * Reads fields in the order writeBody writes them: 2-byte source server index, 2-byte screen,
	 * 4-byte change number, then the window and its above sibling as 4-byte IDs, 16 bytes in all.
	 */
	public static RWMSyncStackingRequestEnvelope readBody(int clientIndex, long SequenceNumber, XByteBuffer buffer) throws ErrorException {
		int sourceServerIndex = buffer.getINT16asInt();
		int screen = buffer.getCARD16();
		int changeNum = buffer.getINT32();
		RawWINDOW window = new RawWINDOW(buffer.getCARD32asInt());
		RawWINDOW aboveSibling = new RawWINDOW(buffer.getCARD32asInt());
		RawRWMSyncStackingRequest request = new RawRWMSyncStackingRequest(clientIndex, SequenceNumber, sourceServerIndex, screen, changeNum, window, aboveSibling);
		return new RWMSyncStackingRequestEnvelope(request);
	}

	public static void writeBody(RawRWMSyncStackingRequest request, XByteBuffer buffer) {
		//	Request header writing handled separately, with separate header reading.
		buffer.putINT16asInt(request.sourceServerIndex);
		buffer.putCARD16(request.screen);
		buffer.putINT32(request.changeNum);
		buffer.putCARD32asInt(request.window.xid);
		buffer.putCARD32asInt(request.aboveSibling.xid);
	}

	/**
	 * Registers the request under the window-manager major opcode and the RWMSyncStacking minor
	 * opcode; it carries a sequence number and is not synchronous.
	 */
	public final static IRequestFactory<RawRWMSyncStackingRequest> factory = new IRequestFactory<RawRWMSyncStackingRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.REFLECTION_WINDOW_MANAGER;
		}

		@Override
		public Enum getMinorOpCode() {
			return ReflectionWindowManagerOpCode.RWMSyncStacking;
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
		public RWMSyncStackingRequestEnvelope create(RawRWMSyncStackingRequest request) {
			return new RWMSyncStackingRequestEnvelope(request);
		}

		@Override
		public RWMSyncStackingRequestEnvelope readBody(int clientIndex, long SequenceNumber, byte detail, int bodyLengthBytes, XByteBuffer buffer) throws ErrorException {
			return RWMSyncStackingRequestEnvelope.readBody( clientIndex, SequenceNumber, buffer);
		}

		@Override
		public RWMSyncStackingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RWMSyncStackingRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawRWMSyncStackingRequest translate(RawRWMSyncStackingRequest request, ITranslator translator) {
			// The rebuilt request gets -1 in the source server index slot, and takes its client
			// index and sequence number from the translator.
			int oldClientIndex = -1;
			// Both IDs are mapped through the translator; screen and change number are copied
			// unchanged.
			RawWINDOW window = new RawWINDOW(translator.translateXID( request.window.xid));
			RawWINDOW sibling = new RawWINDOW(translator.translateXID( request.aboveSibling.xid));
			return new RawRWMSyncStackingRequest(
				translator.getClientIndex(),
				translator.getSequenceNumber(),
				oldClientIndex,
				request.screen,
				request.changeNum,
				window,
				sibling);
		}
	};

	public static void encode(RawRWMSyncStackingRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		//	Request header writing handled separately, with separate header reading.
		buffer.encodeINT16asInt(request.sourceServerIndex);
		buffer.encodeCARD16(request.screen);
		buffer.encodeINT32(request.changeNum);
		
		// An ID with any of its top three bits set cannot fit in 29 bits, so a 1-bit flag tells
		// the decoder which width follows; for example 0x00400001 gets flag 0 and 29 bits, while
		// 0x20000000 gets flag 1 and the full 32.
		if ((request.window.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
		}
		
		// Same rule for the sibling, through the same window cache, so on both ends this must come
		// after the window's entry.
		if ((request.aboveSibling.xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.aboveSibling.xid, clientCache.requestCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.aboveSibling.xid, clientCache.requestCache.windowCache, 29);

		}

	}

	public static RWMSyncStackingRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int sourceServerIndex = buffer.decodeINT16asInt();
		int screen = buffer.decodeCARD16();
		int changeNum = buffer.decodeINT32();
		RawWINDOW window;
		// The flag bit written by encode picks the width; reading it out of order would throw off
		// every later field in the stream.
		if (buffer.readLowOrderNBits(1) == 1) {
			window = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32));
		} else {
			window = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29));
		}
		RawWINDOW aboveSibling;
		if (buffer.readLowOrderNBits(1) == 1) {
			aboveSibling = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32));
		} else {
			aboveSibling = new RawWINDOW(buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29));
		}
		// The client index comes from the client cache, not from the stream.
		RawRWMSyncStackingRequest request = new RawRWMSyncStackingRequest(clientCache.index, sequenceNumber, sourceServerIndex, screen, changeNum, window, aboveSibling);
		return new RWMSyncStackingRequestEnvelope(request);
	}


	public RWMSyncStackingRequestEnvelope(RawRWMSyncStackingRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		// 4 header bytes plus the 16-byte body.
		return 20;
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Only the body is reserved here; the 4 header bytes counted by getSize are written
		// separately.
		XByteBuffer buffer = output.need(16);
		writeBody(request, buffer);
	}

	@Override
	public void encode(ForwarderClientState forwarderClientState, SequenceNumberQueueEntry queueEntry, XEncodeBuffer buffer) {
		encode(request, forwarderClientState, queueEntry, buffer);
	}
}
