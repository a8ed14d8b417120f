/*
 * Wraps an older ConfigureWindow request of the reflection window manager extension, where a value
 * mask decides which optional fields are present. Every path (getSize, readBody, writeBody,
 * decode, encode, translate) tests the same mask bits, 1, 2, 4 and 8 for x, y, width and height,
 * 0x20 for sibling and 0x40 for stack mode, and visits the fields in that order. The static
 * factory registers the opcode pair and forwards to the static methods. The instance getSize feeds
 * writeBody the body length, and the compressed form routes window and sibling XIDs through the
 * client's window cache.
 */
package com.meldavex.rx.xprotocol.envelope.request.rwm;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMConfigureWindowRequest_1_1;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.dix.xevent.StackMode;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

@Historical
public final class RWMConfigureWindowRequestEnvelope_1_1 extends XRequestEnvelope<RawRWMConfigureWindowRequest_1_1> {

	/**
	 * Shares the same major and minor opcode as the current envelope; readBody is the only factory
	 * method that also passes on the request length.
	 */
	public static final IRequestFactory<RawRWMConfigureWindowRequest_1_1> factory = new IRequestFactory<RawRWMConfigureWindowRequest_1_1>() {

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
		public RWMConfigureWindowRequestEnvelope_1_1 create(RawRWMConfigureWindowRequest_1_1 request) {
			return new RWMConfigureWindowRequestEnvelope_1_1(request);
		}

		@Override
		public RWMConfigureWindowRequestEnvelope_1_1 readBody(int clientIndex, long sequenceNumber, byte header, int length, XByteBuffer buffer) throws ErrorException {
			return RWMConfigureWindowRequestEnvelope_1_1.readBody(clientIndex, sequenceNumber, length, buffer);
		}

		@Override
		public RWMConfigureWindowRequestEnvelope_1_1 decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return RWMConfigureWindowRequestEnvelope_1_1.decode(sequenceNumber, requestCache, clientCache, buffer);
		}

		@Override
		public RawRWMConfigureWindowRequest_1_1 translate(RawRWMConfigureWindowRequest_1_1 request, ITranslator translator) {
			
			int newWindowXID = translator.translateXID(request.window.xid);
			RawWINDOW newWindow = new RawWINDOW(newWindowXID);

			RawWINDOW newSibling = null;
			// The sibling is remapped only when mask bit 0x20 is set; otherwise it stays null,
			// which the other methods accept because they read sibling only under that bit.
			if ((request.valueMask & 0x20) != 0) {
				int newSiblingXID = translator.translateXID(request.sibling.xid);
				newSibling = new RawWINDOW(newSiblingXID);
			}
			return new RawRWMConfigureWindowRequest_1_1(translator.getClientIndex(), translator.getSequenceNumber(),
					request.serverIndex, newWindow, request.valueMask, 
					request.x, request.y, request.width, request.height, 
					newSibling, request.stackMode);
		}

	};


	/**
	 * Starts from 16 bytes and adds 4 for each present field. For example valueMask 0x23 (x, y,
	 * sibling) gives 16+4+4+4 = 28, so writeBody asks for a 24-byte body. Even the 16-bit x, y,
	 * width and height are counted as 4 bytes each.
	 */
	public static int getSize(RawRWMConfigureWindowRequest_1_1 request) {

		// 16 covers the 4 header bytes, serverIndex (4), window (4), valueMask (2) and 2 pad
		// bytes.
		int size = 16;

		/* Position and size values */
		if ((request.valueMask & 1) != 0)
			size += 4;
		if ((request.valueMask & 2) != 0)
			size += 4;
		if ((request.valueMask & 4) != 0)
			size += 4;
		if ((request.valueMask & 8) != 0)
			size += 4;

		/* Sibling and stack mode values */
		if ((request.valueMask & 0x20) != 0)
			size += 4;
		if ((request.valueMask & 0x40) != 0)
			size += 4;

		return size;
	}

	public static RWMConfigureWindowRequestEnvelope_1_1 create(
			int clientIndex, long sequenceNumber, 
			int serverIndex, RawWINDOW window, int valueMask,
			int x, int y, int width, int height,
			RawWINDOW sibling, int stackMode) {

		RawRWMConfigureWindowRequest_1_1 request = new RawRWMConfigureWindowRequest_1_1(clientIndex, sequenceNumber, 
				serverIndex, window, valueMask, 
				x, y, width, height, 
				sibling, stackMode);
		return new RWMConfigureWindowRequestEnvelope_1_1(request);
	}

	/**
	 * Reads the fixed head, then only the fields whose mask bits are set, in writeBody's order.
	 */
	public static RWMConfigureWindowRequestEnvelope_1_1 readBody(int clientIndex, long sequenceNumber, int length,  XByteBuffer buffer) throws ErrorException {

		int serverIndex = buffer.getINT32();

		int windowXID = buffer.getCARD32asInt();
		RawWINDOW window = new RawWINDOW(windowXID);

		int valueMask = buffer.getCARD16();
		buffer.skipPAD8(2);

		// Fields whose bit is clear stay 0, and sibling stays null.
		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;
		RawWINDOW sibling = null;
		int stackMode = 0;

		if ((valueMask & 1) != 0)
			x = buffer.getINT16asInt(true);
		if ((valueMask & 2) != 0)
			y = buffer.getINT16asInt(true);
		if ((valueMask & 4) != 0)
			width = buffer.getCARD16(true);
		if ((valueMask & 8) != 0)
			height = buffer.getCARD16(true);

		/* Sibling and stack mode values */
		if ((valueMask & 0x20) != 0) {
			int siblingXID = buffer.getCARD32asInt();
			sibling = new RawWINDOW(siblingXID);
		}
		// Stack mode is read here as a raw CARD32, while the compressed form codes it as a
		// StackMode enum.
		if ((valueMask & 0x40) != 0) {
			stackMode = buffer.getCARD32asInt();
		}


		RawRWMConfigureWindowRequest_1_1 request = new RawRWMConfigureWindowRequest_1_1(clientIndex, sequenceNumber, 
				serverIndex, window, valueMask, 
				x, y, width, height, 
				sibling, stackMode);

		return new RWMConfigureWindowRequestEnvelope_1_1(request);
	}

	/**
	 * Its output length must match getSize minus the 4 header bytes for the same mask, or the
	 * buffer reserved in the instance writeBody will not fit the data.
	 */
	public static void writeBody(RawRWMConfigureWindowRequest_1_1 request, XByteBuffer buffer) {

		buffer.putINT32(request.serverIndex);
		buffer.putCARD32asInt(request.window.xid);

		buffer.putCARD16(request.valueMask);
		buffer.putPAD8(2);

		if ((request.valueMask & 1) != 0)
			buffer.putINT16asInt(request.x, true);
		if ((request.valueMask & 2) != 0)
			buffer.putINT16asInt(request.y, true);
		if ((request.valueMask & 4) != 0)
			buffer.putCARD16(request.width, true);
		if ((request.valueMask & 8) != 0)
			buffer.putCARD16(request.height, true);

		/* Sibling and stack mode values */
		if ((request.valueMask & 0x20) != 0) {
			// Dereferences sibling, so a request with bit 0x20 set must carry a non-null sibling.
			buffer.putCARD32asInt(request.sibling.xid);
		}
		if ((request.valueMask & 0x40) != 0) {
			buffer.putCARD32asInt(request.stackMode);
		}
	}

	/**
	 * Mirrors encode: serverIndex, flagged window XID, mask, then the optional fields; window and
	 * sibling share windowCache, so the order must not change.
	 */
	public static RWMConfigureWindowRequestEnvelope_1_1 decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int serverIndex = buffer.decodeINT32();

		int windowXID = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		RawWINDOW window = new RawWINDOW(windowXID);

		// The compressed form has no pad bytes after the mask.
		int valueMask = buffer.decodeCARD16();

		int x = 0;
		int y = 0;
		int width = 0;
		int height = 0;
		RawWINDOW sibling = null;
		int stackMode = 0;

		if ((valueMask & 1) != 0) {
			x = buffer.decodeINT16asInt();
		}
		if ((valueMask & 2) != 0) {
			y = buffer.decodeINT16asInt();
		}
		if ((valueMask & 4) != 0) {
			width = buffer.decodeCARD16();
		}
		if ((valueMask & 8) != 0) {
			height = buffer.decodeCARD16();
		}

		/* Sibling and stack mode values */
		if ((valueMask & 0x20) != 0) {
			int siblingXID = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
			sibling = new RawWINDOW(siblingXID);
		}
		if ((valueMask & 0x40) != 0) {
			// Decoded as a StackMode enum, matching encodeENUMasInt in encode.
			stackMode = buffer.decodeENUMasInt(StackMode.class);
		}

		RawRWMConfigureWindowRequest_1_1 request = new RawRWMConfigureWindowRequest_1_1(clientCache.index, sequenceNumber, 
				serverIndex, window, valueMask, 
				x, y, width, height, 
				sibling, stackMode);

		return new RWMConfigureWindowRequestEnvelope_1_1(request);
	}	

	/**
	 * Compressed counterpart of writeBody; skipped fields cost nothing because decode reads the
	 * mask first.
	 */
	public static void encode(RawRWMConfigureWindowRequest_1_1 request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		buffer.encodeINT32(request.serverIndex);

		/* XIDs with any of the top three bits set need all 32 bits, otherwise 29 suffice */
		if ((request.window.xid & 0xe0000000) != 0) {
			// Any of the top three bits set, e.g. 0xE0000001, needs flag 1 and a 32-bit code;
			// otherwise flag 0 and 29 bits.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
		}

		// The mask goes before the optional fields so decode knows which ones follow.
		buffer.encodeCARD16(request.valueMask);

		if ((request.valueMask & 1) != 0) {
			buffer.encodeINT16asInt(request.x);
		}
		if ((request.valueMask & 2) != 0) {
			buffer.encodeINT16asInt(request.y);
		}
		if ((request.valueMask & 4) != 0) {
			buffer.encodeCARD16(request.width);
		}
		if ((request.valueMask & 8) != 0) {
			buffer.encodeCARD16(request.height);
		}

		/* Sibling and stack mode values */
		if ((request.valueMask & 0x20) != 0) {
			// Sibling uses the same flag scheme and the same windowCache as the window.
			if ((request.sibling.xid & 0xe0000000) != 0) {
				buffer.writeLowOrderNBits(1, 1);
				buffer.encodeCARD32asInt(request.sibling.xid, clientCache.requestCache.windowCache, 32);
			} else {
				buffer.writeLowOrderNBits(0, 1);
				buffer.encodeCARD32asInt(request.sibling.xid, clientCache.requestCache.windowCache, 29);
			}
		}
		if ((request.valueMask & 0x40) != 0) {
			buffer.encodeENUMasInt(request.stackMode, StackMode.class);
		}
	}

	public RWMConfigureWindowRequestEnvelope_1_1(RawRWMConfigureWindowRequest_1_1 request) {
		super(request);
	}
	
	/**
	 * Depends on the wrapped request's mask, unlike the fixed 36 of the current envelope.
	 */
	@Override
	public final int getSize() {
		return getSize(this.request);
	}
	
	@Override
	public final void writeBody(OutputBuffer<XByteBuffer> buffer) {
		// Subtracts the 4 header bytes counted in getSize.
		int size = getSize() - 4;
		XByteBuffer stream = buffer.need(size);
		writeBody(this.request, stream);
	}
	
	@Override
	public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}
}
