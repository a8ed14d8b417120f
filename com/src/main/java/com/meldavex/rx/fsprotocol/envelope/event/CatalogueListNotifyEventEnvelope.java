/*
 * Reads, writes and builds a catalogue-list notify event, whose body is a 32-bit timestamp, two
 * 8-bit counts and two pad bytes. The public factory lets generic event decoding reach create and
 * readBody without knowing this class. readBody and writeBody must keep the same field order so
 * that a written body reads back unchanged.
 */
package com.meldavex.rx.fsprotocol.envelope.event;

import com.meldavex.rx.fsprotocol.factory.event.IEventFactory;
import com.meldavex.rx.fsprotocol.raw.event.RawCatalogueListNotifyEvent;
import com.meldavex.rx.session.nio.XByteBuffer;

public final class CatalogueListNotifyEventEnvelope extends FSEventEnvelope<RawCatalogueListNotifyEvent> {

    /**
     * Shared stateless factory; its readBody drops the length argument because this body has a
     * fixed layout.
     */
    public static final IEventFactory<RawCatalogueListNotifyEvent> factory = new IEventFactory<RawCatalogueListNotifyEvent>() {

        @Override
        public CatalogueListNotifyEventEnvelope create(long sequenceNumber, RawCatalogueListNotifyEvent response) {
            return new CatalogueListNotifyEventEnvelope(sequenceNumber, response);
        }

        @Override
        public CatalogueListNotifyEventEnvelope readBody(long sequenceNumber, int length, XByteBuffer buffer) {
            return CatalogueListNotifyEventEnvelope.readBody(sequenceNumber, buffer);
        }
    };

    public static CatalogueListNotifyEventEnvelope create(
            long sequenceNumber,
            long timestamp,
            int added,
            int deleted) {

        RawCatalogueListNotifyEvent response = new RawCatalogueListNotifyEvent(timestamp, added, deleted);
        return new CatalogueListNotifyEventEnvelope(sequenceNumber, response);
    }

    /**
     * Consumes exactly 8 bytes: 4 for the timestamp, 1 each for added and deleted, then 2 pad
     * bytes so that the next read starts past the body.
     */
    public static CatalogueListNotifyEventEnvelope readBody(long sequenceNumber, XByteBuffer buffer) {

        long timestamp = buffer.getCARD32();
        int added = buffer.getCARD8asInt();
        int deleted = buffer.getCARD8asInt();
        buffer.skipPAD8(2);

        RawCatalogueListNotifyEvent response = new RawCatalogueListNotifyEvent(timestamp, added, deleted);
        return new CatalogueListNotifyEventEnvelope(sequenceNumber, response);
    }

    public static void writeBody(RawCatalogueListNotifyEvent response, XByteBuffer buffer) {

        buffer.putCARD32(response.timestamp);
        buffer.putCARD8asInt(response.added);
        buffer.putCARD8asInt(response.deleted);
        buffer.putPAD8(2);
    }

    public CatalogueListNotifyEventEnvelope(
            long sequenceNumber,
            RawCatalogueListNotifyEvent response) {

        super(sequenceNumber, response);
    }

    @Override
    public int getSize() {
        // Fixed total of 16 bytes whatever the counts are; the body that writeBody produces
        // accounts for 8 of them.
        return 16;
    }
}
