/*
 * Wraps a caret-position-changed input method event so it can travel between server and client as
 * a serialized object blob. On the plain X stream the blob is a 4-byte length, the bytes, then
 * padding to four; on the compressed stream it is a coded length and the raw bytes with no
 * padding. The factory sends readBody and decode to the static methods here, which keep the parsed
 * bytes beside the deserialized event. getSize, writeBody and encode all go through one lazy
 * getter, so an envelope created from a bare event serializes it once, on first use.
 */
package com.meldavex.rx.xprotocol.envelope.event.rxaim;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimInputMethodCaretPositionChangedEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

import java.awt.event.InputMethodEvent;

// this class exists only to implement certain optimizations
//   (1) reading an event creates the event envelope including both the
//       deserialized input method event and the original serialized form
//   (2) writing an enveloped event uses the original serialized form
//   in this way, we don't perform a deserialize followed by a serialize or
//   vice-versa
// java.awt.event.InputMethodEvent implements java.io.Serializable
public final class XimInputMethodCaretPositionChangedEventEnvelope extends  XEventEnvelope<RawXimInputMethodCaretPositionChangedEvent> {

    // Event Factory
    public static final IEventFactory<RawXimInputMethodCaretPositionChangedEvent> factory = new IEventFactory<RawXimInputMethodCaretPositionChangedEvent>() {
        @Override
        public EventCode getEventCode() {
            // The event code is what lets the dispatcher route caret-position events to this
            // factory.
            return EventCode.XIM_InputMethodCaretPositionChanged;
        }

        @Override
        public boolean hasSequenceNumber() {
            // True means the event header carries a sequence number, which readBody and decode
            // pass into the raw event.
            return true;
        }

        @Override
        public int getFixedSize() {
            // Zero because the whole body is variable length; per-envelope size comes from
            // getSize.
            return 0;
        }

        @Override
        public XimInputMethodCaretPositionChangedEventEnvelope create(final int serverIndex, final RawXimInputMethodCaretPositionChangedEvent event) {
            // Leaves the byte form null; the getter fills it when the envelope is first sized or
            // written.
            return new XimInputMethodCaretPositionChangedEventEnvelope(event, serverIndex);
        }

        @Override
        public XimInputMethodCaretPositionChangedEventEnvelope readBody(final int serverIndex, final int clientIndex, final boolean sendEvent, final byte detail, final long sequenceNumber, final XByteBuffer buffer) {
            // The sendEvent flag and detail byte are not forwarded; the static reader takes only
            // indices, sequence number and buffer.
            return XimInputMethodCaretPositionChangedEventEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XimInputMethodCaretPositionChangedEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return XimInputMethodCaretPositionChangedEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    // Serialized InputMethod Event
    private byte[] serializedCaretPositionChangedEvent;

    // Helper
    public static int getSize(final RawXimInputMethodCaretPositionChangedEvent event, final byte[] serializedCaretPositionChangedEvent) {

        // Header
        int size = 8;

        // Length field and serialized data
        size += 4 + serializedCaretPositionChangedEvent.length;

        // Padding
        size += XByteBuffer.pad(serializedCaretPositionChangedEvent.length);

        // writeBody reserves this total minus 8, so it must count exactly the length field, data
        // and pad it writes. A 6-byte blob gives 8 + 4 + 6 plus the pad count that putPad(6, 4)
        // emits.
        return size;
    }

    // Factory
    public static XimInputMethodCaretPositionChangedEventEnvelope create(final int serverIndex, final int clientIndex, final long sequenceNumber, final InputMethodEvent caretPositionChangedEvent) {
        final RawXimInputMethodCaretPositionChangedEvent event = new RawXimInputMethodCaretPositionChangedEvent(clientIndex, sequenceNumber, caretPositionChangedEvent);
        // Null bytes here mean the getter, not this call, does the serialization.
        return new XimInputMethodCaretPositionChangedEventEnvelope(event, null, serverIndex);
    }

    // Read Body
    public static XimInputMethodCaretPositionChangedEventEnvelope readBody(final int serverIndex, final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) {

        // Pull Input Method Event off the buffer
        final int caretPositionChangedEventLength = (int)buffer.getCARD32();
        final byte[] serializedCaretPositionChangedEvent = new byte[caretPositionChangedEventLength];
        // The bytes are kept as read, so writing this envelope back out reuses them unchanged
        // instead of serializing the event again.
        buffer.get(serializedCaretPositionChangedEvent);

        // Deserialize InputMethodEvent
        final InputMethodEvent caretPositionChangedEvent = (InputMethodEvent)CompressionUtility.deserialize(serializedCaretPositionChangedEvent, false);

        // Determine and Consume Pad
        buffer.skipPad(caretPositionChangedEventLength, 4);

        // The pad has already been consumed, so the buffer now sits at the next event's start.
        final RawXimInputMethodCaretPositionChangedEvent event = new RawXimInputMethodCaretPositionChangedEvent(clientIndex, sequenceNumber, caretPositionChangedEvent);
        return new XimInputMethodCaretPositionChangedEventEnvelope(event, serializedCaretPositionChangedEvent, serverIndex);
    }

    // Write Body
    public static void writeBody(final RawXimInputMethodCaretPositionChangedEvent event, final XByteBuffer buffer, final byte[] serializedCaretPositionChangedEvent) {

        // Write Event Data
        buffer.putCARD32(serializedCaretPositionChangedEvent.length);
        buffer.put(serializedCaretPositionChangedEvent);
        // The pad length here must agree with skipPad in readBody and with the pad counted in
        // getSize.
        buffer.putPad(serializedCaretPositionChangedEvent.length, 4);
    }

    // Decode
    public static XimInputMethodCaretPositionChangedEventEnvelope decode(final int serverIndex, final @SuppressWarnings("unused") boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {

        // The numeric arguments must match the ones in encode, or the length read back differs
        // from the one written.
        final int caretPositionChangedEventLength = buffer.decodeCARD32asInt(32, 8);
        final byte[] serializedCaretPositionChangedEvent = buffer.decodeLISTofINT8(caretPositionChangedEventLength);

        // Deserialize InputMethodEvent
        final InputMethodEvent caretPositionChangedEvent = (InputMethodEvent)CompressionUtility.deserialize(serializedCaretPositionChangedEvent, false);

        // Client index is taken from clientCache because decode, unlike readBody, is given no
        // separate client index.
        final RawXimInputMethodCaretPositionChangedEvent event = new RawXimInputMethodCaretPositionChangedEvent(clientCache.index, sequenceNumber, caretPositionChangedEvent);
        return new XimInputMethodCaretPositionChangedEventEnvelope(event, serializedCaretPositionChangedEvent, serverIndex);
    }

    // Encode
    public static void encode(final RawXimInputMethodCaretPositionChangedEvent event, final @SuppressWarnings("unused") ForwarderClientState clientCache, final XEncodeBuffer buffer, final byte[] serializedCaretPositionChangedEvent) {

        buffer.encodeCARD32asInt(serializedCaretPositionChangedEvent.length, 32, 8);
        // Only length and bytes are encoded, with no padding, matching what decode reads.
        buffer.encodeLISTofINT8(serializedCaretPositionChangedEvent);
    }

    // Constructor
    public XimInputMethodCaretPositionChangedEventEnvelope(final RawXimInputMethodCaretPositionChangedEvent event, final int serverIndex) {
        super(event, serverIndex);
        // Null marks the byte form as not yet built, which the getter checks before serializing.
        serializedCaretPositionChangedEvent = null;
    }

    // Constructor
    public XimInputMethodCaretPositionChangedEventEnvelope(final RawXimInputMethodCaretPositionChangedEvent event, final byte[] serializedCaretPositionChangedEvent, final int serverIndex) {
        super(event, serverIndex);
        // Bytes passed in are used as given; getSize, writeBody and encode will send them without
        // touching the event.
        this.serializedCaretPositionChangedEvent = serializedCaretPositionChangedEvent;
    }

    // Fixed Size
    @Override
    public int getFixedSize() {
        return 0;
    }

    // Size
    @Override
    public int getSize() {
        // Calling the getter here means sizing alone can trigger serialization for an envelope
        // built from a bare event.
        return getSize(response, getSerializedCaretPositionChangedEvent());
    }

    // Write Body
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {

        final byte[] serializedCaretPositionChangedEvent = getSerializedCaretPositionChangedEvent();

        // The 8-byte header counted by getSize is left out, since this method writes only the
        // length field, blob and pad.
        final int size = getSize(response, serializedCaretPositionChangedEvent) - 8;
        final XByteBuffer buffer = output.need(size);

        writeBody(response, buffer, serializedCaretPositionChangedEvent);
    }

    // Encode
    @Override
    public void encode(final @SuppressWarnings("unused") SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {

        final byte[] serializedCaretPositionChangedEvent = getSerializedCaretPositionChangedEvent();

        // Shares the same cached bytes as writeBody, so both paths send identical data.
        encode(response, clientCache, buffer, serializedCaretPositionChangedEvent);
    }

    // Serialized Caret Position Changed Event Getter
    private synchronized byte[] getSerializedCaretPositionChangedEvent() {
        if (serializedCaretPositionChangedEvent == null) {
            // Runs only while the field is null; the synchronized getter keeps two threads from
            // each serializing the event and racing to store the result.
            serializedCaretPositionChangedEvent = CompressionUtility.serialize(response.caretPositionChangedEvent, false).getBuf();
        }
        return serializedCaretPositionChangedEvent;
    }
}
