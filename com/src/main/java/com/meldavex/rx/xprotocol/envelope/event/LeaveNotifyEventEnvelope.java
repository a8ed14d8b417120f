/*
 * Converts a LeaveNotify event between its 28-byte wire body and a bit-level compressed form, and
 * wraps each result in an envelope tagged with the server index. readBody and writeBody walk the
 * fields in the same fixed order: timestamp, root, event and child windows, four coordinates,
 * mask, mode and the combined same-screen/focus byte. encode and decode walk that order too but
 * add a detail byte and a one-bit width flag before each window. They also share per-client caches
 * held in ForwarderClientState, so a decoder only stays in step with its encoder if both handle
 * the same events in the same order. The static factory lets generic code build these envelopes by
 * event code.
 */
package com.meldavex.rx.xprotocol.envelope.event;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawLeaveNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * wraps a LeaveNotify event with a unique server index, so that it can be associated with the server from which it came
 */
public final class LeaveNotifyEventEnvelope extends XEventEnvelope<RawLeaveNotifyEvent> {
    public static LeaveNotifyEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, int leaveDetail, RawTIMESTAMP time, RawWINDOW root, RawPOINTERLOCATION data, int mode, int sameScreenAndFocus) {
        RawLeaveNotifyEvent event = new RawLeaveNotifyEvent(clientIndex, sendEvent, sequenceNumber, leaveDetail, time, root, data, mode, sameScreenAndFocus);
        return new LeaveNotifyEventEnvelope(event, serverIndex);
    }

    public static LeaveNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
        // detail arrives as a signed byte; masking gives 0..255, so byte -1 becomes 255 rather
        // than -1.
        int leaveDetail = detail & 0xff;
        int timeValue = buffer.getCARD32asInt();
        RawTIMESTAMP time = new RawTIMESTAMP(timeValue);
        int rootXid = buffer.getCARD32asInt();
        RawWINDOW root = new RawWINDOW(rootXid);
        int eventXid = buffer.getCARD32asInt();
        RawWINDOW event = new RawWINDOW(eventXid);
        int childXid = buffer.getCARD32asInt();
        RawWINDOW child = new RawWINDOW(childXid);
        int rootX = buffer.getINT16asInt();
        int rootY = buffer.getINT16asInt();
        int winX = buffer.getINT16asInt();
        int winY = buffer.getINT16asInt();
        // The pointer fields are grouped into one RawPOINTERLOCATION, which writeBody and encode
        // later read back through event.data.
        int mask = buffer.getCARD16();
        RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, rootX, rootY, winX, winY, mask);
        int mode = buffer.getCARD8asInt();
        int sameScreenAndFocus = buffer.getCARD8asInt();
        RawLeaveNotifyEvent leaveEvent = new RawLeaveNotifyEvent(clientIndex, sendEvent, sequenceNumber, leaveDetail, time, root, data, mode, sameScreenAndFocus);
        return new LeaveNotifyEventEnvelope(leaveEvent, serverIndex);
    }

    /**
     * The field order here must match readBody exactly: 4+4+4+4 bytes of ids, 4×2 of coordinates,
     * 2 of mask and 1+1 of mode and flags make the 28 bytes reserved below. The detail byte is not
     * written in this body.
     */
    public static void writeBody(RawLeaveNotifyEvent event, XByteBuffer buffer) {
        buffer.putCARD32asInt(event.time.value);
        buffer.putCARD32asInt(event.root.xid);
        buffer.putCARD32asInt(event.data.event.xid);
        buffer.putCARD32asInt(event.data.child.xid);
        buffer.putINT16asInt(event.data.rootX);
        buffer.putINT16asInt(event.data.rootY);
        buffer.putINT16asInt(event.data.winX);
        buffer.putINT16asInt(event.data.winY);
        buffer.putCARD16(event.data.mask);
        buffer.putCARD8asInt(event.mode);
        buffer.putCARD8asInt(event.sameScreenAndFocus);
    }

    /**
     * The bit stream has no field markers, so each read here must match encode in order and width;
     * one mismatch shifts every later field.
     */
    public static LeaveNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        int leaveDetail = buffer.decodeCARD8asInt();
        // The timestamp cache sits in the common cache, not in a LeaveNotify-specific cache, so it
        // is shared with whatever else encodes timestamps through commonCache.
        int timeValue = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        RawTIMESTAMP time = new RawTIMESTAMP(timeValue);
        // A one-bit flag picks the width: 1 means a full 32-bit id and 0 means 29 bits. All three
        // windows use the same windowCache, so their order affects the cache state.
        int rootXid = (buffer.readLowOrderNBits(1) == 0x1) ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW root = new RawWINDOW(rootXid);
        int eventXid = (buffer.readLowOrderNBits(1) == 0x1) ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW event = new RawWINDOW(eventXid);
        int childXid = (buffer.readLowOrderNBits(1) == 0x1) ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        RawWINDOW child = new RawWINDOW(childXid);
        // Each coordinate and the mask have their own short cache, found by this string key. The
        // key must be spelled the same way as in encode, or the two sides will use different
        // caches.
        int rootX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawLeaveNotifyEvent.data.rootX", 8), 16);
        int rootY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawLeaveNotifyEvent.data.rootY", 8), 16);
        int winX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawLeaveNotifyEvent.data.winX", 8), 16);
        int winY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawLeaveNotifyEvent.data.winY", 8), 16);
        int mask = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawLeaveNotifyEvent.data.mask", 8), 16);
        RawPOINTERLOCATION data = new RawPOINTERLOCATION(event, child, rootX, rootY, winX, winY, mask);
        int mode = buffer.decodeCARD8asInt();
        int sameScreenAndFocus = buffer.decodeCARD8asInt();
        RawLeaveNotifyEvent leaveEvent = new RawLeaveNotifyEvent(clientCache.index, sendEvent, sequenceNumber, leaveDetail, time, root, data, mode, sameScreenAndFocus);
        return new LeaveNotifyEventEnvelope(leaveEvent, serverIndex);
    }

    /**
     * The sequence number is not encoded here; decode gets it from its caller.
     */
    public static void encode(RawLeaveNotifyEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asInt(event.leaveDetail);
        buffer.encodeCARD32asInt(event.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
        // 0xE0000000 tests the top three bits. For example, xid 0x00400001 has them clear, so flag
        // 0 is sent with 29 bits, while 0x20000000 has bit 29 set and needs flag 1 and all 32
        // bits.
        if ((event.root.xid & 0xE0000000L) != 0) {
            buffer.writeLowOrderNBits(0x1, 1);
            buffer.encodeCARD32asInt(event.root.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0x0, 1);
            buffer.encodeCARD32asInt(event.root.xid, clientCache.responseCache.windowCache, 29);
        }
        if ((event.data.event.xid & 0xE0000000L) != 0) {
            buffer.writeLowOrderNBits(0x1, 1);
            buffer.encodeCARD32asInt(event.data.event.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0x0, 1);
            buffer.encodeCARD32asInt(event.data.event.xid, clientCache.responseCache.windowCache, 29);
        }
        if ((event.data.child.xid & 0xE0000000L) != 0) {
            buffer.writeLowOrderNBits(0x1, 1);
            buffer.encodeCARD32asInt(event.data.child.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0x0, 1);
            buffer.encodeCARD32asInt(event.data.child.xid, clientCache.responseCache.windowCache, 29);
        }
        // These key strings must stay identical to those in decode.
        buffer.encodeINT16asInt(event.data.rootX, clientCache.responseCache.getShortCache("RawLeaveNotifyEvent.data.rootX", 8), 16);
        buffer.encodeINT16asInt(event.data.rootY, clientCache.responseCache.getShortCache("RawLeaveNotifyEvent.data.rootY", 8), 16);
        buffer.encodeINT16asInt(event.data.winX, clientCache.responseCache.getShortCache("RawLeaveNotifyEvent.data.winX", 8), 16);
        buffer.encodeINT16asInt(event.data.winY, clientCache.responseCache.getShortCache("RawLeaveNotifyEvent.data.winY", 8), 16);
        buffer.encodeCARD16(event.data.mask, clientCache.responseCache.getShortCache("RawLeaveNotifyEvent.data.mask", 8), 16);
        buffer.encodeCARD8asInt(event.mode);
        buffer.encodeCARD8asInt(event.sameScreenAndFocus);
    }

    /**
     * Factory used to create, read and decode LeaveNotify envelopes without a direct reference to
     * this class; unlike KeymapNotify, it reports a sequence number.
     */
    public final static IEventFactory<RawLeaveNotifyEvent> factory = new IEventFactory<RawLeaveNotifyEvent>() {
        @Override
        public EventCode getEventCode() {
            return EventCode.LeaveNotify;
        }
        
        @Override
        public boolean hasSequenceNumber() {
            return true;
        }
        
        @Override
        public int getFixedSize() {
            return 32;
        }

        @Override
        public LeaveNotifyEventEnvelope create(int serverIndex, RawLeaveNotifyEvent event) {
            return new LeaveNotifyEventEnvelope(event, serverIndex);
        }

        @Override
        public LeaveNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
            return LeaveNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, buffer);
        }

        @Override
        public LeaveNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return LeaveNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    public LeaveNotifyEventEnvelope(RawLeaveNotifyEvent event, int serverIndex) {
        super(event, serverIndex);
    }

    @Override
    public int getFixedSize() {
        return 32;
    }

    @Override
    public int getSize() {
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // 28 bytes is the event's 32 minus its 4-byte header, which is exactly what the static
        // writeBody writes.
        XByteBuffer buffer = output.need(28);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // requestCache is not used; only the event fields and the client's response caches are
        // involved.
        encode(response, clientCache, buffer);        
    }
}
