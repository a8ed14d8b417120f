/*
 * Encodes and decodes a font-list notify event whose body holds a 32-bit timestamp, 8-bit added
 * and deleted counts and 2 pad bytes. The public factory gives generic event code the create and
 * readBody entry points. The static helpers build the raw event and wrap it with its sequence
 * number.
 */
package com.meldavex.rx.fsprotocol.envelope.event;

import com.meldavex.rx.fsprotocol.factory.event.IEventFactory;
import com.meldavex.rx.fsprotocol.raw.event.RawFontListNotifyEvent;
import com.meldavex.rx.session.nio.XByteBuffer;

public final class FontListNotifyEventEnvelope extends FSEventEnvelope<RawFontListNotifyEvent> {

    /**
     * Stateless factory shared by all callers; the length passed to readBody goes unused since the
     * layout never varies.
     */
    public static final IEventFactory<RawFontListNotifyEvent> factory = new IEventFactory<RawFontListNotifyEvent>() {

        @Override
        public FontListNotifyEventEnvelope create(long sequenceNumber, RawFontListNotifyEvent response) {
            return new FontListNotifyEventEnvelope(sequenceNumber, response);
        }

        @Override
        public FontListNotifyEventEnvelope readBody(long sequenceNumber, int length, XByteBuffer buffer) {
            return FontListNotifyEventEnvelope.readBody(sequenceNumber, buffer);
        }
    };

    public static FontListNotifyEventEnvelope create(
            long sequenceNumber,
            long timestamp,
            int added,
            int deleted) {

        RawFontListNotifyEvent response = new RawFontListNotifyEvent(timestamp, added, deleted);
        return new FontListNotifyEventEnvelope(sequenceNumber, response);
    }

    public static FontListNotifyEventEnvelope readBody(long sequenceNumber, XByteBuffer buffer) {

        long timestamp = buffer.getCARD32();
        int added = buffer.getCARD8asInt();
        int deleted = buffer.getCARD8asInt();
        buffer.skipPAD8(2);

        RawFontListNotifyEvent response = new RawFontListNotifyEvent(timestamp, added, deleted);
        return new FontListNotifyEventEnvelope(sequenceNumber, response);
    }

    /**
     * Writes the same 8 bytes, in the same order, that readBody consumes; changing one side
     * without the other puts every later read out of step.
     */
    public static void writeBody(RawFontListNotifyEvent response, XByteBuffer buffer) {

        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.added);
        buffer.putCARD8asInt(response.deleted);
        buffer.putPAD8(2);
    }

    public FontListNotifyEventEnvelope(
            long sequenceNumber,
            RawFontListNotifyEvent response) {

        super(sequenceNumber, response);
    }

    @Override
    public int getSize() {
        // Constant 16 bytes, independent of the added and deleted values.
        return 16;
    }
}
