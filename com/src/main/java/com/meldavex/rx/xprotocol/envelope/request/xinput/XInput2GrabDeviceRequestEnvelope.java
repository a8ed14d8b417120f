/*
 * Carries one XInput2 device-grab request between three forms. The first is the raw wire body,
 * read and written through XByteBuffer. The second is the compressed stream, which encode and
 * decode handle against per-client caches. The third is replay, where the factory's translate
 * remaps XIDs. The factory reports the XINPUT major and XInput2GrabDevice minor opcodes and routes
 * readBody and decode to the static methods here, each building a RawXInput2GrabDeviceRequest and
 * wrapping it in a new envelope. The instance methods call back into the static getSize, writeBody
 * and encode, so each layout is written once.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2GrabDeviceRequest;
import com.meldavex.rx.xserver.dix.grab.GrabMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2GrabDeviceRequestEnvelope extends XRequestEnvelope<RawXInput2GrabDeviceRequest> {
	
	/**
	 * Shared factory instance; its readBody forwards clientIndex, sequence number, size and body,
	 * but not minorData.
	 */
	public static final IRequestFactory<RawXInput2GrabDeviceRequest> factory = new IRequestFactory<RawXInput2GrabDeviceRequest>() {


		/** {@inheritDoc} */
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XINPUT;
		}

		/** {@inheritDoc} */
		@Override
		public Enum<?> getMinorOpCode() {
			return XInputOpCode.XInput2GrabDevice;
		}


		
		@Override
		public boolean hasSequenceNumber() {
			return true;
		}


		/** {@inheritDoc} */
		@Override
		public boolean isSynchronous() {
			return true;
		}

		/** {@inheritDoc} */
		@Override
		public XInput2GrabDeviceRequestEnvelope create(final RawXInput2GrabDeviceRequest request) {
			return new XInput2GrabDeviceRequestEnvelope(request);
		}


		/** {@inheritDoc} */
		@Override
		public XInput2GrabDeviceRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte minorData, final int size, final XByteBuffer body) throws ErrorException {
			return XInput2GrabDeviceRequestEnvelope.readBody(clientIndex, sequenceNumber, size, body);
		}

		/** {@inheritDoc} */
		@Override
		public XInput2GrabDeviceRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer decodeBuffer) {
			return XInput2GrabDeviceRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decodeBuffer);
		}

		/** {@inheritDoc} */
		@Override
		public RawXInput2GrabDeviceRequest translate(final RawXInput2GrabDeviceRequest request, final ITranslator translator) {
			//WINDOW, created by another request
			final int grabWindowXid = translator.translateXID(request.grabWindow.xid);
			final RawWINDOW grabWindow = new RawWINDOW(grabWindowXid);
			//CURSOR, created by another request
			final int cursorXid = translator.translateXID(request.cursor.xid);
			final RawCURSOR cursor = new RawCURSOR(cursorXid);
			// Only grabWindow and cursor are XIDs that need remapping; time, deviceID, both grab
			// modes, ownerEvents, maskLen and mask are copied unchanged, and the client index and
			// sequence number come from the translator instead of the recorded request.
			return new RawXInput2GrabDeviceRequest(translator.getClientIndex(), translator.getSequenceNumber(), grabWindow, request.time, cursor, request.deviceID, request.grabMode, request.pairedDeviceMode, request.ownerEvents, request.maskLen, request.mask);
		}

	};

	// fixed part including the request header, plus the padded mask
	public static int getSize(final RawXInput2GrabDeviceRequest request) {
		// 24 is the 4-byte header plus the 20 fixed body bytes read in readBody: window 4, time 4,
		// cursor 4, deviceID 2, the two grab modes 1 each, ownerEvents 1, one pad byte and maskLen
		// 2.
		int ret = 24;
		// Uses the mask array's length, not maskLen, so the size matches what readBody consumes
		// only while the array holds maskLen * 4 bytes.
		ret += request.mask.mask.length;
		ret += XByteBuffer.pad(request.mask.mask.length);
		return ret;
	}

	/**
	 * The caller must keep mask.mask at maskLen * 4 bytes, since getSize and writeBody use the
	 * array length while readBody and decode use maskLen.
	 */
	public static XInput2GrabDeviceRequestEnvelope create(final int clientIndex, final long sequenceNumber, final RawWINDOW grabWindow, final RawTIMESTAMP time, final RawCURSOR cursor, final int deviceID, final RawGRAB_MODE grabMode, final RawGRAB_MODE pairedDeviceMode, final byte ownerEvents, final int maskLen, final RawSETofNUMBER_MASK mask) {
		final RawXInput2GrabDeviceRequest request = new RawXInput2GrabDeviceRequest(clientIndex, sequenceNumber, grabWindow, time, cursor, deviceID, grabMode, pairedDeviceMode, ownerEvents, maskLen, mask);
		return new XInput2GrabDeviceRequestEnvelope(request);
	}

	/*
	 * @param body The rest of the packet.
	 */
	public static XInput2GrabDeviceRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final int size, final XByteBuffer body) throws ErrorException {
		//WINDOW
		final int grabWindowXid = body.getCARD32asInt();
		final RawWINDOW grabWindow = new RawWINDOW(grabWindowXid);
		//TIMESTAMP
		final int timeValue = body.getCARD32asInt();
		final RawTIMESTAMP time = new RawTIMESTAMP(timeValue);
		//CURSOR
		final int cursorXid = body.getCARD32asInt();
		final RawCURSOR cursor = new RawCURSOR(cursorXid);
		//CARD16
		final int deviceID = body.getCARD16();
		//GRAB_MODE
		final int grabModeValue = body.getCARD8asInt();
		final RawGRAB_MODE grabMode = new RawGRAB_MODE(grabModeValue);
		//GRAB_MODE
		final int pairedDeviceModeValue = body.getCARD8asInt();
		final RawGRAB_MODE pairedDeviceMode = new RawGRAB_MODE(pairedDeviceModeValue);
		//BOOL
		final byte ownerEvents = body.getCARD8asByte();
		// One pad byte follows ownerEvents on the wire; writeBody puts the same byte, while encode
		// and decode leave it out of the compressed stream.
		body.skipPAD8(1);
		//CARD16
		final int maskLen = body.getCARD16();
		final int maskCount = maskLen;
		//LISTofNUMBER_MASK
		final byte maskBytes[] = new byte[maskCount * 4];
		body.getLISTofINT8(maskBytes, true);
		final RawSETofNUMBER_MASK mask = new RawSETofNUMBER_MASK(maskCount, maskBytes);
		final RawXInput2GrabDeviceRequest request = new RawXInput2GrabDeviceRequest(clientIndex, sequenceNumber, grabWindow, time, cursor, deviceID, grabMode, pairedDeviceMode, ownerEvents, maskLen, mask);
		return new XInput2GrabDeviceRequestEnvelope(request);
	}

	public static void writeBody(final RawXInput2GrabDeviceRequest request, final XByteBuffer body) {
		//WINDOW
		body.putCARD32asInt(request.grabWindow.xid);
		//TIMESTAMP
		body.putCARD32asInt(request.time.value);
		//CURSOR
		body.putCARD32asInt(request.cursor.xid);
		//CARD16
		body.putCARD16(request.deviceID);
		//GRAB_MODE
		body.putCARD8asInt(request.grabMode.value);
		//GRAB_MODE
		body.putCARD8asInt(request.pairedDeviceMode.value);
		//BOOL
		body.putCARD8asByte(request.ownerEvents);
		body.putPAD8(1);
		//CARD16
		body.putCARD16(request.maskLen);
		//LISTofNUMBER_MASK
		body.putLISTofINT8(request.mask.mask, true);
	}

	/**
	 * Reads fields in exactly the order encode writes them, against the same caches in
	 * clientCache.requestCache; changing the order or the cache of one field on only one side
	 * makes every following field misread.
	 */
	public static XInput2GrabDeviceRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer decodeBuffer) {
		//WINDOW
		final int grabWindowXid = decodeBuffer.readLowOrderNBits(1) == 1 ? decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : decodeBuffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
		final RawWINDOW grabWindow = new RawWINDOW(grabWindowXid);
		//TIMESTAMP
		final int timeValue = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
		final RawTIMESTAMP time = new RawTIMESTAMP(timeValue);
		//CURSOR
		final int cursorXid = decodeBuffer.readLowOrderNBits(1) == 1 ? decodeBuffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32) : decodeBuffer.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
		final RawCURSOR cursor = new RawCURSOR(cursorXid);
		//CARD16
		final int deviceID = decodeBuffer.decodeCARD16();
		//GRAB_MODE
		final int grabModeValue = decodeBuffer.decodeENUMasInt(GrabMode.class);
		final RawGRAB_MODE grabMode = new RawGRAB_MODE(grabModeValue);
		//GRAB_MODE
		final int pairedDeviceModeValue = decodeBuffer.decodeENUMasInt(GrabMode.class);
		final RawGRAB_MODE pairedDeviceMode = new RawGRAB_MODE(pairedDeviceModeValue);
		//BOOL
		final byte ownerEvents = decodeBuffer.decodeENUMasByte(XBoolean.class);
		//CARD16
		final int maskLen = decodeBuffer.decodeCARD16();
		final int maskCount = maskLen;
		//LISTofNUMBER_MASK
		final byte maskBytes[] = decodeBuffer.decodeLISTofINT8(maskCount * 4);
		final RawSETofNUMBER_MASK mask = new RawSETofNUMBER_MASK(maskCount, maskBytes);
		// The client index comes from the forwarder state whose caches were just used, not from
		// the stream.
		final RawXInput2GrabDeviceRequest request = new RawXInput2GrabDeviceRequest(clientCache.index, sequenceNumber, grabWindow, time, cursor, deviceID, grabMode, pairedDeviceMode, ownerEvents, maskLen, mask);
		return new XInput2GrabDeviceRequestEnvelope(request);
	}

	public static void encode(final RawXInput2GrabDeviceRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encodeBuffer) {
		//WINDOW
		if ((request.grabWindow.xid &0xe0000000) != 0) {
			encodeBuffer.writeLowOrderNBits(1,1);
			encodeBuffer.encodeCARD32asInt(request.grabWindow.xid, clientCache.requestCache.windowCache, 32);
		} else {
			encodeBuffer.writeLowOrderNBits(0,1);
			encodeBuffer.encodeCARD32asInt(request.grabWindow.xid, clientCache.requestCache.windowCache, 29);
		}
		//TIMESTAMP
		encodeBuffer.encodeCARD32asInt(request.time.value, clientCache.requestCache.commonCache.timestampCache, 32);
		//CURSOR
		if ((request.cursor.xid &0xe0000000) != 0) {
			encodeBuffer.writeLowOrderNBits(1,1);
			encodeBuffer.encodeCARD32asInt(request.cursor.xid, clientCache.requestCache.cursorCache, 32);
		} else {
			encodeBuffer.writeLowOrderNBits(0,1);
			encodeBuffer.encodeCARD32asInt(request.cursor.xid, clientCache.requestCache.cursorCache, 29);
		}
		//CARD16
		encodeBuffer.encodeCARD16(request.deviceID);
		//GRAB_MODE
		encodeBuffer.encodeENUMasInt(request.grabMode.value, GrabMode.class);
		//GRAB_MODE
		encodeBuffer.encodeENUMasInt(request.pairedDeviceMode.value, GrabMode.class);
		//BOOL
		encodeBuffer.encodeENUMasByte(request.ownerEvents, XBoolean.class);
		//CARD16
		encodeBuffer.encodeCARD16(request.maskLen);
		//LISTofNUMBER_MASK
		encodeBuffer.encodeLISTofINT8(request.mask.mask);
	}

	public XInput2GrabDeviceRequestEnvelope(final RawXInput2GrabDeviceRequest request) {
		super(request);
	}

	@Override
	public boolean isSynchronous() {
		return true;
	}

	@Override
	public int getSize() {
		return getSize(this.request);
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> out) {
		// getSize minus the 4-byte request header, which this method does not write: the 20 fixed
		// body bytes plus the padded mask.
		final int size = getSize(this.request) - 4;
		final XByteBuffer body = out.need(size);
		writeBody(this.request, body);
	}

	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer encodeBuffer) {
		encode(this.request, clientCache, requestCache, encodeBuffer);
	}

}
