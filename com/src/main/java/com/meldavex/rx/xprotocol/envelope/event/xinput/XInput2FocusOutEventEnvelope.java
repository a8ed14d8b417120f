/*
 * Converts XInput2 focus-out events between three forms: the raw event object, a plain byte layout
 * read and written through XByteBuffer, and a compressed stream read and written through
 * XDecodeBuffer and XEncodeBuffer. readBody and writeBody mirror each other field by field, as do
 * decode and encode, so any change to the order or width on one side must be matched on its
 * partner. The shared factory reports the Generic event code, a sequence-number flag and a fixed
 * size of zero, and forwards its readBody and decode calls to the static methods here. Compressed
 * timestamps and window ids draw on caches held in the ForwarderClientState passed in.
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
import com.meldavex.rx.xserver.clientconnector.event.xinput.RawXInput2FocusOutEvent;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveDetail;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * An envelope for the XInput2 focus out event.
 * 
 */
public final class XInput2FocusOutEventEnvelope extends XEventEnvelope<RawXInput2FocusOutEvent> {

    /**
     * Wraps an already built raw event; serverIndex is handed to the superclass unchanged
     * alongside it.
     */
    public XInput2FocusOutEventEnvelope(RawXInput2FocusOutEvent response, int serverIndex) {
        super(response, serverIndex);
    }

    /**
     * Lets generic code build this envelope without naming the class. It reports the Generic event
     * code, a sequence number in the header and a fixed size of zero, matching the instance
     * getFixedSize; getSize computes the real length from the mask.
     */
    public static final IEventFactory<RawXInput2FocusOutEvent> factory = new IEventFactory<RawXInput2FocusOutEvent>() {
        public EventCode getEventCode() { return EventCode.Generic; }

        public boolean hasSequenceNumber() { return true; }

        public int getFixedSize() { return 0; }

        public XInput2FocusOutEventEnvelope create(int serverIndex, RawXInput2FocusOutEvent response) {
            return new XInput2FocusOutEventEnvelope(response, serverIndex);
        }

        // Delegates to the static readBody, so the factory and direct callers parse bytes the same
        // way.
        public XInput2FocusOutEventEnvelope readBody(int serverIndex, int index, boolean sendEvent, byte extension, long sequenceNumber, XByteBuffer buf) {
            return XInput2FocusOutEventEnvelope.readBody(serverIndex, index, sendEvent, extension, sequenceNumber, buf);
        }

        // Delegates to the static decode; the extension byte is not a parameter here because
        // decode reads it from the compressed stream itself.
        public XInput2FocusOutEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return XInput2FocusOutEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }

    };

    /**
     * Builds an event from separately supplied fields without checking them against each other.
     * buttonsLen should equal buttons.mask.length / 4, because getSize and writeBody size the body
     * from the mask, while the written buttonsLen field tells readBody and decode how many mask
     * bytes to read back.
     */
    public static XInput2FocusOutEventEnvelope create(int serverIndex, int index, boolean sendEvent, long sequenceNumber
                                                    , byte extension, int length, int evType
                                                    , RawDEVICE_ID deviceID, RawTIMESTAMP time, RawDEVICE_ID sourceID, int mode, int detail, RawWINDOW root
                                                    , RawWINDOW event, RawWINDOW child, RawFP1616 rootX, RawFP1616 rootY, RawFP1616 eventX, RawFP1616 eventY, int sameScreen, int focus, int buttonsLen, RawMODIFIER_INFO mods, RawGROUP_INFO group, RawSETofNUMBER_MASK buttons) {
        RawXInput2FocusOutEvent response = new RawXInput2FocusOutEvent(index, sendEvent, sequenceNumber
                                                                     , extension, length, evType
                                                                     , deviceID, time, sourceID, mode, detail, root
                                                                     , event, child, rootX, rootY, eventX, eventY, sameScreen, focus, buttonsLen, mods, group, buttons);
        return new XInput2FocusOutEventEnvelope(response, serverIndex);
    }

    /**
     * Parses the body in exactly the order writeBody writes it: 68 fixed bytes, then 4 *
     * buttonsLen mask bytes. index, sendEvent, extension and sequenceNumber arrive as arguments.
     * The length field is stored as read and does not bound the parse; the mask size comes from
     * buttonsLen alone.
     */
    public static XInput2FocusOutEventEnvelope readBody(int serverIndex, int index, boolean sendEvent,
                                                   byte extension, long sequenceNumber, XByteBuffer buf) {
        int length              = buf.getCARD32asInt();
        int evType              = buf.getCARD16();
        int deviceID_deviceID   = buf.getCARD16();
        RawDEVICE_ID deviceID   = new RawDEVICE_ID(deviceID_deviceID);
        int time_value          = buf.getCARD32asInt();
        RawTIMESTAMP time       = new RawTIMESTAMP(time_value);
        int sourceID_deviceID   = buf.getCARD16();
        RawDEVICE_ID sourceID   = new RawDEVICE_ID(sourceID_deviceID);
        int mode                = buf.getCARD8asInt();
        int detail              = buf.getCARD8asInt();
        int root_xid            = buf.getCARD32asInt();
        RawWINDOW root          = new RawWINDOW(root_xid);
        int event_xid           = buf.getCARD32asInt();
        RawWINDOW event         = new RawWINDOW(event_xid);
        int child_xid           = buf.getCARD32asInt();
        RawWINDOW child         = new RawWINDOW(child_xid);
        // Pointer coordinates are read as signed 32-bit values and kept unconverted in RawFP1616
        // wrappers, so no fixed-point arithmetic happens on this path.
        int rootX_value         = buf.getINT32();
        RawFP1616 rootX         = new RawFP1616(rootX_value);
        int rootY_value         = buf.getINT32();
        RawFP1616 rootY         = new RawFP1616(rootY_value);
        int eventX_value        = buf.getINT32();
        RawFP1616 eventX        = new RawFP1616(eventX_value);
        int eventY_value        = buf.getINT32();
        RawFP1616 eventY        = new RawFP1616(eventY_value);
        int sameScreen          = buf.getCARD8asInt();
        int focus               = buf.getCARD8asInt();
        int buttonsLen          = buf.getCARD16();
        int mods_baseMods       = buf.getCARD32asInt();
        int mods_latchedMods    = buf.getCARD32asInt();
        int mods_lockedMods     = buf.getCARD32asInt();
        int mods_effectiveMods  = buf.getCARD32asInt();
        RawMODIFIER_INFO mods   = new RawMODIFIER_INFO(mods_baseMods, mods_latchedMods, mods_lockedMods, mods_effectiveMods);
        // Group fields are single bytes held in shorts, so values up to 255 stay non-negative.
        short group_baseGroup   = buf.getCARD8();
        short group_latchedGroup = buf.getCARD8();
        short group_lockedGroup = buf.getCARD8();
        short group_effectiveGroup = buf.getCARD8();
        RawGROUP_INFO group     = new RawGROUP_INFO(group_baseGroup, group_latchedGroup, group_lockedGroup, group_effectiveGroup);
        // buttonsLen counts 4-byte units of the mask
        byte[] buttons_mask     = new byte[4 * buttonsLen];
        // Fills the whole array; with buttonsLen 2 it reads 8 bytes, and with buttonsLen 0 an
        // empty array is passed.
        buf.getLISTofINT8(buttons_mask, true);
        RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(buttonsLen, buttons_mask);
        RawXInput2FocusOutEvent response = new RawXInput2FocusOutEvent(index, sendEvent, sequenceNumber
                                                                     , extension, length, evType
                                                                     , deviceID, time, sourceID, mode, detail, root
                                                                     , event, child, rootX, rootY, eventX, eventY, sameScreen, focus, buttonsLen, mods, group, buttons);
        return new XInput2FocusOutEventEnvelope(response, serverIndex);
    }

    /**
     * Total size including the 4 header bytes: 68 bytes of fixed body fields plus 4 of header give
     * the base of 72. The mask and its padding are added on top, so buttonsLen 3 gives a 12-byte
     * mask and 84 bytes plus whatever pad returns for 12.
     */
    public static int getSize(RawXInput2FocusOutEvent response) {
        int size = 72;
        // buttons.mask   : LISTofINT8 of size 4 * buttonsLen, padded to 4-byte alignment
        size += response.buttons.mask.length;                
        size += XByteBuffer.pad(response.buttons.mask.length);
        return size;
    }

    /**
     * {@inheritDoc}
     */
    public int getFixedSize() {
        // Zero, matching the factory; the actual length depends on the mask and is reported by
        // getSize.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public int getSize() {
        return getSize(response);
    }

    /**
     * {@inheritDoc}
     */
    public void writeBody(OutputBuffer<XByteBuffer> buf) {
        // Subtracts the 4 header bytes counted by getSize, so the reserved space covers only what
        // the static writeBody puts out: 68 fixed bytes plus the mask and its padding, e.g. 72
        // bytes plus padding when buttonsLen is 1.
        final int size = getSize(response) - 4;

        XByteBuffer x = buf.need(size);
        writeBody(response, x);
    }

    /**
     * Writes fields in the same order and widths that readBody reads them; reordering or resizing
     * any put here without the matching get breaks round trips. The mask comes last, after
     * buttonsLen, and its byte count is taken from the array, not from buttonsLen.
     */
    public static void writeBody(RawXInput2FocusOutEvent response, XByteBuffer x) {
        x.putCARD32asInt(response.length);
        x.putCARD16(response.evType);
        x.putCARD16(response.deviceID.deviceID);
        x.putCARD32asInt(response.time.value);
        x.putCARD16(response.sourceID.deviceID);
        x.putCARD8asInt(response.mode);
        x.putCARD8asInt(response.detail);
        x.putCARD32asInt(response.root.xid);
        x.putCARD32asInt(response.event.xid);
        x.putCARD32asInt(response.child.xid);
        x.putINT32(response.rootX.value);
        x.putINT32(response.rootY.value);
        x.putINT32(response.eventX.value);
        x.putINT32(response.eventY.value);
        x.putCARD8asInt(response.sameScreen);
        x.putCARD8asInt(response.focus);
        x.putCARD16(response.buttonsLen);
        x.putCARD32asInt(response.mods.baseMods);
        x.putCARD32asInt(response.mods.latchedMods);
        x.putCARD32asInt(response.mods.lockedMods);
        x.putCARD32asInt(response.mods.effectiveMods);
        x.putCARD8(response.group.baseGroup);
        x.putCARD8(response.group.latchedGroup);
        x.putCARD8(response.group.lockedGroup);
        x.putCARD8(response.group.effectiveGroup);
        x.putLISTofINT8(response.buttons.mask, true);
    }

    /**
     * Reverses encode: the extension byte comes first from the stream, then every field in
     * encode's order, using the same caches and enum classes so decoder and encoder consult each
     * cache in the same sequence. The client index comes from clientCache.index instead of a
     * parameter.
     */
    public static XInput2FocusOutEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber
                                                    , ForwarderClientState clientCache, XDecodeBuffer buffer) {
        byte extension              = buffer.decodeCARD8asByte();
        int length                  = buffer.decodeCARD32asInt();
        int evType                  = buffer.decodeCARD16();
        int deviceID_deviceID       = buffer.decodeCARD16();
        RawDEVICE_ID deviceID       = new RawDEVICE_ID(deviceID_deviceID);
        // The timestamp goes through the shared timestamp cache at 32 bits; encode passes the same
        // cache and width, and both must change together.
        int time_value              = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        RawTIMESTAMP time           = new RawTIMESTAMP(time_value);
        int sourceID_deviceID       = buffer.decodeCARD16();
        RawDEVICE_ID sourceID       = new RawDEVICE_ID(sourceID_deviceID);
        int mode                    = buffer.decodeENUMasInt(NotifyMode.class);
        int detail                  = buffer.decodeENUMasInt(EnterLeaveDetail.class);
        // A one-bit flag read before each window id chooses the width: 1 means all 32 bits were
        // sent, 0 means the id fit in 29 bits. root, event and child share windowCache, so their
        // order here must match encode.
        int root_xid                = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW root              = new RawWINDOW(root_xid);
        int event_xid               = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW event             = new RawWINDOW(event_xid);
        int child_xid               = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW child             = new RawWINDOW(child_xid);
        int rootX_value             = buffer.decodeINT32();
        RawFP1616 rootX             = new RawFP1616(rootX_value);
        int rootY_value             = buffer.decodeINT32();
        RawFP1616 rootY             = new RawFP1616(rootY_value);
        int eventX_value            = buffer.decodeINT32();
        RawFP1616 eventX            = new RawFP1616(eventX_value);
        int eventY_value            = buffer.decodeINT32();
        RawFP1616 eventY            = new RawFP1616(eventY_value);
        int sameScreen              = buffer.decodeENUMasInt(XBoolean.class);
        int focus                   = buffer.decodeENUMasInt(XBoolean.class);
        // buttonsLen is decoded before the mask because it alone fixes how many mask bytes are
        // read below.
        int buttonsLen              = buffer.decodeCARD16();
        int mods_baseMods           = buffer.decodeCARD32asInt();
        int mods_latchedMods        = buffer.decodeCARD32asInt();
        int mods_lockedMods         = buffer.decodeCARD32asInt();
        int mods_effectiveMods      = buffer.decodeCARD32asInt();
        RawMODIFIER_INFO mods       = new RawMODIFIER_INFO(mods_baseMods, mods_latchedMods, mods_lockedMods, mods_effectiveMods);
        short group_baseGroup       = buffer.decodeCARD8();
        short group_latchedGroup    = buffer.decodeCARD8();
        short group_lockedGroup     = buffer.decodeCARD8();
        short group_effectiveGroup  = buffer.decodeCARD8();
        RawGROUP_INFO group         = new RawGROUP_INFO(group_baseGroup, group_latchedGroup, group_lockedGroup, group_effectiveGroup);
        // buttonsLen counts 4-byte units of the mask
        byte[] buttons_mask         = buffer.decodeLISTofINT8(4 * buttonsLen);
        RawSETofNUMBER_MASK buttons = new RawSETofNUMBER_MASK(buttonsLen, buttons_mask);
        RawXInput2FocusOutEvent response = new RawXInput2FocusOutEvent(clientCache.index, sendEvent, sequenceNumber
                                                                     , extension, length, evType
                                                                     , deviceID, time, sourceID, mode, detail, root
                                                                     , event, child, rootX, rootY, eventX, eventY, sameScreen, focus, buttonsLen, mods, group, buttons);
        return new XInput2FocusOutEventEnvelope(response, serverIndex);
    }

    /**
     * Compresses the event field by field. The extension byte goes first because decode reads it
     * before anything else; the index and sequence number are not written here, as decode takes
     * them from its parameters and clientCache.
     */
    public static void encode(RawXInput2FocusOutEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asByte(response.extension);
        buffer.encodeCARD32asInt(response.length);
        buffer.encodeCARD16(response.evType);
        buffer.encodeCARD16(response.deviceID.deviceID);
        buffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
        buffer.encodeCARD16(response.sourceID.deviceID);

        // Both sides name NotifyMode and EnterLeaveDetail, so changing the enum class here
        // requires the same change in decode.
        buffer.encodeENUMasInt(response.mode, NotifyMode.class);
        buffer.encodeENUMasInt(response.detail, EnterLeaveDetail.class);

        // a flag bit selects full 32-bit encoding when any of the top 3 bits is set
        int root_xidMask = 0xE0000000;
        // Example: xid 0x04A00001 has its top three bits clear, so flag 0 and 29 bits suffice; xid
        // 0xE0000005 sets flag 1 and sends all 32 bits.
        if ((response.root.xid & root_xidMask) != 0) {
            buffer.writeLowOrderNBits(1,1);
            buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0,1);
            buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 29);
        }

        // Same flag-and-width rule as root, applied to the event window; the flag must precede the
        // value because decode reads it first.
        int event_xidMask = 0xE0000000;
        if ((response.event.xid & event_xidMask) != 0) {
            buffer.writeLowOrderNBits(1,1);
            buffer.encodeCARD32asInt(response.event.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0,1);
            buffer.encodeCARD32asInt(response.event.xid, clientCache.responseCache.windowCache, 29);
        }

        // The child window follows the same rule; a child of zero has no high bits set and takes
        // the 29-bit path.
        int child_xidMask = 0xE0000000;
        if ((response.child.xid & child_xidMask) != 0) {
            buffer.writeLowOrderNBits(1,1);
            buffer.encodeCARD32asInt(response.child.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0,1);
            buffer.encodeCARD32asInt(response.child.xid, clientCache.responseCache.windowCache, 29);
        }

        // Coordinates, modifier words and group bytes are sent as plain values without a cache;
        // only the timestamp and window ids use caches.
        buffer.encodeINT32(response.rootX.value);
        buffer.encodeINT32(response.rootY.value);
        buffer.encodeINT32(response.eventX.value);
        buffer.encodeINT32(response.eventY.value);
        buffer.encodeENUMasInt(response.sameScreen, XBoolean.class);
        buffer.encodeENUMasInt(response.focus, XBoolean.class);
        // buttonsLen must equal mask.length / 4, since decode reads exactly 4 * buttonsLen mask
        // bytes after it.
        buffer.encodeCARD16(response.buttonsLen);
        buffer.encodeCARD32asInt(response.mods.baseMods);
        buffer.encodeCARD32asInt(response.mods.latchedMods);
        buffer.encodeCARD32asInt(response.mods.lockedMods);
        buffer.encodeCARD32asInt(response.mods.effectiveMods);
        buffer.encodeCARD8(response.group.baseGroup);
        buffer.encodeCARD8(response.group.latchedGroup);
        buffer.encodeCARD8(response.group.lockedGroup);
        buffer.encodeCARD8(response.group.effectiveGroup);
        buffer.encodeLISTofINT8(response.buttons.mask);
    }

    /**
     * Instance form used through the envelope type; it compresses this envelope's own response
     * through the static encode.
     */
    public void encode(SequenceNumberQueueEntry requestCacheEntry, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, clientCache, buffer);
    }


}
