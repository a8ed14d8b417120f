/*
 * Wraps one XInput2 focus-in event and moves it between four forms: raw X byte buffers
 * (readBody/writeBody), compressed forwarder streams (decode/encode), a field-by-field constructor
 * (create), and the envelope object itself. The static factory hands the generic event code, the
 * sequence-number flag and its create, readBody and decode calls to the static methods here.
 * readBody and writeBody take the fields in one fixed order. decode and encode share a matching
 * order, plus a timestamp cache, a window cache and a one-bit width flag per window ID. Any change
 * to one side of a pair must be made to the other, or every later field is read out of place.
 */
package com.meldavex.rx.xprotocol.envelope.event.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawFP1616;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawGROUP_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawMODIFIER_INFO;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2FocusInEvent;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveDetail;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * The event is held in the inherited response field and is reached by getSize, writeBody and
 * encode; serverIndex is handed unchanged to the superclass.
 */
public final class XInput2FocusInEventEnvelope extends XEventEnvelope<RawXInput2FocusInEvent> {
	
	/**
	 * Registered entry point for this event type; each method only answers a constant or forwards
	 * to the static method of the same name.
	 */
	public static final IEventFactory<RawXInput2FocusInEvent> factory = new IEventFactory<RawXInput2FocusInEvent> () {

		@Override
		public EventCode getEventCode() {
			// Reports the generic event code; the specific event kind travels separately in the
			// evType field that every read and write below handles.
			return EventCode.Generic;
		}

		@Override
		public boolean hasSequenceNumber() {
			return true;
		}

		@Override
		public int getFixedSize() {
			return 0;
		}

		@Override
		public XInput2FocusInEventEnvelope create(
				int serverIndex,
				RawXInput2FocusInEvent response) {
			return new XInput2FocusInEventEnvelope(response, serverIndex);
		}

		@Override
		public XInput2FocusInEventEnvelope readBody(int serverIndex, int index, boolean send, byte code, long sequenceNumber, XByteBuffer buffer) {
			return XInput2FocusInEventEnvelope.readBody(serverIndex, index, send, code, sequenceNumber,  buffer);
		}

		@Override
		public XInput2FocusInEventEnvelope decode(int serverIndex, boolean send, long sequenceNumber, ForwarderClientState clientForwarderState , XDecodeBuffer buffer) {
			return XInput2FocusInEventEnvelope.decode(serverIndex, send, sequenceNumber,  clientForwarderState, buffer);
		}	
	};
	
	/**
	 * Counts 72 fixed bytes, the mask bytes, and whatever XByteBuffer.pad gives for the mask
	 * length. For example, a mask of 8 bytes gives 80 plus the pad for 8.
	 */
	public static int getSize(RawXInput2FocusInEvent response) {
		return 72 +		// fixed part
				(response.buttons.mask.length) +
				((XByteBuffer.pad(response.buttons.mask.length))) +		// buttons.mask
				0;
	}
	
	/**
	 * buttonsLen and buttons are taken separately and never checked against each other. Callers
	 * must keep buttons.mask.length equal to buttonsLen times 4, because readers size the mask
	 * from buttonsLen alone.
	 */
	public static XInput2FocusInEventEnvelope create(
			int serverIndex,
			int index,
			boolean sendEvent,
			long sequenceNumber,
			byte extension,
			int length,
			int evType,
			RawDEVICE_ID deviceID,
			RawTIMESTAMP time,
			RawDEVICE_ID sourceID,
			int mode,
			int detail,
			RawWINDOW root,
			RawWINDOW event,
			RawWINDOW child,
			RawFP1616 rootX,
			RawFP1616 rootY,
			RawFP1616 eventX,
			RawFP1616 eventY,
			int sameScreen,
			int focus,
			int buttonsLen,
			RawMODIFIER_INFO mods,
			RawGROUP_INFO group,
			RawSETofNUMBER_MASK buttons
			) {
		
		RawXInput2FocusInEvent response = new RawXInput2FocusInEvent(
				index,
				sendEvent,
				sequenceNumber,
				extension,
				length,
				evType,
				deviceID,
				time,
				sourceID,
				mode,
				detail,
				root,
				event,
				child,
				rootX,
				rootY,
				eventX,
				eventY,
				sameScreen,
				focus,
				buttonsLen,
				mods,
				group,
				buttons
				);
		
		return new XInput2FocusInEventEnvelope(response, serverIndex);		
	}
	
	/**
	 * The fields before length (type byte, extension, sequence number) arrive as parameters, so
	 * the buffer must already be positioned at the length field. Each get below consumes bytes in
	 * the same order writeBody puts them.
	 */
	public static XInput2FocusInEventEnvelope readBody(int serverIndex, int index, boolean sendEvent,
		byte extension, long sequenceNumber, XByteBuffer buffer
	) {
		int length = buffer.getCARD32asInt();
		int evType = buffer.getCARD16();
		RawDEVICE_ID deviceID = new RawDEVICE_ID(buffer.getCARD16());
		RawTIMESTAMP time = new RawTIMESTAMP(buffer.getCARD32asInt());
		RawDEVICE_ID sourceID = new RawDEVICE_ID(buffer.getCARD16());
		int mode = buffer.getCARD8asInt();
		int detail = buffer.getCARD8asInt();
		RawWINDOW root = new RawWINDOW(buffer.getCARD32asInt());
		RawWINDOW event = new RawWINDOW(buffer.getCARD32asInt());
		RawWINDOW child = new RawWINDOW(buffer.getCARD32asInt());
		RawFP1616 rootX = new RawFP1616(buffer.getINT32());
		RawFP1616 rootY = new RawFP1616(buffer.getINT32());
		RawFP1616 eventX = new RawFP1616(buffer.getINT32());
		RawFP1616 eventY = new RawFP1616(buffer.getINT32());
		int sameScreen = buffer.getCARD8asInt();
		int focus = buffer.getCARD8asInt();
		int buttonsLen = buffer.getCARD16();
		
		// Java evaluates arguments left to right, so the four CARD32 reads fill base, latched,
		// locked and effective in buffer order, matching writeBody.
		RawMODIFIER_INFO mods = new RawMODIFIER_INFO(buffer.getCARD32asInt(), buffer.getCARD32asInt(), buffer.getCARD32asInt(), buffer.getCARD32asInt());
		RawGROUP_INFO group = new RawGROUP_INFO(buffer.getCARD8(), buffer.getCARD8(), buffer.getCARD8(), buffer.getCARD8());

		// Create buttons; the mask length is given in 4-byte units.
		int pMaskLen = buttonsLen;
		// With buttonsLen 3 the mask takes 12 bytes; with 0 it is an empty array and nothing is
		// read for it.
		byte[] mask = new byte[pMaskLen*4];
		buffer.getLISTofINT8(mask, true);
		RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(pMaskLen, mask);

		RawXInput2FocusInEvent response = new RawXInput2FocusInEvent(
			index,
			sendEvent,
			sequenceNumber,
			extension,
			length,
			evType,
			deviceID,
			time,
			sourceID,
			mode,
			detail,
			root,
			event,
			child,
			rootX,
			rootY,
			eventX,
			eventY,
			sameScreen,
			focus,
			buttonsLen,
			mods,
			group,
			buttons
			);

		return new XInput2FocusInEventEnvelope(response, serverIndex);
	}
	
	/**
	 * Puts the 68 fixed bytes from length through effectiveGroup, then the mask. The buffer must
	 * already have room for them, as the instance writeBody arranges.
	 */
	public static void writeBody(RawXInput2FocusInEvent response, XByteBuffer buffer ) {
		
		buffer.putCARD32asInt(response.length);
		buffer.putCARD16(response.evType);
		buffer.putCARD16(response.deviceID.deviceID);
		buffer.putCARD32asInt(response.time.value);
		buffer.putCARD16(response.sourceID.deviceID);
		buffer.putCARD8asInt(response.mode);
		buffer.putCARD8asInt(response.detail);
		buffer.putCARD32asInt(response.root.xid);
		buffer.putCARD32asInt(response.event.xid);
		buffer.putCARD32asInt(response.child.xid);
		buffer.putINT32(response.rootX.value);
		buffer.putINT32(response.rootY.value);
		buffer.putINT32(response.eventX.value);
		buffer.putINT32(response.eventY.value);
		buffer.putCARD8asInt(response.sameScreen);
		buffer.putCARD8asInt(response.focus);
		buffer.putCARD16(response.buttonsLen);
		buffer.putCARD32asInt(response.mods.baseMods);
		buffer.putCARD32asInt(response.mods.latchedMods);
		buffer.putCARD32asInt(response.mods.lockedMods);
		buffer.putCARD32asInt(response.mods.effectiveMods);

		buffer.putCARD8(response.group.baseGroup);
		buffer.putCARD8(response.group.latchedGroup);
		buffer.putCARD8(response.group.lockedGroup);
		buffer.putCARD8(response.group.effectiveGroup);

		// 4-byte align.
		buffer.putLISTofINT8(response.buttons.mask, true);
	}

	/**
	 * Must consume values in exactly the order encode produced them. index comes from the client
	 * state, not from the stream; extension is the first value decoded here, whereas readBody
	 * receives it as a parameter.
	 */
	public static XInput2FocusInEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
		int index = clientCache.index;
		byte extension = buffer.decodeCARD8asByte();
		int length = buffer.decodeCARD32asInt();
		int evType = buffer.decodeCARD16();
		RawDEVICE_ID deviceID = new RawDEVICE_ID(buffer.decodeCARD16());
		// The timestamp goes through the shared timestamp cache at 32 bits, so both ends must
		// process the same values in the same order for their caches to stay aligned.
		RawTIMESTAMP time = new RawTIMESTAMP(buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32));

		RawDEVICE_ID sourceID = new RawDEVICE_ID(buffer.decodeCARD16());
		int mode = buffer.decodeENUMasInt(NotifyMode.class);
		int detail = buffer.decodeENUMasInt(EnterLeaveDetail.class);

		// A leading bit tells whether the window ID was sent in 32 or 29 bits.
		RawWINDOW root = (buffer.readLowOrderNBits(1)==1)? new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)) : new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
		// event and child use the same scheme as root: a flag bit read just before each ID selects
		// 32 or 29 bits. All three share windowCache, so their order must match encode.
		RawWINDOW event = (buffer.readLowOrderNBits(1)==1)? new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)) : new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
		RawWINDOW child = (buffer.readLowOrderNBits(1)==1)? new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)) : new RawWINDOW(buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));

	
		RawFP1616 rootX = new RawFP1616(buffer.decodeINT32());
		RawFP1616 rootY = new RawFP1616(buffer.decodeINT32());
		RawFP1616 eventX = new RawFP1616(buffer.decodeINT32());
		RawFP1616 eventY = new RawFP1616(buffer.decodeINT32());

		int sameScreen = buffer.decodeENUMasInt(XBoolean.class);
		int focus = buffer.decodeENUMasInt(XBoolean.class);
		int buttonsLen = buffer.decodeCARD16();
		// As in readBody, argument order fixes the decode order of the four modifier words,
		// matching the order encode writes them.
		RawMODIFIER_INFO mods = new RawMODIFIER_INFO(buffer.decodeCARD32asInt(), buffer.decodeCARD32asInt(), buffer.decodeCARD32asInt(), buffer.decodeCARD32asInt());
		RawGROUP_INFO group = new RawGROUP_INFO(buffer.decodeCARD8(), buffer.decodeCARD8(), buffer.decodeCARD8(), buffer.decodeCARD8());

		// Create buttons; the mask length is given in 4-byte units.
		int pMaskLen = buttonsLen;
		// The stream carries no length for this list; the count is buttonsLen decoded above, times
		// 4. buttonsLen must therefore be decoded before the mask.
		byte[] mask = buffer.decodeLISTofINT8(pMaskLen*4);
		RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(pMaskLen, mask);

		RawXInput2FocusInEvent response = new RawXInput2FocusInEvent(
				index,
				sendEvent,
				sequenceNumber,
				extension,
				length,
				evType,
				deviceID,
				time,
				sourceID,
				mode,
				detail,
				root,
				event,
				child,
				rootX,
				rootY,
				eventX,
				eventY,
				sameScreen,
				focus,
				buttonsLen,
				mods,
				group,
				buttons
				);
		return new XInput2FocusInEventEnvelope(response, serverIndex);		

	}
	
	/**
	 * Writes the compressed form that decode reads. The extension byte is included here because
	 * decode pulls it from the stream rather than from a header.
	 */
	public static void encode(RawXInput2FocusInEvent response,  ForwarderClientState clientCache,  XEncodeBuffer buffer) {
		
		buffer.encodeCARD8asByte(response.extension);
		buffer.encodeCARD32asInt(response.length);
		buffer.encodeCARD16(response.evType);
		buffer.encodeCARD16(response.deviceID.deviceID);

		// Uses the same timestamp cache and width as decode, so the cache updates on both sides
		// stay in step.
		buffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
		buffer.encodeCARD16(response.sourceID.deviceID);
		buffer.encodeENUMasInt(response.mode, NotifyMode.class);
		buffer.encodeENUMasInt(response.detail, EnterLeaveDetail.class);

		// Window IDs with any of the top three bits set are sent in 32 bits, others in 29.
		if ((response.root.xid & 0xE0000000) != 0) {
			// Flag 1 tells decode to read 32 bits. For example, xid 0x20000001 has bit 29 set, so
			// it cannot fit in 29 bits.
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32);
		} else {
			// Flag 0 means the ID fits in 29 bits. For example, 0x00400001 has none of the top
			// three bits set.
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 29);
		}
		// Same flag-then-value rule for the event window. Each flag must be written immediately
		// before its value, because decode reads them in that order.
		if ((response.event.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.event.xid, clientCache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.event.xid, clientCache.responseCache.windowCache, 29);
		}
		// Same rule for the child window, the last of the three entries that pass through
		// windowCache.
		if ((response.child.xid & 0xE0000000) != 0) {
			buffer.writeLowOrderNBits(1, 1);
			buffer.encodeCARD32asInt(response.child.xid, clientCache.responseCache.windowCache, 32);
		} else {
			buffer.writeLowOrderNBits(0, 1);
			buffer.encodeCARD32asInt(response.child.xid, clientCache.responseCache.windowCache, 29);
		}
	
		buffer.encodeINT32(response.rootX.value);
		buffer.encodeINT32(response.rootY.value);
		buffer.encodeINT32(response.eventX.value);
		buffer.encodeINT32(response.eventY.value);

		buffer.encodeENUMasInt(response.sameScreen, XBoolean.class);
		buffer.encodeENUMasInt(response.focus, XBoolean.class);
		buffer.encodeCARD16(response.buttonsLen);
		buffer.encodeCARD32asInt(response.mods.baseMods);
		buffer.encodeCARD32asInt(response.mods.latchedMods);
		buffer.encodeCARD32asInt(response.mods.lockedMods);
		buffer.encodeCARD32asInt(response.mods.effectiveMods);
		buffer.encodeCARD8(response.group.baseGroup);
		buffer.encodeCARD8(response.group.latchedGroup);
		buffer.encodeCARD8(response.group.lockedGroup);
		buffer.encodeCARD8(response.group.effectiveGroup);
		// Only the bytes are sent, not their count. decode rebuilds the length from buttonsLen, so
		// mask.length must equal buttonsLen times 4.
		buffer.encodeLISTofINT8(response.buttons.mask);
	}

	
	/**
	 * Used by the factory, create, readBody and decode; the event is stored by the superclass.
	 */
	public XInput2FocusInEventEnvelope(RawXInput2FocusInEvent event,
				int serverIndex) {
		super(event, serverIndex);
	}


	@Override
	public int getFixedSize() {
		return 0;
	}
	
	@Override
	public int getSize() {
		// The size includes 4 bytes that the static writeBody does not put; the instance writeBody
		// subtracts them.
		return XInput2FocusInEventEnvelope.getSize(response);
	}
	
	@Override
	public void writeBody(OutputBuffer<XByteBuffer> output) {
		// Reserves getSize less 4, which is the 68 fixed bytes plus mask and pad that the static
		// writeBody fills. For an 8-byte mask that is 76 plus the pad.
		int msgSize = XInput2FocusInEventEnvelope.getSize(response) - 4;
		XByteBuffer buffer = output.need(msgSize);
		XInput2FocusInEventEnvelope.writeBody(response, buffer);	
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
		// Compresses the stored event; only clientCache affects the output, through its timestamp
		// and window caches.
		XInput2FocusInEventEnvelope.encode(response, clientCache, buffer);
	}
}
