/*
 * Converts XInput2 leave events between the plain wire layout and a compact encoded stream,
 * wrapping each RawXInput2LeaveEvent in an envelope tagged with its server index. The shared
 * factory hands incoming bytes to readBody or decode, and each builds the raw event and wraps it.
 * writeBody and encode turn a held event back into bytes. The plain path reads and writes a fixed
 * run of fields after a header the caller handles. The encoded path draws on the client's
 * timestamp and window caches, enum codings and per-window width flags, so decode must read every
 * field in the same order, width and cache that encode used or the stream loses alignment.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2LeaveEvent;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveDetail;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * Envelope for one leave event; the instance overrides pass the held response to the static
 * helpers of the same name.
 */
public final class XInput2LeaveEventEnvelope extends XEventEnvelope<RawXInput2LeaveEvent>
{
	/**
	 * Factory registered under the generic event code; it reports a sequence number and forwards
	 * creation and parsing to this class's static methods.
	 */
	public static final IEventFactory<RawXInput2LeaveEvent> factory = new IEventFactory<RawXInput2LeaveEvent>()
	{
		@Override
		public EventCode getEventCode() { return EventCode.Generic; }
		
		@Override
		public boolean hasSequenceNumber() { return true; }
		
		@Override
		public int getFixedSize() {	return 0; 	}
		
		@Override
		public XInput2LeaveEventEnvelope create(int serverIndex,
						RawXInput2LeaveEvent event) {
			return new XInput2LeaveEventEnvelope(event, serverIndex);
		}
		
		@Override
		public XInput2LeaveEventEnvelope readBody(int serverIndex,
						int clientIndex,
						boolean sendEvent,
						byte detail,
						long sequenceNumber,
						XByteBuffer in) {
			// The header byte the caller supplies as detail is passed on in the extension slot and
			// stored as the event's extension field.
			return XInput2LeaveEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, in);
		}
		
		@Override
		public XInput2LeaveEventEnvelope decode(int serverIndex,
						boolean sendEvent,
						long sequenceNumber,
						ForwarderClientState clientCache,
						XDecodeBuffer in) {
			return XInput2LeaveEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, in);
		}
	};

	/**
	 * Total event length in bytes: 72 fixed bytes, plus the button mask, plus whatever
	 * XByteBuffer.pad adds for that mask length; with buttonsLen 2 the mask is 8 bytes, giving 80
	 * plus pad(8).
	 */
	public static int getSize(RawXInput2LeaveEvent response)
	{
		// 72 is the 68 fixed body bytes that writeBody emits before the mask, plus the 4 header
		// bytes the body methods never touch.
		int length = 72;

		length += response.buttons.mask.length;
		length += XByteBuffer.pad(response.buttons.mask.length);

		return length;
	}

	/**
	 * Builds an envelope straight from field values with no buffer involved; the caller must keep
	 * buttonsLen and the mask length consistent itself.
	 */
	public static XInput2LeaveEventEnvelope create(int serverIndex,
					int clientIndex,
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
					RawSETofNUMBER_MASK buttons) {
		RawXInput2LeaveEvent response = new RawXInput2LeaveEvent(clientIndex,sendEvent, sequenceNumber, extension, length, evType, deviceID, time, sourceID, mode, detail, root, event, child, rootX, rootY, eventX, eventY, sameScreen, focus, buttonsLen, mods, group, buttons);
		return new XInput2LeaveEventEnvelope(response, serverIndex);
	}

	/**
	 * Parses the fixed body fields in wire order, then the button mask whose size comes from
	 * buttonsLen; the header byte and sequence number arrive already read as parameters.
	 */
	public static XInput2LeaveEventEnvelope readBody(int serverIndex,
				int clientIndex,
				boolean sendEvent,
				byte extension,
				long sequenceNumber,
				XByteBuffer in) {
		// The length field is kept exactly as read and is not checked against buttonsLen or the
		// bytes that follow.
		int length = (int)in.getCARD32asInt();
		int evType = in.getCARD16();
		int deviceIDValue = in.getCARD16();
		RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceIDValue);
		int timeValue = (int)in.getCARD32asInt();
		RawTIMESTAMP time = new RawTIMESTAMP(timeValue);
		int sourceIDValue = in.getCARD16();
		RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceIDValue);
		int mode  = in.getCARD8asInt();
		int detailValue  = in.getCARD8asInt();
		int rootXid = (int)in.getCARD32asInt();
		RawWINDOW root = new RawWINDOW(rootXid);
		int eventXid = (int)in.getCARD32asInt();
		RawWINDOW event = new RawWINDOW(eventXid);
		int childXid = (int)in.getCARD32asInt();
		RawWINDOW child = new RawWINDOW(childXid);
		// The four coordinates are kept as raw signed 32-bit values inside RawFP1616, with no
		// conversion.
		int rootXValue = in.getINT32();
		RawFP1616 rootX = new RawFP1616(rootXValue);
		int rootYValue = in.getINT32();
		RawFP1616 rootY = new RawFP1616(rootYValue);
		int eventXValue = in.getINT32();
		RawFP1616 eventX = new RawFP1616(eventXValue);
		int eventYValue = in.getINT32();
		RawFP1616 eventY = new RawFP1616(eventYValue);
		int sameScreen  = in.getCARD8asInt();
		int focus  = in.getCARD8asInt();
		// buttonsLen counts 4-byte units, and the mask read below relies on it.
		int buttonsLen = in.getCARD16();
		int baseMods = (int)in.getCARD32asInt();
		int latchedMods = (int)in.getCARD32asInt();
		int lockedMods = (int)in.getCARD32asInt();
		int effectiveMods = (int)in.getCARD32asInt();
		RawMODIFIER_INFO mods = new RawMODIFIER_INFO(baseMods,latchedMods,lockedMods,effectiveMods);
		short baseGroup = in.getCARD8();
		short latchedGroup = in.getCARD8();
		short lockedGroup = in.getCARD8();
		short effectiveGroup = in.getCARD8();
		RawGROUP_INFO group = new RawGROUP_INFO(baseGroup,latchedGroup,lockedGroup,effectiveGroup);
		int pMaskLen = buttonsLen;
		// The mask array is 4 bytes per unit, so buttonsLen 3 gives a 12-byte array; buttonsLen 0
		// gives an empty mask.
		byte mask[] = new byte[(4*pMaskLen)];
		in.getLISTofINT8(mask,true);
		RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(pMaskLen, mask);

		RawXInput2LeaveEvent response = new RawXInput2LeaveEvent(
						clientIndex,
						sendEvent,
						sequenceNumber,
						extension,
						length,
						(int)evType,
						(RawDEVICE_ID)deviceID,
						(RawTIMESTAMP)time,
						(RawDEVICE_ID)sourceID,
						(int)mode,
						(int)detailValue,
						(RawWINDOW)root,
						(RawWINDOW)event,
						(RawWINDOW)child,
						(RawFP1616)rootX,
						(RawFP1616)rootY,
						(RawFP1616)eventX,
						(RawFP1616)eventY,
						(int)sameScreen,
						(int)focus,
						(int)buttonsLen,
						(RawMODIFIER_INFO)mods,
						(RawGROUP_INFO)group,
						(RawSETofNUMBER_MASK)buttons
		);

		return new XInput2LeaveEventEnvelope(response, serverIndex);
	}

	/**
	 * Writes the body in the same order readBody parses it, so a read followed by a write
	 * reproduces the fixed fields byte for byte.
	 */
	public static void writeBody(RawXInput2LeaveEvent response, XByteBuffer out)
	{
		out.putCARD32asInt(response.length);
		out.putCARD16(response.evType);
		out.putCARD16(response.deviceID.deviceID);
		out.putCARD32asInt(response.time.value);
		out.putCARD16(response.sourceID.deviceID);
		out.putCARD8asInt(response.mode);
		out.putCARD8asInt(response.detail);
		out.putCARD32asInt(response.root.xid);
		out.putCARD32asInt(response.event.xid);
		out.putCARD32asInt(response.child.xid);
		out.putINT32(response.rootX.value);
		out.putINT32(response.rootY.value);
		out.putINT32(response.eventX.value);
		out.putINT32(response.eventY.value);
		out.putCARD8asInt(response.sameScreen);
		out.putCARD8asInt(response.focus);
		out.putCARD16(response.buttonsLen);
		out.putCARD32asInt(response.mods.baseMods);
		out.putCARD32asInt(response.mods.latchedMods);
		out.putCARD32asInt(response.mods.lockedMods);
		out.putCARD32asInt(response.mods.effectiveMods);
		out.putCARD8(response.group.baseGroup);
		out.putCARD8(response.group.latchedGroup);
		out.putCARD8(response.group.lockedGroup);
		out.putCARD8(response.group.effectiveGroup);
		// Writes the bytes actually held in the mask array; the buttonsLen written above is not
		// used to size this list.
		out.putLISTofINT8(response.buttons.mask,true);

	}

	/**
	 * Rebuilds the event from the compressed stream, mirroring encode step for step, and takes the
	 * client index from clientCache rather than from a parameter.
	 */
	public static XInput2LeaveEventEnvelope decode(int serverIndex,
			boolean sendEvent,
			long sequenceNumber,
			ForwarderClientState clientCache,
			XDecodeBuffer in) {
		// Unlike readBody, the extension byte travels inside the encoded stream and comes first.
		byte extension = (byte)in.decodeCARD8asByte();
		int length = in.decodeCARD32asInt();
		int evType = in.decodeCARD16();
		int deviceIDValue = in.decodeCARD16();
		RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceIDValue);
		// The timestamp goes through the shared timestamp cache at 32 bits, the same cache and
		// width encode uses.
		int timeValue = (int)in.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
		RawTIMESTAMP time = new RawTIMESTAMP(timeValue);
		int sourceIDValue = in.decodeCARD16();
		RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceIDValue);
		// Mode and detail are decoded as NotifyMode and EnterLeaveDetail enum values, matching
		// encode's enum coding.
		int mode = in.decodeENUMasInt(NotifyMode.class);
		int detail = in.decodeENUMasInt(EnterLeaveDetail.class);
		// A one-bit flag picks the width of the next window id: 1 means a full 32-bit value, 0
		// means 29 bits. All three windows share windowCache.
		int rootBit = in.readLowOrderNBits(1);
		int rootXid = (rootBit==1) ?
						(int)in.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
						: (int)in.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		RawWINDOW root = new RawWINDOW(rootXid);
		int eventBit = in.readLowOrderNBits(1);
		int eventXid = (eventBit==1) ?
						(int)in.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
						: (int)in.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		RawWINDOW event = new RawWINDOW(eventXid);
		int childBit = in.readLowOrderNBits(1);
		int childXid = (childBit==1) ?
						(int)in.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
						: (int)in.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
		RawWINDOW child = new RawWINDOW(childXid);
		int rootXValue = in.decodeINT32();
		RawFP1616 rootX = new RawFP1616(rootXValue);
		int rootYValue = in.decodeINT32();
		RawFP1616 rootY = new RawFP1616(rootYValue);
		int eventXValue = in.decodeINT32();
		RawFP1616 eventX = new RawFP1616(eventXValue);
		int eventYValue = in.decodeINT32();
		RawFP1616 eventY = new RawFP1616(eventYValue);
		// sameScreen and focus are decoded through the XBoolean enum coding, whereas the plain
		// path reads them as bare bytes.
		int sameScreen = in.decodeENUMasInt(XBoolean.class);
		int focus = in.decodeENUMasInt(XBoolean.class);
		int buttonsLen = in.decodeCARD16();
		int baseMods = (int)in.decodeCARD32asInt();
		int latchedMods = (int)in.decodeCARD32asInt();
		int lockedMods = (int)in.decodeCARD32asInt();
		int effectiveMods = (int)in.decodeCARD32asInt();
		RawMODIFIER_INFO mods = new RawMODIFIER_INFO(baseMods,latchedMods,lockedMods,effectiveMods);
		short baseGroup = (short)in.decodeCARD8();
		short latchedGroup = (short)in.decodeCARD8();
		short lockedGroup = (short)in.decodeCARD8();
		short effectiveGroup = (short)in.decodeCARD8();
		RawGROUP_INFO group = new RawGROUP_INFO(baseGroup,latchedGroup,lockedGroup,effectiveGroup);
		int pMaskLen = buttonsLen;
		// The number of mask bytes to pull is derived from the decoded buttonsLen, 4 per unit,
		// because the stream carries no separate mask length.
		byte[] mask = in.decodeLISTofINT8(4*pMaskLen);
		RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(pMaskLen, mask);

		RawXInput2LeaveEvent response = new RawXInput2LeaveEvent(
						clientCache.index,
						sendEvent,
						sequenceNumber,
						extension,
						length,
						(int)evType,
						(RawDEVICE_ID)deviceID,
						(RawTIMESTAMP)time,
						(RawDEVICE_ID)sourceID,
						(int)mode,
						(int)detail,
						(RawWINDOW)root,
						(RawWINDOW)event,
						(RawWINDOW)child,
						(RawFP1616)rootX,
						(RawFP1616)rootY,
						(RawFP1616)eventX,
						(RawFP1616)eventY,
						(int)sameScreen,
						(int)focus,
						(int)buttonsLen,
						(RawMODIFIER_INFO)mods,
						(RawGROUP_INFO)group,
						(RawSETofNUMBER_MASK)buttons
		);

		return new XInput2LeaveEventEnvelope(response, serverIndex);
	}

	/**
	 * Writes the compressed form field by field; any change here in order, cache or bit width has
	 * to be made in decode as well.
	 */
	public static void encode(RawXInput2LeaveEvent response,
			ForwarderClientState clientCache,
			XEncodeBuffer out) {
		out.encodeCARD8asByte(response.extension);
		out.encodeCARD32asInt(response.length);
		out.encodeCARD16(response.evType);
		out.encodeCARD16(response.deviceID.deviceID);
		// The timestamp shares the client's timestamp cache with other events, so its encoded
		// value depends on what that cache already holds.
		out.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
		out.encodeCARD16(response.sourceID.deviceID);
		out.encodeENUMasInt(response.mode, NotifyMode.class);
		out.encodeENUMasInt(response.detail, EnterLeaveDetail.class);
		// A set bit among the top three bits forces the 32-bit form; for example 0x20000001 takes
		// this branch, while 0x00400001 fits in 29 bits and takes the other.
		if((response.root.xid & 0xE0000000) != 0)
		{
			out.writeLowOrderNBits(1, 1); // boolean true
			out.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32);
		}
		else
		{
			out.writeLowOrderNBits(0, 1); // boolean false
			out.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 29);
		}
		if((response.event.xid & 0xE0000000) != 0)
		{
			out.writeLowOrderNBits(1, 1); // boolean true
			out.encodeCARD32asInt(response.event.xid, clientCache.responseCache.windowCache, 32);
		}
		else
		{
			out.writeLowOrderNBits(0, 1); // boolean false
			out.encodeCARD32asInt(response.event.xid, clientCache.responseCache.windowCache, 29);
		}
		if((response.child.xid & 0xE0000000) != 0)
		{
			out.writeLowOrderNBits(1, 1); // boolean true
			out.encodeCARD32asInt(response.child.xid, clientCache.responseCache.windowCache, 32);
		}
		else
		{
			out.writeLowOrderNBits(0, 1); // boolean false
			out.encodeCARD32asInt(response.child.xid, clientCache.responseCache.windowCache, 29);
		}
		out.encodeINT32(response.rootX.value);
		out.encodeINT32(response.rootY.value);
		out.encodeINT32(response.eventX.value);
		out.encodeINT32(response.eventY.value);
		// Sends sameScreen and focus through the XBoolean enum coding that decode reverses.
		out.encodeENUMasInt(response.sameScreen, XBoolean.class);
		out.encodeENUMasInt(response.focus, XBoolean.class);
		out.encodeCARD16(response.buttonsLen);
		out.encodeCARD32asInt(response.mods.baseMods);
		out.encodeCARD32asInt(response.mods.latchedMods);
		out.encodeCARD32asInt(response.mods.lockedMods);
		out.encodeCARD32asInt(response.mods.effectiveMods);
		out.encodeCARD8(response.group.baseGroup);
		out.encodeCARD8(response.group.latchedGroup);
		out.encodeCARD8(response.group.lockedGroup);
		out.encodeCARD8(response.group.effectiveGroup);
		// decode reads back exactly 4 times buttonsLen bytes, so the mask length must equal that
		// for the stream to stay aligned.
		out.encodeLISTofINT8(response.buttons.mask);

	}

	/**
	 * Binds the parsed or created event to the index of the server it belongs to.
	 */
	public XInput2LeaveEventEnvelope(RawXInput2LeaveEvent response, int serverIndex)
	{
		super(response, serverIndex);
	}

	@Override
	public int getFixedSize()
	{
		return 0;
	}

	@Override
	public int getSize()
	{
		// Delegates to the static size calculation on the held event, so it includes the 4 header
		// bytes.
		return getSize(response);
	}

	@Override
	public void writeBody(OutputBuffer<XByteBuffer> out)
	{
		// getSize counts the 4 header bytes that writeBody does not emit, so the buffer requested
		// below is 4 bytes smaller than the full event.
		int length = getSize(response);
		XByteBuffer buffer = out.need(length-4);
		writeBody(response, buffer);
	}

	@Override
	public void encode(SequenceNumberQueueEntry requestCache,
						ForwarderClientState clientCache,
						XEncodeBuffer out) {
		// requestCache is not used; only the client's caches drive the encoding.
		encode(response, clientCache, out);
	}

}
