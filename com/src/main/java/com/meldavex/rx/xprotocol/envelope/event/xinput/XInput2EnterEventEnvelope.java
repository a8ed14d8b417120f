/*
 * Converts one XInput2 Enter event between raw X protocol bytes in an XByteBuffer and a compressed
 * stream in XDecodeBuffer and XEncodeBuffer, holding it as a RawXInput2EnterEvent inside an
 * XEventEnvelope. The static factory reports the generic event code and passes incoming data to
 * the static readBody or decode, which parse the fields and wrap them in a new envelope. The
 * instance methods send the held event back out through the static writeBody or encode. Each
 * reader and writer pair must use the same field order. decode and encode also share the timestamp
 * and window caches held in ForwarderClientState, so both ends must touch those caches in the same
 * sequence to stay in step.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2EnterEvent;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveDetail;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class XInput2EnterEventEnvelope extends XEventEnvelope<RawXInput2EnterEvent>
{
    /**
     * Shared factory with no state of its own; each method either returns a constant or hands
     * straight off to a static method below.
     */
    public static final IEventFactory<RawXInput2EnterEvent> factory = new IEventFactory<RawXInput2EnterEvent>()
    {
        @Override
        public EventCode getEventCode()
        {
            return EventCode.Generic;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        // Unlike getSize below, which changes with the button mask length, this always reports 0.
        @Override
        public int getFixedSize()
        {
            return 0;
        }

        @Override
        public XInput2EnterEventEnvelope create(int rxServerIndex, RawXInput2EnterEvent response)
        {
            return new XInput2EnterEventEnvelope(response, rxServerIndex);
        }

        // The byte that arrives as eventCode becomes the detail parameter of the static readBody,
        // which stores it as the extension field.
        @Override
        public XInput2EnterEventEnvelope readBody(final int rxServerIndex, final int rxSessionIndex,
                final boolean throttleControl, final byte eventCode, final long sequenceNumber, final XByteBuffer buffer)
        {
            return XInput2EnterEventEnvelope.readBody(rxServerIndex, rxSessionIndex, throttleControl, eventCode,
                    sequenceNumber, buffer);
        }

        @Override
        public XInput2EnterEventEnvelope decode(final int rxServerIndex, final boolean throttleControl,
                final long sequenceNumber, final ForwarderClientState clientState, final XDecodeBuffer buffer)
        {
            return XInput2EnterEventEnvelope.decode(rxServerIndex, throttleControl, sequenceNumber, clientState, buffer);
        }

    };

    /**
     * The 72 bytes cover the fixed fields: the four bytes before the length field, plus 68 bytes
     * that the static writeBody writes ahead of the mask (4+2+2+4+2+1+1+12+16+1+1+2+16+4). The
     * mask length and XByteBuffer.pad of it are added to that. When readBody or decode built the
     * mask, it holds buttonsLen * 4 bytes, so buttonsLen 2 gives 72 + 8 plus the pad of 8.
     */
    public static int getSize(final RawXInput2EnterEvent event)
    {
        final int fixed_size = 72;
        return(fixed_size + event.buttons.mask.length + XByteBuffer.pad(event.buttons.mask.length));
    }

    /**
     * Builds an envelope from loose field values without reading any buffer; the caller must keep
     * buttonsLen consistent with the length of buttons.mask, because getSize uses the mask while
     * the wire carries buttonsLen.
     */
    public static XInput2EnterEventEnvelope create(final int rxServerIndex, final int rxSessionIndex,
            final boolean throttleControl, final long sequenceNumber,
            final byte extension, final int length, final int evType, final RawDEVICE_ID deviceID, final RawTIMESTAMP time, final RawDEVICE_ID sourceID, final int mode, final int detail, final RawWINDOW root, final RawWINDOW event, final RawWINDOW child, final RawFP1616 rootX, final RawFP1616 rootY, final RawFP1616 eventX, final RawFP1616 eventY, final int sameScreen, final int focus, final int buttonsLen, final RawMODIFIER_INFO mods, final RawGROUP_INFO group, final RawSETofNUMBER_MASK buttons)
    {
        final RawXInput2EnterEvent rawEvent = new RawXInput2EnterEvent(rxSessionIndex, throttleControl, sequenceNumber,
                extension, length, evType, deviceID, time, sourceID, mode, detail, root, event, child, rootX, rootY, eventX, eventY, sameScreen, focus, buttonsLen, mods, group, buttons);
        return new XInput2EnterEventEnvelope(rawEvent, rxServerIndex);
    }
    
    /**
     * Reads the body that follows the leading bytes already consumed by the caller, in the same
     * order that writeBody writes it. The incoming byte is kept as the extension field, while the
     * enter detail is read later from the body.
     */
    public static XInput2EnterEventEnvelope readBody(final int rxServerIndex, final int rxSessionIndex, final boolean throttleControl, final byte detail, final long sequenceNumber, final XByteBuffer buffer)
    {
        final byte extension = detail;
        final int length = buffer.getCARD32asInt();
        final int evType = buffer.getCARD16();
        final int deviceID$deviceIDVal = buffer.getCARD16();
        final RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceID$deviceIDVal);
        final int time$valueVal = buffer.getCARD32asInt();
        final RawTIMESTAMP time = new RawTIMESTAMP(time$valueVal);
        final int sourceID$deviceIDVal = buffer.getCARD16();
        final RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceID$deviceIDVal);
        final int mode = buffer.getCARD8asInt();
        final int detailVal = buffer.getCARD8asInt();
        final int root$xidVal = buffer.getCARD32asInt();
        final RawWINDOW root = new RawWINDOW(root$xidVal);
        final int event$xidVal = buffer.getCARD32asInt();
        final RawWINDOW event = new RawWINDOW(event$xidVal);
        final int child$xidVal = buffer.getCARD32asInt();
        final RawWINDOW child = new RawWINDOW(child$xidVal);
        final int rootX$valueVal = buffer.getINT32();
        final RawFP1616 rootX = new RawFP1616(rootX$valueVal);
        final int rootY$valueVal = buffer.getINT32();
        final RawFP1616 rootY = new RawFP1616(rootY$valueVal);
        final int eventX$valueVal = buffer.getINT32();
        final RawFP1616 eventX = new RawFP1616(eventX$valueVal);
        final int eventY$valueVal = buffer.getINT32();
        final RawFP1616 eventY = new RawFP1616(eventY$valueVal);
        final int sameScreen = buffer.getCARD8asInt();
        final int focus = buffer.getCARD8asInt();
        // buttonsLen counts 4-byte units, so the mask array below is sized buttonsLen * 4; a value
        // of 0 yields an empty mask.
        final int buttonsLen = buffer.getCARD16();
        final int mods$baseModsVal = buffer.getCARD32asInt();
        final int mods$latchedModsVal = buffer.getCARD32asInt();
        final int mods$lockedModsVal = buffer.getCARD32asInt();
        final int mods$effectiveModsVal = buffer.getCARD32asInt();
        final RawMODIFIER_INFO mods = new RawMODIFIER_INFO(mods$baseModsVal, mods$latchedModsVal, mods$lockedModsVal, mods$effectiveModsVal);
        // The four group values are single CARD8 bytes read as shorts, which holds the full 0 to
        // 255 range without sign problems.
        final short group$baseGroupVal = buffer.getCARD8();
        final short group$latchedGroupVal = buffer.getCARD8();
        final short group$lockedGroupVal = buffer.getCARD8();
        final short group$effectiveGroupVal = buffer.getCARD8();
        final RawGROUP_INFO group = new RawGROUP_INFO(group$baseGroupVal, group$latchedGroupVal, group$lockedGroupVal, group$effectiveGroupVal);
        final byte buttons$mask[] = new byte[buttonsLen * 4];
        // Reads exactly buttons$mask.length bytes into the array sized above; the extra true flag
        // is matched by the true passed to putLISTofINT8 in writeBody.
        buffer.getLISTofINT8(buttons$mask, true);
        final RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(buttonsLen, buttons$mask);
        final RawXInput2EnterEvent rawEvent = new RawXInput2EnterEvent(rxSessionIndex, throttleControl, sequenceNumber, extension, length, evType, deviceID, time, sourceID, mode, detailVal, root, event, child, rootX, rootY, eventX, eventY, sameScreen, focus, buttonsLen, mods, group, buttons);
        return new XInput2EnterEventEnvelope(rawEvent, rxServerIndex);
    }

    /**
     * Writes the fields in the exact order readBody reads them. The extension byte is left out,
     * since it belongs to the leading bytes and not to this body. The buffer needs room for
     * getSize(event) - 4 bytes, which the instance writeBody reserves before calling this.
     */
    public static void writeBody(final RawXInput2EnterEvent event, final XByteBuffer buffer)
    {
        buffer.putCARD32asInt(event.length);
        buffer.putCARD16(event.evType);
        buffer.putCARD16(event.deviceID.deviceID);
        buffer.putCARD32asInt(event.time.value);
        buffer.putCARD16(event.sourceID.deviceID);
        buffer.putCARD8asInt(event.mode);
        buffer.putCARD8asInt(event.detail);
        buffer.putCARD32asInt(event.root.xid);
        buffer.putCARD32asInt(event.event.xid);
        buffer.putCARD32asInt(event.child.xid);
        buffer.putINT32(event.rootX.value);
        buffer.putINT32(event.rootY.value);
        buffer.putINT32(event.eventX.value);
        buffer.putINT32(event.eventY.value);
        buffer.putCARD8asInt(event.sameScreen);
        buffer.putCARD8asInt(event.focus);
        // buttonsLen is written as stored and is never recomputed from the mask, so a mismatch
        // with buttons.mask.length passes through unchanged.
        buffer.putCARD16(event.buttonsLen);
        buffer.putCARD32asInt(event.mods.baseMods);
        buffer.putCARD32asInt(event.mods.latchedMods);
        buffer.putCARD32asInt(event.mods.lockedMods);
        buffer.putCARD32asInt(event.mods.effectiveMods);
        buffer.putCARD8(event.group.baseGroup);
        buffer.putCARD8(event.group.latchedGroup);
        buffer.putCARD8(event.group.lockedGroup);
        buffer.putCARD8(event.group.effectiveGroup);
        // The mask is written last because its length varies; readBody depends on buttonsLen,
        // written above, to know how many bytes to take.
        buffer.putLISTofINT8(event.buttons.mask, true);
    }

    /**
     * Reverses encode field for field. Unlike readBody, the extension byte comes from the stream
     * itself, and the session index comes from clientState.index instead of a parameter.
     */
    public static XInput2EnterEventEnvelope decode(final int rxServerIndex, final boolean throttleControl,
            final long sequenceNumber,
            final ForwarderClientState clientState, final XDecodeBuffer buffer)
    {
        final byte extension = buffer.decodeCARD8asByte();
        final int length = buffer.decodeCARD32asInt();
        final int evType = buffer.decodeCARD16();
        final int deviceID$deviceIDVal = buffer.decodeCARD16();
        final RawDEVICE_ID deviceID = new RawDEVICE_ID(deviceID$deviceIDVal);
        // The timestamp goes through the per-client timestamp cache with 32 bits; encode must use
        // the same cache and width, or the two caches drift apart and later values decode wrong.
        final int time$valueVal = buffer.decodeCARD32asInt(clientState.responseCache.commonCache.timestampCache, 32);
        final RawTIMESTAMP time = new RawTIMESTAMP(time$valueVal);
        final int sourceID$deviceIDVal = buffer.decodeCARD16();
        final RawDEVICE_ID sourceID = new RawDEVICE_ID(sourceID$deviceIDVal);
        // mode and detail are decoded as members of NotifyMode and EnterLeaveDetail, matching the
        // enum classes encode uses for them.
        final int mode = buffer.decodeENUMasInt(NotifyMode.class);
        final int detail = buffer.decodeENUMasInt(EnterLeaveDetail.class);
        // A leading 1 bit marks a window id that needs all 32 bits; otherwise 29 bits suffice
        int root$xidVal;
		// root, event and child all share one windowCache, so reading them in this order keeps the
		// cache in step with encode, which updates it in the same order.
		if(buffer.readLowOrderNBits(1) == 1)
		{
			root$xidVal = buffer.decodeCARD32asInt(clientState.responseCache.windowCache, 32);
		}
		else
		{
			root$xidVal = buffer.decodeCARD32asInt(clientState.responseCache.windowCache, 29);
		}
        final RawWINDOW root = new RawWINDOW(root$xidVal);
        int event$xidVal;
		if(buffer.readLowOrderNBits(1) == 1)
		{
			event$xidVal = buffer.decodeCARD32asInt(clientState.responseCache.windowCache, 32);
		}
		else
		{
			event$xidVal = buffer.decodeCARD32asInt(clientState.responseCache.windowCache, 29);
		}
        final RawWINDOW event = new RawWINDOW(event$xidVal);
        int child$xidVal;
		if(buffer.readLowOrderNBits(1) == 1)
		{
			child$xidVal = buffer.decodeCARD32asInt(clientState.responseCache.windowCache, 32);
		}
		else
		{
			child$xidVal = buffer.decodeCARD32asInt(clientState.responseCache.windowCache, 29);
		}
        final RawWINDOW child = new RawWINDOW(child$xidVal);
        final int rootX$valueVal = buffer.decodeINT32();
        final RawFP1616 rootX = new RawFP1616(rootX$valueVal);
        final int rootY$valueVal = buffer.decodeINT32();
        final RawFP1616 rootY = new RawFP1616(rootY$valueVal);
        final int eventX$valueVal = buffer.decodeINT32();
        final RawFP1616 eventX = new RawFP1616(eventX$valueVal);
        final int eventY$valueVal = buffer.decodeINT32();
        final RawFP1616 eventY = new RawFP1616(eventY$valueVal);
        // sameScreen and focus are decoded as XBoolean enum values, matching encode.
        final int sameScreen = buffer.decodeENUMasInt(XBoolean.class);
        final int focus = buffer.decodeENUMasInt(XBoolean.class);
        final int buttonsLen = buffer.decodeCARD16();
        final int mods$baseModsVal = buffer.decodeCARD32asInt();
        final int mods$latchedModsVal = buffer.decodeCARD32asInt();
        final int mods$lockedModsVal = buffer.decodeCARD32asInt();
        final int mods$effectiveModsVal = buffer.decodeCARD32asInt();
        final RawMODIFIER_INFO mods = new RawMODIFIER_INFO(mods$baseModsVal, mods$latchedModsVal, mods$lockedModsVal, mods$effectiveModsVal);
        final short group$baseGroupVal = buffer.decodeCARD8();
        final short group$latchedGroupVal = buffer.decodeCARD8();
        final short group$lockedGroupVal = buffer.decodeCARD8();
        final short group$effectiveGroupVal = buffer.decodeCARD8();
        final RawGROUP_INFO group = new RawGROUP_INFO(group$baseGroupVal, group$latchedGroupVal, group$lockedGroupVal, group$effectiveGroupVal);
        // No mask length is sent in the stream; the byte count comes from buttonsLen decoded
        // above, so buttonsLen 3 reads 12 bytes.
        final byte buttons$mask[] = buffer.decodeLISTofINT8(buttonsLen * 4);
        final RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(buttonsLen, buttons$mask);
        final RawXInput2EnterEvent response = new RawXInput2EnterEvent(clientState.index,
                throttleControl, sequenceNumber, extension, length, evType, deviceID, time, sourceID, mode, detail,
                root, event, child, rootX, rootY, eventX, eventY, sameScreen, focus, buttonsLen, mods, group,
                buttons);
        return new XInput2EnterEventEnvelope(response, rxServerIndex);
    }

    /**
     * Every call below must match a call in decode, in the same order and with the same cache and
     * bit width, because the stream has no field markers.
     */
    public static void encode(final RawXInput2EnterEvent event, final ForwarderClientState clientState,
            final XEncodeBuffer buffer)
    {
        // Unlike writeBody, the extension byte goes into the compressed stream here, since decode
        // has no other source for it.
        buffer.encodeCARD8asByte(event.extension);
        buffer.encodeCARD32asInt(event.length);
        buffer.encodeCARD16(event.evType);
        buffer.encodeCARD16(event.deviceID.deviceID);
        buffer.encodeCARD32asInt(event.time.value, clientState.responseCache.commonCache.timestampCache, 32);
        buffer.encodeCARD16(event.sourceID.deviceID);
        buffer.encodeENUMasInt(event.mode, NotifyMode.class);
        buffer.encodeENUMasInt(event.detail, EnterLeaveDetail.class);
        // Window ids with any of the top three bits set are sent in full 32 bits, others in 29
        if((event.root.xid & 0xe0000000) != 0)
        {
        	buffer.writeLowOrderNBits(1, 1);
        	buffer.encodeCARD32asInt(event.root.xid, clientState.responseCache.windowCache, 32);
        }
        else
        {
        	buffer.writeLowOrderNBits(0, 1);
        	buffer.encodeCARD32asInt(event.root.xid, clientState.responseCache.windowCache, 29);
        }
        // Same width choice as for root, repeated for the event window, which also updates the
        // shared windowCache.
        if((event.event.xid & 0xe0000000) != 0)
        {
        	buffer.writeLowOrderNBits(1, 1);
        	buffer.encodeCARD32asInt(event.event.xid, clientState.responseCache.windowCache, 32);
        }
        else
        {
        	buffer.writeLowOrderNBits(0, 1);
        	buffer.encodeCARD32asInt(event.event.xid, clientState.responseCache.windowCache, 29);
        }
        // Same width choice again for the child window, the last of the three values that pass
        // through windowCache.
        if((event.child.xid & 0xe0000000) != 0)
        {
        	buffer.writeLowOrderNBits(1, 1);
        	buffer.encodeCARD32asInt(event.child.xid, clientState.responseCache.windowCache, 32);
        }
        else
        {
        	buffer.writeLowOrderNBits(0, 1);
        	buffer.encodeCARD32asInt(event.child.xid, clientState.responseCache.windowCache, 29);
        }
        buffer.encodeINT32(event.rootX.value);
        buffer.encodeINT32(event.rootY.value);
        buffer.encodeINT32(event.eventX.value);
        buffer.encodeINT32(event.eventY.value);
        buffer.encodeENUMasInt(event.sameScreen, XBoolean.class);
        buffer.encodeENUMasInt(event.focus, XBoolean.class);
        // buttonsLen must come before the mask, because decode reads it to size the mask it takes
        // from the stream.
        buffer.encodeCARD16(event.buttonsLen);
        buffer.encodeCARD32asInt(event.mods.baseMods);
        buffer.encodeCARD32asInt(event.mods.latchedMods);
        buffer.encodeCARD32asInt(event.mods.lockedMods);
        buffer.encodeCARD32asInt(event.mods.effectiveMods);
        buffer.encodeCARD8(event.group.baseGroup);
        buffer.encodeCARD8(event.group.latchedGroup);
        buffer.encodeCARD8(event.group.lockedGroup);
        buffer.encodeCARD8(event.group.effectiveGroup);
        // Writes only the mask bytes, with no length prefix; decode takes buttonsLen * 4 bytes, so
        // the mask length must equal that product to keep the two sides aligned.
        buffer.encodeLISTofINT8(event.buttons.mask);
    }

    /**
     * Only passes the event and server index to XEventEnvelope, which keeps them; response used
     * below is that stored event.
     */
    public XInput2EnterEventEnvelope(final RawXInput2EnterEvent response, final int rxServerIndex)
    {
        super(response, rxServerIndex);
    }

    /**
     * Returns 0 like the factory, while getSize gives the real length for the held event.
     */
    @Override
    public int getFixedSize()
    {
        return 0;
    }

    @Override
    public int getSize()
    {
        return getSize(response);
    }

    /**
     * Asks the output buffer for getSize - 4 bytes, which is exactly what the static writeBody
     * writes (68 fixed bytes plus the mask), and then writes the body into the XByteBuffer it
     * returns.
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> buffer)
    {
        final int size = getSize(response) - 4;
        final XByteBuffer xBuffer = buffer.need(size);
        writeBody(response, xBuffer);
    }

    /**
     * The request entry is not used; only the held event and the client's caches shape the encoded
     * output.
     */
    @Override
    public void encode(final SequenceNumberQueueEntry request, final ForwarderClientState clientState, final XEncodeBuffer buffer)
    {
        encode(response, clientState, buffer);
    }

}
