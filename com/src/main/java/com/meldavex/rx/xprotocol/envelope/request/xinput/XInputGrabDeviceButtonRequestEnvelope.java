/*
 * Wraps an XInput GrabDeviceButton request (a window id, two device bytes, a modifier mask, two
 * grab modes, a button, an owner-events byte and a list of CARD32 events) and converts it between
 * raw wire bytes, the compressed forwarder stream, a replay copy and direct construction. getSize
 * derives the length from the event count, and writeBody reserves exactly that length minus the
 * header before writing the fields in wire order. The factory registers it under XINPUT with a
 * sequence number but as not synchronous. encode and decode walk the fields in one fixed order and
 * share the client's window cache and two named per-field caches, so a field change must be made
 * in both.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBUTTON;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGrabDeviceButtonRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputGrabDeviceButtonRequestEnvelope extends XRequestEnvelope<RawXInputGrabDeviceButtonRequest> {

	public static int getSize(RawXInputGrabDeviceButtonRequest request) {
		// 20 covers the 4-byte header, the 4-byte window id, eight bytes of small fields (two
		// device bytes, nevents, modifiers, two mode bytes, button, ownerEvents) and 2 pad bytes.
		int size = 20; //XINPUT_GRABDEVICEBUTTON_REQUEST_FIXED_SIZE
		// Uses the array length, not the nevents field; example: 3 events give 20 + 12 = 32 bytes.
		size += 4 * request.events.length; // events
		return size;
	}

	public static final IRequestFactory<RawXInputGrabDeviceButtonRequest> factory = new IRequestFactory<RawXInputGrabDeviceButtonRequest>() {
		@Override
		public OpCode getMajorOpCode() {
			return OpCode.XINPUT;
		}
		@Override
		public Enum getMinorOpCode() {
			return XInputOpCode.XInputGrabDeviceButton;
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
		public XInputGrabDeviceButtonRequestEnvelope create(RawXInputGrabDeviceButtonRequest request) {
			return new XInputGrabDeviceButtonRequestEnvelope(request);
		}
		@Override
		public XInputGrabDeviceButtonRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data, int requestLength, final XByteBuffer buffer)
					throws ErrorException {
			return XInputGrabDeviceButtonRequestEnvelope.readBody(clientIndex, sequenceNumber, requestLength, buffer);
		}
		@Override
		public XInputGrabDeviceButtonRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
			return XInputGrabDeviceButtonRequestEnvelope
					.decode(sequenceNumber, requestCache, clientCache, buffer);
		}
		@Override
		public RawXInputGrabDeviceButtonRequest translate(RawXInputGrabDeviceButtonRequest request, ITranslator translator) {
			// Only the window id is remapped; devices, modifiers, modes, button and the event list
			// are copied unchanged, with the translator's client index and sequence number.
			final int wid = translator.translateXID(request.wid.xid);
			final RawWINDOW translatedWid = new RawWINDOW(wid);
			return new RawXInputGrabDeviceButtonRequest(translator.getClientIndex(), translator.getSequenceNumber(),
														translatedWid, request.grabbedDevice, request.modifierDevice, request.nevents,
														request.modifiers, request.thisMode, request.otherMode, request.button,
														request.ownerEvents, request.events);
		}
	};

	/* Size when internalizing was:
	 * 20 + 4*nevents
	 */
	public static XInputGrabDeviceButtonRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW wid,
																byte grabbedDevice, byte modifierDevice, int nevents,
																RawSETofKEY_MASK modifiers, byte thisMode, byte otherMode,
																RawBUTTON button, byte ownerEvents, int[] events) {
		final RawXInputGrabDeviceButtonRequest request = new RawXInputGrabDeviceButtonRequest(clientIndex, sequenceNumber,
																				wid, grabbedDevice, modifierDevice, nevents,
																				modifiers, thisMode, otherMode, button,
																				ownerEvents, events);
		return new XInputGrabDeviceButtonRequestEnvelope(request);
	}

	/* Size when internalizing was:
	 * 20 + 4*nevents
	 */
	public static XInputGrabDeviceButtonRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, final XByteBuffer buffer) throws ErrorException {
		// wid
		int rwid = buffer.getCARD32asInt();
		// Fields are read in wire order; each get advances the buffer, so the order must match
		// writeBody exactly.
		final RawWINDOW wid = new RawWINDOW(rwid);
		// grabbedDevice
		byte grabbedDevice = buffer.getCARD8asByte();
		// modifierDevice
		byte modifierDevice = buffer.getCARD8asByte();
		// nevents
		int nevents = buffer.getCARD16();
		// modifiers
		int rmodifiers = buffer.getCARD16();
		final RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(rmodifiers);
		// thisMode
		byte thisMode = buffer.getCARD8asByte();
		// otherMode
		byte otherMode = buffer.getCARD8asByte();
		// button
		int rbutton = buffer.getINT8asInt();
		// The button byte is read as a signed INT8 widened to int, mirroring putINT8asInt in
		// writeBody.
		final RawBUTTON button = new RawBUTTON(rbutton);
		// ownerEvents
		byte ownerEvents = buffer.getCARD8asByte();
		// pad2
		buffer.skipPAD8(2);
		// events
		int[] events = new int[nevents];
		// The two pad bytes skipped above keep the event list 4-byte aligned at offset 20. The
		// list size comes from nevents read earlier; the length parameter is not consulted.
		buffer.getLISTofCARD32asInt(events);

		final RawXInputGrabDeviceButtonRequest request = new RawXInputGrabDeviceButtonRequest(clientIndex, sequenceNumber,
																								wid, grabbedDevice, modifierDevice, nevents,
																								modifiers,thisMode, otherMode, button, ownerEvents, events);
		return new XInputGrabDeviceButtonRequestEnvelope(request);
	}

	/**
	 * Writes the same layout readBody reads, including the two pad bytes; the buffer must already
	 * hold 16 + 4 * events.length bytes, as the instance writeBody reserves.
	 */
	public static void writeBody(final RawXInputGrabDeviceButtonRequest request, final XByteBuffer buffer) {
		// wid
		buffer.putCARD32asInt(request.wid.xid);
		// grabbedDevice
		buffer.putCARD8asByte(request.grabbedDevice);
		// modifierDevice
		buffer.putCARD8asByte(request.modifierDevice);
		// nevents
		buffer.putCARD16(request.nevents);
		// modifiers
		buffer.putCARD16(request.modifiers.value);
		// thisMode
		buffer.putCARD8asByte(request.thisMode);
		// otherMode
		buffer.putCARD8asByte(request.otherMode);
		// button
		buffer.putINT8asInt(request.button.value);
		// ownerEvents
		buffer.putCARD8asByte(request.ownerEvents);
		// pad2
		buffer.putPAD8(2);
		// events
		buffer.putLISTofCARD32asInt(request.events);
	}

	public static XInputGrabDeviceButtonRequestEnvelope decode(long sn, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
		// wid.xid CARD32
		boolean loworderBit = buffer.readLowOrderNBits(1) == 1;
		int bitCount = (loworderBit)? 32 : 29;
		// Same 1-bit flag scheme as encode: 32 bits when any of the top three bits was set,
		// otherwise 29.
		int xid = buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, bitCount);
		RawWINDOW wid = new RawWINDOW(xid);
		// grabbedDevice CARD8
		byte grabbedDevice = buffer.decodeCARD8asByte();
		// modifierDevice CARD8
		byte modifierDevice = buffer.decodeCARD8asByte();
		// nevents CARD16
		int nevents = buffer.decodeCARD16();
		// modifiers.value SETofKEY_MASK
		int modifiersValue = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawXInputGrabDeviceButtonRequest.modifiers.value", 8), 16);
		// The short cache is looked up by name and size 8; encode uses the identical key and size,
		// so both sides share the same cached modifier values.
		RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(modifiersValue);
		// thisMode CARD8
		byte thisMode = buffer.decodeCARD8asByte();
		// otherMode CARD8
		byte otherMode = buffer.decodeCARD8asByte();
		// button.value BUTTON_CODE
		int buttonCode = buffer.decodeINT8asInt(clientCache.requestCache.getByteCache("RawXInputGrabDeviceButtonRequest.button.value", 8), 8);
		// The button goes through its own named byte cache, again with the same key and size as
		// encode.
		RawBUTTON button = new RawBUTTON(buttonCode);
		// ownerEvents CARD8
		byte ownerEvents = buffer.decodeCARD8asByte();
		// events LISTofCARD32
		int[] events = buffer.decodeLISTofCARD32asInt(nevents /* count */);
		// The compressed stream omits the pad bytes, and the event list is sized by the nevents
		// decoded earlier, so nevents must precede the list in both encode and decode.
		RawXInputGrabDeviceButtonRequest request = new RawXInputGrabDeviceButtonRequest(clientCache.index, sn, wid, grabbedDevice, modifierDevice, nevents, modifiers, thisMode, otherMode, button, ownerEvents, events);
		return new XInputGrabDeviceButtonRequestEnvelope(request);
	}

	/**
	 * Field order and cache keys here must match decode: window id with its flag bit, devices,
	 * nevents, cached modifiers, modes, cached button, ownerEvents, then the events.
	 */
	public static void encode(final RawXInputGrabDeviceButtonRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
		// wid.xid CARD32
		int bitCount = (0 == (request.wid.xid & 0xE0000000))? 29 : 32;
		boolean loworderBit = (bitCount == 32);
		buffer.writeLowOrderNBits(((loworderBit)? 1 : 0), 1);
		buffer.encodeCARD32asInt(request.wid.xid, clientCache.requestCache.windowCache, bitCount);
		// grabbedDevice CARD8
		buffer.encodeCARD8asByte(request.grabbedDevice);
		// modifierDevice CARD8
		buffer.encodeCARD8asByte(request.modifierDevice);
		// nevents CARD16
		buffer.encodeCARD16(request.nevents);
		// modifiers SETofKEY_MASK
		buffer.encodeCARD16(request.modifiers.value, clientCache.requestCache.getShortCache("RawXInputGrabDeviceButtonRequest.modifiers.value", 8), 16);
		// thisMode CARD8
		buffer.encodeCARD8asByte(request.thisMode);
		// otherMode CARD8
		buffer.encodeCARD8asByte(request.otherMode);
		// button BUTTON_CODE
		buffer.encodeINT8asInt(request.button.value, clientCache.requestCache.getByteCache("RawXInputGrabDeviceButtonRequest.button.value", 8), 8);
		// ownerEvents CARD8
		buffer.encodeCARD8asByte(request.ownerEvents);
		// events LISTofCARD32
		buffer.encodeLISTofCARD32asInt(request.events);
	}

	public XInputGrabDeviceButtonRequestEnvelope(RawXInputGrabDeviceButtonRequest request) {
		super(request);
	}

	@Override
	public int getSize() {
		return getSize(this.request);
	}

	@Override
	public void writeBody(final OutputBuffer<XByteBuffer> buffer) {
		// Reserves the body without the 4-byte header; with 3 events this is 32 - 4 = 28 bytes.
		XByteBuffer count = buffer.need(getSize(this.request) - 4);
		writeBody(this.request, count);
	}


	@Override
	public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
		encode(request, clientCache, requestCache, buffer);
	}


}
