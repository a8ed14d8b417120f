/*
 * Serializes a pseudo button-release event with the same four fields as the press form: button
 * code, device ID, root window id and a swingModifiers int. writeBody and readBody move these
 * fields through a plain buffer as 10 bytes (1 + 1 + 4 + 4). encode and decode move the same
 * fields through the compressor, writing a one-bit flag that picks a 32- or 29-bit width for the
 * window id, which goes through the client's window cache. Each writer and its reader must agree
 * on order and widths. The static factory is registered under EventCode.RawButtonRelease.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawButtonReleaseEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 *  Wraps {@link PseudoRawButtonReleaseEvent} event.
 */
public final class PseudoButtonReleaseEventEnvelope extends XEventEnvelope<PseudoRawButtonReleaseEvent> {
    /**
     * Builds the envelope directly from field values, so no buffer or cache is touched.
     */
    public static PseudoButtonReleaseEventEnvelope create(int serverIndex, short buttonCode, byte deviceID, RawWINDOW root, int swingModifiers) {
        PseudoRawButtonReleaseEvent event = new PseudoRawButtonReleaseEvent(buttonCode, deviceID, root, swingModifiers);
        return new PseudoButtonReleaseEventEnvelope(event, serverIndex);
    }

    /**
     * Mirrors writeBody byte for byte: one byte of button code, one of device ID, four of root
     * xid, then four of modifiers. The buffer advances by 10.
     */
    public static PseudoButtonReleaseEventEnvelope readBody(int serverIndex, XByteBuffer buf) {
        short buttonCode = buf.getCARD8();
        byte deviceID = buf.getCARD8asByte();
        int xid = buf.getCARD32asInt();
        // The id is taken as read and is not looked up anywhere.
        RawWINDOW root = new RawWINDOW(xid);
        int swingModifiers = buf.getCARD32asInt();
        PseudoRawButtonReleaseEvent event = new PseudoRawButtonReleaseEvent(buttonCode, deviceID, root, swingModifiers);
        return new PseudoButtonReleaseEventEnvelope(event, serverIndex);
    }

    public static void writeBody(PseudoRawButtonReleaseEvent event, XByteBuffer buf) {
        buf.putCARD8(event.buttonCode);
        buf.putCARD8asByte(event.deviceID);
        buf.putCARD32asInt(event.root.xid);
        buf.putCARD32asInt(event.swingModifiers);
    }

    /**
     * Fields come off the decoder in the same sequence encode puts them on. The width flag sits
     * between the device ID and the window id.
     */
    public static PseudoButtonReleaseEventEnvelope decode(int serverIndex, boolean type,
                                                      long sequenceNumber, ForwarderClientState clientState, XDecodeBuffer decoder) {
        short buttonCode = decoder.decodeCARD8();
        byte deviceID = decoder.decodeCARD8asByte();
        int xid;
        // A flag of 1 selects the full 32-bit width, used when any of bits 31 to 29 of the id were
        // set. A flag of 0 selects 29 bits. The same window cache is passed on both sides.
        if (decoder.readLowOrderNBits(1) == 1) {
            xid = decoder.decodeCARD32asInt(clientState.responseCache.windowCache, 32);
        } else {
            xid = decoder.decodeCARD32asInt(clientState.responseCache.windowCache, 29);
        }
        RawWINDOW root = new RawWINDOW(xid);
        int swingModifiers = decoder.decodeCARD32asInt();
        PseudoRawButtonReleaseEvent event = new PseudoRawButtonReleaseEvent(buttonCode, deviceID, root, swingModifiers);
        return new PseudoButtonReleaseEventEnvelope(event, serverIndex);
    }

    public static void encode(PseudoRawButtonReleaseEvent event, ForwarderClientState clientState, XEncodeBuffer encoder) {
        encoder.encodeCARD8(event.buttonCode);
        encoder.encodeCARD8asByte(event.deviceID);
        // Example: xid 0x1FFFFFFF clears the 0xE0000000 mask, so flag 0 and 29 bits are used. xid
        // 0x80000000 hits the mask, so flag 1 and 32 bits are used. The flag is written before the
        // id so that decode can pick the width first.
        if ((event.root.xid & 0xE0000000) != 0) {
            encoder.writeLowOrderNBits(1, 1);
            encoder.encodeCARD32asInt(event.root.xid, clientState.responseCache.windowCache, 32);
        } else {
            encoder.writeLowOrderNBits(0, 1);
            encoder.encodeCARD32asInt(event.root.xid, clientState.responseCache.windowCache, 29);
        }
        // The modifiers follow the window id without a cache, the same as in decode.
        encoder.encodeCARD32asInt(event.swingModifiers);
    }

    public PseudoButtonReleaseEventEnvelope(PseudoRawButtonReleaseEvent event, int serverIndex) {
        super(event, serverIndex);
    }

    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getFixedSize() {
        // 11 bytes in total: the 10-byte body of button (1), device (1), root (4) and modifiers
        // (4), plus one further leading byte. Fixed and total size match because nothing varies.
        return 1 + 1 + 1 + 4 + 4;
    }

    @Override
    public int getSize() {
        return 1 + 1 + 1 + 4 + 4;
    }

    /**
     * Requests the 10 body bytes that writeBody fills, one less than getSize.
     */
    @Override public void writeBody(OutputBuffer<XByteBuffer> bufferOutputBuffer) {
        XByteBuffer buf = bufferOutputBuffer.need(10);
        writeBody(response, buf);
    }

    /**
     * The queue entry is unused, consistent with hasSequenceNumber returning false.
     */
    @Override
    public void encode(SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState clientState, XEncodeBuffer encodeBuffer) {
        encode(response, clientState, encodeBuffer);
    }


    /**
     * The factory answers, no sequence number and a fixed size of 11, repeat the instance
     * overrides, so a reader sizes the event the same way before and after an envelope exists.
     */
    public static final IEventFactory<PseudoRawButtonReleaseEvent> factory =
        new IEventFactory<PseudoRawButtonReleaseEvent>() {
            @Override
            public EventCode getEventCode() {
                return EventCode.RawButtonRelease;
            }

            @Override
            public boolean hasSequenceNumber() {
                return false;
            }

            @Override
            public int getFixedSize() {
                return 1 + 1 + 1 + 4 + 4;
            }

            @Override
            public PseudoButtonReleaseEventEnvelope create(int serverIndex, PseudoRawButtonReleaseEvent event) {
                return new PseudoButtonReleaseEventEnvelope(event, serverIndex);
            }

            // Forwards only the server index and the buffer. Client index, type, extension and
            // sequence number have no effect on this layout.
            @Override
            public PseudoButtonReleaseEventEnvelope readBody(int serverIndex, int clientIndex, boolean type, byte extension,
                                                         long sequenceNumber, XByteBuffer buf) {
                return PseudoButtonReleaseEventEnvelope.readBody(serverIndex, buf);
            }

            @Override
            public PseudoButtonReleaseEventEnvelope decode(int serverIndex, boolean type, long sequenceNumber,
                                                           ForwarderClientState clientState, XDecodeBuffer decoder) {
                return PseudoButtonReleaseEventEnvelope.decode(serverIndex, type, sequenceNumber, clientState, decoder);
            }

        };
}
