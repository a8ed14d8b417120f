/*
 * Serializes a pseudo button-press event holding a button code, a device ID, a root window id and
 * a swingModifiers int. On plain buffers, writeBody and readBody use a fixed 10-byte layout (1 + 1
 * + 4 + 4). On the compressed stream, encode and decode carry the same fields in the same order,
 * sending the root window id through the client's window cache after a one-bit width flag. Each
 * writer and its reader must stay in step field for field, or every later field is misread. The
 * static factory, keyed on EventCode.RawButtonPress, lets a dispatcher read or decode without an
 * instance.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawButtonPressEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 *  Wraps {@link PseudoRawButtonPressEvent} event.
 */
public final class PseudoButtonPressEventEnvelope extends XEventEnvelope<PseudoRawButtonPressEvent> {
    public static PseudoButtonPressEventEnvelope create(int serverIndex, short buttonCode, byte deviceID, RawWINDOW root, int swingModifiers) {
        PseudoRawButtonPressEvent event = new PseudoRawButtonPressEvent(buttonCode, deviceID, root, swingModifiers);
        return new PseudoButtonPressEventEnvelope(event, serverIndex);
    }

    /**
     * The field order is fixed as CARD8 button, CARD8 device, CARD32 root xid, then CARD32
     * modifiers. That is 10 bytes in all, exactly as writeBody puts them.
     */
    public static PseudoButtonPressEventEnvelope readBody(int serverIndex, XByteBuffer buf) {
        short buttonCode = buf.getCARD8();
        byte deviceID = buf.getCARD8asByte();
        int xid = buf.getCARD32asInt();
        // Wraps the raw id as read, with no check against any known window.
        RawWINDOW root = new RawWINDOW(xid);
        int swingModifiers = buf.getCARD32asInt();
        PseudoRawButtonPressEvent event = new PseudoRawButtonPressEvent(buttonCode, deviceID, root, swingModifiers);
        return new PseudoButtonPressEventEnvelope(event, serverIndex);
    }

    public static void writeBody(PseudoRawButtonPressEvent event, XByteBuffer buf) {
        buf.putCARD8(event.buttonCode);
        buf.putCARD8asByte(event.deviceID);
        buf.putCARD32asInt(event.root.xid);
        buf.putCARD32asInt(event.swingModifiers);
    }

    public static PseudoButtonPressEventEnvelope decode(int serverIndex, boolean type,
                                                      long sequenceNumber, ForwarderClientState clientState, XDecodeBuffer decoder) {
        // Reads in the order encode writes: button, device, the one-bit width flag, the window id,
        // and finally the modifiers.
        short buttonCode = decoder.decodeCARD8();
        byte deviceID = decoder.decodeCARD8asByte();
        int xid;
        // A flag of 1 means the encoder found one of the top three bits set and used the full
        // 32-bit width. A flag of 0 means the id fit in 29 bits. Skipping or misreading the flag
        // would shift every later field.
        if (decoder.readLowOrderNBits(1) == 1) {
            xid = decoder.decodeCARD32asInt(clientState.responseCache.windowCache, 32);
        } else {
            xid = decoder.decodeCARD32asInt(clientState.responseCache.windowCache, 29);
        }
        RawWINDOW root = new RawWINDOW(xid);
        int swingModifiers = decoder.decodeCARD32asInt();
        PseudoRawButtonPressEvent event = new PseudoRawButtonPressEvent(buttonCode, deviceID, root, swingModifiers);
        return new PseudoButtonPressEventEnvelope(event, serverIndex);
    }

    public static void encode(PseudoRawButtonPressEvent event, ForwarderClientState clientState, XEncodeBuffer encoder) {
        encoder.encodeCARD8(event.buttonCode);
        encoder.encodeCARD8asByte(event.deviceID);
        // The mask 0xE0000000 tests bits 31 to 29. For example, xid 0x00400001 has none of them
        // set, so flag 0 is written and the id goes through the window cache with 29 bits. xid
        // 0x20000005 has bit 29 set, so flag 1 is written and 32 bits are used.
        if ((event.root.xid & 0xE0000000) != 0) {
            encoder.writeLowOrderNBits(1, 1);
            encoder.encodeCARD32asInt(event.root.xid, clientState.responseCache.windowCache, 32);
        } else {
            encoder.writeLowOrderNBits(0, 1);
            encoder.encodeCARD32asInt(event.root.xid, clientState.responseCache.windowCache, 29);
        }
        // The modifiers are encoded without a cache, after the window id, matching decode's order.
        encoder.encodeCARD32asInt(event.swingModifiers);
    }

    public PseudoButtonPressEventEnvelope(PseudoRawButtonPressEvent event, int serverIndex) {
        super(event, serverIndex);
    }

    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getFixedSize() {
        // 1 + 1 + 1 + 4 + 4 = 11. The last four terms are the 10-byte body (button, device, root,
        // modifiers), and the first is one further byte counted on top.
        return 1 + 1 + 1 + 4 + 4;
    }

    @Override
    public int getSize() {
        return 1 + 1 + 1 + 4 + 4;
    }

    /**
     * Requests exactly the 10-byte body, which is getSize minus one. This number has to change
     * together with writeBody if a field is added.
     */
    @Override public void writeBody(OutputBuffer<XByteBuffer> bufferOutputBuffer) {
        XByteBuffer buf = bufferOutputBuffer.need(10);
        writeBody(response, buf);
    }

    /**
     * The queue entry is ignored, since this event has no sequence number.
     */
    @Override
    public void encode(SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState clientState, XEncodeBuffer encodeBuffer) {
        encode(response, clientState, encodeBuffer);
    }

    /**
     * Stateless factory under EventCode.RawButtonPress whose fixed size and sequence-number answer
     * repeat the instance overrides.
     */
    public static final IEventFactory<PseudoRawButtonPressEvent> factory =
        new IEventFactory<PseudoRawButtonPressEvent>() {
            @Override
            public EventCode getEventCode() {
                return EventCode.RawButtonPress;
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
            public PseudoButtonPressEventEnvelope create(int serverIndex, PseudoRawButtonPressEvent event) {
                return new PseudoButtonPressEventEnvelope(event, serverIndex);
            }

            // Only the server index and the buffer are forwarded, because the other header values
            // do not affect the body layout.
            @Override
            public PseudoButtonPressEventEnvelope readBody(int serverIndex, int clientIndex, boolean type, byte extension,
                                                         long sequenceNumber, XByteBuffer buf) {
                return PseudoButtonPressEventEnvelope.readBody(serverIndex, buf);
            }

            @Override
            public PseudoButtonPressEventEnvelope decode(int serverIndex, boolean type, long sequenceNumber,
                                                           ForwarderClientState clientState, XDecodeBuffer decoder) {
                return PseudoButtonPressEventEnvelope.decode(serverIndex, type, sequenceNumber, clientState, decoder);
            }

        };
}
