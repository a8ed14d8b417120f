/*
 * Converts an X EnterNotify event between its raw 32-byte wire form and the forwarder's compressed
 * stream, and wraps the resulting record in an envelope. The shared factory hands parsing to the
 * static readBody and decode methods, which rebuild a RawEnterNotifyEvent from an XByteBuffer or
 * an XDecodeBuffer. The instance writeBody and encode methods send the stored record back out
 * through the matching static writers. The compressed path keeps state in the per-client
 * ForwarderClientState caches (the timestamp cache, the window cache and named short caches).
 * Encode and decode must therefore touch the same caches in the same field order on both ends, or
 * later values decode wrongly.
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
import com.meldavex.rx.xserver.clientconnector.event.RawEnterNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class EnterNotifyEventEnvelope extends XEventEnvelope<RawEnterNotifyEvent> {

    /**
     * Registered handler for EnterNotify. It reports a fixed size of 32 and that the event carries
     * a sequence number, and forwards read and decode calls to the static methods below. Its
     * readBody passes the header detail byte through, because EnterNotify keeps its enter detail
     * there.
     */
    public static final IEventFactory<RawEnterNotifyEvent> factory = new IEventFactory<RawEnterNotifyEvent>(){
        @Override
        public EventCode getEventCode() { return EventCode.EnterNotify; }

        @Override
        public boolean hasSequenceNumber() { return true; }

        @Override
        public int getFixedSize() { return 32; }

        @Override
        public EnterNotifyEventEnvelope create(int serverIndex, RawEnterNotifyEvent data) { return new EnterNotifyEventEnvelope(data, serverIndex); }

        @Override
        public EnterNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
            return EnterNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, buffer);
        }

        @Override
        public EnterNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return EnterNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    //--------------------------------------------------------------------------
    //    create
    //--------------------------------------------------------------------------
    public static EnterNotifyEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber
                                                  , int enterDetail, RawTIMESTAMP time, RawWINDOW root, RawPOINTERLOCATION data
                                                  , int mode, int sameScreenAndFocus) {
        // Builds the raw record straight from its fields and wraps it. No buffer or cache is
        // touched, so compression state is left unchanged.
        final RawEnterNotifyEvent response = new RawEnterNotifyEvent(clientIndex, sendEvent, sequenceNumber
                                                                    , enterDetail, time, root, data, mode, sameScreenAndFocus);
        final EnterNotifyEventEnvelope envelope = new EnterNotifyEventEnvelope(response, serverIndex);
        return envelope;
    }

    //--------------------------------------------------------------------------
    //    readBody / writeBody
    //--------------------------------------------------------------------------
    public static EnterNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail
            , long sequenceNumber, XByteBuffer buffer) {
        // The detail byte arrives as a signed Java byte, and masking with 0xFF keeps it unsigned:
        // byte -1 becomes 255, not -1.
        final int __enterDetail = detail & 0xFF;
        // Fields are read in wire order: four CARD32 values (time, root, event, child), four INT16
        // coordinates, a CARD16 mask and two CARD8 values, which is 28 bytes. The other 4 of the
        // 32 bytes are not read here, since detail and sequence number arrive as parameters.
        final int time = buffer.getCARD32asInt();
        final RawTIMESTAMP __time = new RawTIMESTAMP(time);
        final int root = buffer.getCARD32asInt();
        final RawWINDOW __root = new RawWINDOW(root);
        final int event = buffer.getCARD32asInt();
        final RawWINDOW __event = new RawWINDOW(event);
        final int child = buffer.getCARD32asInt();
        final RawWINDOW __child = new RawWINDOW(child);
        // Coordinates are signed INT16, so a position left of or above the origin keeps its
        // negative value.
        final int rootX = buffer.getINT16asInt();
        final int rootY = buffer.getINT16asInt();
        final int winX = buffer.getINT16asInt();
        final int winY = buffer.getINT16asInt();
        final int mask = buffer.getCARD16();
        // The event and child windows are stored inside the pointer location together with the
        // coordinates and mask, not as separate fields of the event.
        final RawPOINTERLOCATION __data = new RawPOINTERLOCATION(__event, __child, rootX, rootY, winX, winY, mask);
        final int mode = buffer.getCARD8asInt();
        final int sameScreenAndFocus = buffer.getCARD8asInt();
        final RawEnterNotifyEvent response =  new RawEnterNotifyEvent(clientIndex, sendEvent, sequenceNumber
                                                                     , __enterDetail, __time, __root, __data, mode, sameScreenAndFocus);
        final EnterNotifyEventEnvelope envelope = new EnterNotifyEventEnvelope(response, serverIndex);
        return envelope;
    }

    /**
     * Writes the 28 body bytes in exactly the order readBody reads them. The detail byte and
     * sequence number are not written here.
     */
    public static void writeBody(RawEnterNotifyEvent response, XByteBuffer buffer) {
        buffer.putCARD32asInt(response.time.value);
        buffer.putCARD32asInt(response.root.xid);
        buffer.putCARD32asInt(response.data.event.xid);
        buffer.putCARD32asInt(response.data.child.xid);
        buffer.putINT16asInt(response.data.rootX);
        buffer.putINT16asInt(response.data.rootY);
        buffer.putINT16asInt(response.data.winX);
        buffer.putINT16asInt(response.data.winY);
        buffer.putCARD16(response.data.mask);
        buffer.putCARD8asInt(response.mode);
        buffer.putCARD8asInt(response.sameScreenAndFocus);
    }

    //--------------------------------------------------------------------------
    //    decode / encode
    //--------------------------------------------------------------------------
    public static EnterNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber
            , ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // In the compressed stream the enter detail is the first body field, unlike the raw form,
        // where it comes from the header byte.
        final int enterDetail = buffer.decodeCARD8asInt();
        // The timestamp is coded against the common timestamp cache, which is shared beyond this
        // event type. Both ends must therefore feed it the same values in the same order to stay
        // in step.
        final int time = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
        final RawTIMESTAMP __time = new RawTIMESTAMP(time);
        // A one-bit flag chooses the width: 1 means encode sent all 32 bits, 0 means it sent only
        // 29 because the top three bits of the XID were clear.
        final int root = (buffer.readLowOrderNBits(1) == 0x01 ?
                                                        buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
                        : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
        final RawWINDOW __root = new RawWINDOW(root);
        // Root, event and child all go through the same window cache, so swapping their order here
        // or in encode would leave the two ends' caches out of step.
        final int event = (buffer.readLowOrderNBits(1) == 0x01 ?
                                                        buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
                        : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
        final RawWINDOW __event = new RawWINDOW(event);
        final int child = (buffer.readLowOrderNBits(1) == 0x01 ?
                                                        buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32)
                        : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29));
        final RawWINDOW __child = new RawWINDOW(child);
        // Each coordinate has its own short cache, looked up by a string key. The key must be
        // spelt identically in encode, or the two ends would consult different caches.
        final int rootX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawEnterNotifyEvent.data.rootX", 8), 16);
        final int rootY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawEnterNotifyEvent.data.rootY", 8), 16);
        final int winX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawEnterNotifyEvent.data.winX", 8), 16);
        final int winY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawEnterNotifyEvent.data.winY", 8), 16);
        final int mask = buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawEnterNotifyEvent.data.mask", 8), 16);
        final RawPOINTERLOCATION __data = new RawPOINTERLOCATION(__event, __child, rootX, rootY, winX, winY, mask);
        final int mode = buffer.decodeCARD8asInt();
        final int sameScreenAndFocus = buffer.decodeCARD8asInt();
        // The client index comes from clientCache.index, because decode receives no clientIndex
        // parameter.
        final RawEnterNotifyEvent response =  new RawEnterNotifyEvent(clientCache.index, sendEvent, sequenceNumber
                                                                    , enterDetail, __time, __root, __data, mode, sameScreenAndFocus);
        final EnterNotifyEventEnvelope envelope = new EnterNotifyEventEnvelope(response, serverIndex);
        return envelope;
    }

    /**
     * Writes fields in exactly the order decode reads them. The stream carries no field tags, so
     * any reordering breaks decoding.
     */
    public static void encode(RawEnterNotifyEvent response, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeCARD8asInt(response.enterDetail);
        buffer.encodeCARD32asInt(response.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
        // The mask 0xe0000000 tests the top three bits. For xid 0x00400001 they are clear, so flag
        // 0 and 29 bits are sent; for 0xE0000001 they are set, so flag 1 and all 32 bits are sent.
        if ((response.root.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(0x01, 1);
            buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0x00, 1);
            buffer.encodeCARD32asInt(response.root.xid, clientCache.responseCache.windowCache, 29);
        }
        if ((response.data.event.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(0x01, 1);
            buffer.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0x00, 1);
            buffer.encodeCARD32asInt(response.data.event.xid, clientCache.responseCache.windowCache, 29);
        }
        if ((response.data.child.xid & 0xe0000000) != 0) {
            buffer.writeLowOrderNBits(0x01, 1);
            buffer.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 32);
        } else {
            buffer.writeLowOrderNBits(0x00, 1);
            buffer.encodeCARD32asInt(response.data.child.xid, clientCache.responseCache.windowCache, 29);
        }
        // The cache keys match the ones decode uses, so each coordinate is predicted from its own
        // earlier values.
        buffer.encodeINT16asInt(response.data.rootX, clientCache.responseCache.getShortCache("RawEnterNotifyEvent.data.rootX", 8), 16);
        buffer.encodeINT16asInt(response.data.rootY, clientCache.responseCache.getShortCache("RawEnterNotifyEvent.data.rootY", 8), 16);
        buffer.encodeINT16asInt(response.data.winX, clientCache.responseCache.getShortCache("RawEnterNotifyEvent.data.winX", 8), 16);
        buffer.encodeINT16asInt(response.data.winY, clientCache.responseCache.getShortCache("RawEnterNotifyEvent.data.winY", 8), 16);
        // The mask is coded as an unsigned CARD16 with its own cache key.
        buffer.encodeCARD16(response.data.mask, clientCache.responseCache.getShortCache("RawEnterNotifyEvent.data.mask", 8), 16);
        buffer.encodeCARD8asInt(response.mode);
        buffer.encodeCARD8asInt(response.sameScreenAndFocus);
    }

    //--------------------------------------------------------------------------
    //    XEventEnvelope Methods
    //--------------------------------------------------------------------------
    public EnterNotifyEventEnvelope(RawEnterNotifyEvent response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override public int getFixedSize() { return 32; }

    /**
     * This event never varies in length, so the size is always the fixed 32.
     */
    @Override public int getSize() { return getFixedSize(); }

    @Override public void writeBody(OutputBuffer<XByteBuffer> outBuffer) {
        // The 28 reserved here must stay equal to the bytes the static writeBody writes.
        final XByteBuffer buffer = outBuffer.need(28);
        writeBody(response, buffer);
    }

    /**
     * The request cache is not used; only the per-client caches take part in encoding.
     */
    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, clientCache, buffer);
    }

}
