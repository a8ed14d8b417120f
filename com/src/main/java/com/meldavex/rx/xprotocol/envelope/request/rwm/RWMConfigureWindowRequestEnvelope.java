/*
 * Wraps a ConfigureWindow request of the reflection window manager extension, a fixed-layout
 * record, and moves it between three forms. The static factory ties the request to its opcode pair
 * and hands each path to a static method. readBody and writeBody handle the plain 32-byte body.
 * decode and encode handle the compressed form, where both window XIDs pass through the client's
 * shared window cache. translate rebuilds the request with remapped window XIDs for playback. The
 * instance methods only forward the wrapped request to the static writeBody and encode.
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
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMConfigureWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RWMConfigureWindowRequestEnvelope extends XRequestEnvelope<RawRWMConfigureWindowRequest> {
	
	/**
	 * Registers this request under the REFLECTION_WINDOW_MANAGER major opcode and the
	 * RWMConfigureWindow minor opcode, as carrying a sequence number and as asynchronous; every
	 * other method forwards to the static methods below.
	 */
	public static final IRequestFactory<RawRWMConfigureWindowRequest> factory = new IRequestFactory<RawRWMConfigureWindowRequest>() {

		@Override
		public final OpCode getMajorOpCode() {
			return OpCode.REFLECTION_WINDOW_MANAGER;
		}

		@Override
		public final Enum getMinorOpCode() {
			return ReflectionWindowManagerOpCode.RWMConfigureWindow;
		}

		@Override
		public final boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public final boolean isSynchronous() {
			return false;
		}

		@Override
		public RWMConfigureWindowRequestEnvelope create(RawRWMConfigureWindowRequest request) {
			return new RWMConfigureWindowRequestEnvelope(request);
		}

		@Override
		public RWMConfigureWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte header, int length, XByteBuffer buffer) throws ErrorException {
			return RWMConfigureWindowRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
		}

		@Override
		public RWMConfigureWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RWMConfigureWindowRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawRWMConfigureWindowRequest translate(RawRWMConfigureWindowRequest request, ITranslator translator) {
			// The rebuilt request carries -1 as its sourceServerIndex instead of the recorded
			// value.
			int sourceServerIndex = -1;
			// Both the window and the above-sibling XID are remapped through the translator, and
			// client index and sequence number come from the translator too; every other field is
			// copied unchanged.
			int window = translator.translateXID(request.window.xid);
			RawWINDOW newWindow = new RawWINDOW(window);
			
			int aboveSibling = translator.translateXID(request.aboveSibling.xid);
			RawWINDOW newAboveSibling = new RawWINDOW(aboveSibling);
			
			return new RawRWMConfigureWindowRequest(translator.getClientIndex(), translator.getSequenceNumber(), 
													sourceServerIndex, 
													request.screen, request.changeNum, newWindow, newAboveSibling, 
													request.x, request.y, request.width, request.height, 
													request.insetLeft, request.insetTop, request.insetRight, request.insetBottom);
		}
		
	};
	
	/**
	 * Builds the raw request from loose fields and wraps it; no value is checked or converted on
	 * the way.
	 */
	public static RWMConfigureWindowRequestEnvelope create(
		int clientIndex, long sequenceNumber, int sourceServerIndex, 
		int screen, int changeNum, RawWINDOW window, RawWINDOW aboveSibling, short x, short y,
		int width, int height, int insetLeft, int insetTop, int insetRight, int insetBottom) {
		
		RawRWMConfigureWindowRequest request = new RawRWMConfigureWindowRequest(clientIndex, sequenceNumber, 
																				sourceServerIndex,
																				screen, changeNum, window, aboveSibling, x, y,
																				width, height, insetLeft, insetTop, insetRight, insetBottom);
		return new RWMConfigureWindowRequestEnvelope(request);
	}
	
	/**
	 * Reads the fixed 32-byte body in exactly the order writeBody puts it: 2+2+4 bytes of index,
	 * screen and change number, two 4-byte XIDs, then eight 16-bit values. Changing the order or a
	 * width in one method without the other breaks the round trip.
	 */
	public static RWMConfigureWindowRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
		int sourceServerIndex = buffer.getINT16asInt();
		int screen = buffer.getCARD16();
		int changeNum = buffer.getINT32();
		
		int window = buffer.getCARD32asInt();
		RawWINDOW newWindow = new RawWINDOW(window);
		
		int aboveSibling = buffer.getCARD32asInt();
		RawWINDOW newAboveSibling = new RawWINDOW(aboveSibling);
			
		short x = buffer.getINT16();
		short y = buffer.getINT16();
		int width = buffer.getCARD16();
		int height = buffer.getCARD16();
		int insetLeft = buffer.getCARD16();
		int insetTop = buffer.getCARD16();
		int insetRight = buffer.getCARD16();
		int insetBottom = buffer.getCARD16();
		
		RawRWMConfigureWindowRequest request = new RawRWMConfigureWindowRequest(clientIndex, sequenceNumber, 
																				sourceServerIndex,
																				screen, changeNum, newWindow, newAboveSibling, x, y,
																				width, height, insetLeft, insetTop, insetRight, insetBottom);
		
		return new RWMConfigureWindowRequestEnvelope(request);
	}
	
	/**
	 * Writes exactly 32 bytes, matching the size reserved by the instance writeBody (36 - 4).
	 */
	public static void writeBody(RawRWMConfigureWindowRequest request, XByteBuffer buffer) {

		buffer.putINT16asInt(request.sourceServerIndex);
		buffer.putCARD16(request.screen);
		buffer.putINT32(request.changeNum);
		
		buffer.putCARD32asInt(request.window.xid);
		
		buffer.putCARD32asInt(request.aboveSibling.xid);
			
		buffer.putINT16(request.x);
		buffer.putINT16(request.y);
		buffer.putCARD16(request.width);
		buffer.putCARD16(request.height);
		buffer.putCARD16(request.insetLeft);
		buffer.putCARD16(request.insetTop);
		buffer.putCARD16(request.insetRight);
		buffer.putCARD16(request.insetBottom);
	}
	
	/**
	 * Must read fields in the same order encode writes them, since both XIDs go through the same
	 * windowCache and a cache that is read out of order yields wrong windows. The client index is
	 * taken from clientCache, not from the stream.
	 */
	public static RWMConfigureWindowRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int sourceServerIndex = buffer.decodeINT16asInt();
		int screen = buffer.decodeCARD16();
		int changeNum = buffer.decodeINT32();
		
		// A leading 1-bit flag selects a 32-bit XID and a 0 selects a 29-bit one, mirroring the
		// test in encode.
		int window = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		RawWINDOW newWindow = new RawWINDOW(window);
		
		int aboveSibling = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		RawWINDOW newAboveSibling = new RawWINDOW(aboveSibling);
			
		short x = buffer.decodeINT16();
		short y = buffer.decodeINT16();
		int width = buffer.decodeCARD16();
		int height = buffer.decodeCARD16();
		int insetLeft = buffer.decodeCARD16();
		int insetTop = buffer.decodeCARD16();
		int insetRight = buffer.decodeCARD16();
		int insetBottom = buffer.decodeCARD16();
		
		RawRWMConfigureWindowRequest request = new RawRWMConfigureWindowRequest(clientCache.index, sequenceNumber, 
																				sourceServerIndex,
																				screen, changeNum, newWindow, newAboveSibling, x, y,
																				width, height, insetLeft, insetTop, insetRight, insetBottom);
		
		return new RWMConfigureWindowRequestEnvelope(request);
	}
	
	
	/**
	 * Compressed counterpart of writeBody; window is coded before aboveSibling, and decode depends
	 * on that order to keep windowCache in step.
	 */
	public static void encode(RawRWMConfigureWindowRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeINT16asInt(request.sourceServerIndex);
		buffer.encodeCARD16(request.screen);
		buffer.encodeINT32(request.changeNum);
		
		/* XIDs with any of the top three bits set need all 32 bits, otherwise 29 suffice */
		if ((request.window.xid & 0xe0000000) != 0) {
			// For example 0xA0000000 has top bits set, so flag 1 and all 32 bits are coded, while
			// 0x00400001 gets flag 0 and 29 bits.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
		}
		// aboveSibling uses the same flag scheme and the same windowCache, right after window.
		if ((request.aboveSibling .xid & 0xe0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.aboveSibling.xid, clientCache.requestCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.aboveSibling.xid, clientCache.requestCache.windowCache, 29);
		}
			
		buffer.encodeINT16(request.x);
		buffer.encodeINT16(request.y);
		buffer.encodeCARD16(request.width);
		buffer.encodeCARD16(request.height);
		buffer.encodeCARD16(request.insetLeft);
		buffer.encodeCARD16(request.insetTop);
		buffer.encodeCARD16(request.insetRight);
		buffer.encodeCARD16(request.insetBottom);
	}
	
	public RWMConfigureWindowRequestEnvelope(RawRWMConfigureWindowRequest request) {
		super(request);
	}
	
	/**
	 * 4 header bytes plus a 32-byte body: 2+2+4 for index, screen and change number, 4+4 for the
	 * two XIDs, 2+2 for x and y and 6×2 for size and insets.
	 */
	@Override
	public final int getSize() {
		return 36;
	}

	@Override
	public final void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// The 4 header bytes are not part of the body, so only 32 bytes are requested.
		int size = getSize() - 4;
		XByteBuffer stream = buffer.need(size);
		writeBody(request, stream);
	}

	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}

}
