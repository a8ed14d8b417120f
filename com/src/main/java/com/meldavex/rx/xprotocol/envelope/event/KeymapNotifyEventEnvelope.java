/*
 * Converts a KeymapNotify event, whose body is a 31-byte key-state array, between its plain wire
 * form and its compressed form, and wraps each result in an envelope tagged with the server index.
 * readBody and writeBody move the bytes through an XByteBuffer unchanged, while decode and encode
 * pass the same array through the compressor's decode and encode buffers, so both sides depend on
 * the length 31. The static factory lets generic code build these envelopes by event code; like
 * the instance, it reports no sequence number and a fixed size of 32.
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
import com.meldavex.rx.xserver.clientconnector.event.RawKeymapNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/**
 * wraps a KeymapNotify event with a unique server index, so that it can be associated with the server from which it came
 */
public final class KeymapNotifyEventEnvelope extends XEventEnvelope<RawKeymapNotifyEvent> {
    public static KeymapNotifyEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, byte[] down) {
        RawKeymapNotifyEvent event = new RawKeymapNotifyEvent(clientIndex, sendEvent, down);
        return new KeymapNotifyEventEnvelope(event, serverIndex);
    }

    public static KeymapNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, XByteBuffer buffer) {
        // The 32-byte event leaves 31 bytes after the code byte, and all of them are key bits;
        // getLISTofINT8 fills this array.
        byte[] down = new byte[31];
        buffer.getLISTofINT8(down);
        RawKeymapNotifyEvent event = new RawKeymapNotifyEvent(clientIndex, sendEvent, down);
        return new KeymapNotifyEventEnvelope(event, serverIndex);
    }

    /**
     * Writes event.down as it is, so the array's length decides how many bytes go out; a 31-byte
     * array keeps the total at the 32 that getSize reports.
     */
    public static void writeBody(RawKeymapNotifyEvent event, XByteBuffer buffer) {
        buffer.putLISTofINT8(event.down);
    }

    public static KeymapNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Reads exactly 31 values to mirror encode. sequenceNumber is ignored, and the client
        // index is taken from clientCache.
        byte[] down = buffer.decodeLISTofINT8(31);        
        RawKeymapNotifyEvent event = new RawKeymapNotifyEvent(clientCache.index, sendEvent, down);
        return new KeymapNotifyEventEnvelope(event, serverIndex);
    }

    public static void encode(RawKeymapNotifyEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        buffer.encodeLISTofINT8(event.down);
    }

    /**
     * Factory used to create, read and decode KeymapNotify envelopes without a direct reference to
     * this class.
     */
    public final static IEventFactory<RawKeymapNotifyEvent> factory = new IEventFactory<RawKeymapNotifyEvent>() {
        @Override
        public EventCode getEventCode() {
            return EventCode.KeymapNotify;
        }
        
        @Override
        public boolean hasSequenceNumber() {
            return false;
        }
        
        @Override
        public int getFixedSize() {
            return 32;
        }

        @Override
        public KeymapNotifyEventEnvelope create(int serverIndex, RawKeymapNotifyEvent event) {
            return new KeymapNotifyEventEnvelope(event, serverIndex);
        }

        @Override
        public KeymapNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
            return KeymapNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, buffer);
        }

        @Override
        public KeymapNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return KeymapNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    public KeymapNotifyEventEnvelope(RawKeymapNotifyEvent event, int serverIndex) {
        super(event, serverIndex);
    }

    @Override
    public boolean hasSequenceNumber() {
        return false;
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
        // Reserves the 31 body bytes before the static writeBody fills them.
        XByteBuffer buffer = output.need(31);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // Only the key array is compressed; requestCache is not used.
        encode(response, clientCache, buffer);        
    }
}
