/*
 * Converts a damage-notify event between its in-memory form and two wire forms. The plain form is
 * the fixed 32-byte event layout, read by readBody and written by writeBody. The compressed form
 * is a bit stream produced by encode and read back by decode. The factory bundles the event code,
 * the 32-byte size and the static readers behind one interface, while the instance writeBody and
 * encode overrides hand the wrapped event to the static writers. Each reader/writer pair keeps the
 * same field order: drawable, damage, timestamp, area, then geometry. The report level is carried
 * in the detail byte or as a leading enum. The compressed form draws on per-client caches held in
 * the ForwarderClientState.
 */
package com.meldavex.rx.xprotocol.envelope.event.damage;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.damage.RawDAMAGE;
import com.meldavex.rx.xserver.clientconnector.event.damage.RawDamageNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.damage.structures.DamageReportLevel;

/**
 * <p>
 * Defines the event envelope for the {@link RawDamageNotifyEvent}.
 * </p>
 */
public final class DamageNotifyEventEnvelope extends XEventEnvelope<RawDamageNotifyEvent> {
    /** The Event Factory. */
    public static final IEventFactory<RawDamageNotifyEvent> factory = new IEventFactory<RawDamageNotifyEvent>() {
        // Reports a fixed 32-byte event that carries a sequence number; create, readBody and
        // decode here only forward to the enclosing class.
        @Override
        public EventCode getEventCode() {
            return EventCode.DamageNotify;
        }

        @Override
        public int getFixedSize() {
            return 32;
        }

        @Override
        public DamageNotifyEventEnvelope create(final int serverIndex, final RawDamageNotifyEvent event) {
            return new DamageNotifyEventEnvelope(event, serverIndex);
        }

        @Override
        public DamageNotifyEventEnvelope readBody(final int serverIndex, final int clientIndex, final boolean sendEvent, final byte detail, final long sequenceNumber, final XByteBuffer buffer) {
            return DamageNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, buffer);
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public DamageNotifyEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return DamageNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };


    /**
     * <p>
     * Creates a new <code>DamageNotifyEventEnvelope</code> instance.
     * </p>
     *
     * @param serverIndex The index of the server for this event.
     * @param clientIndex The index of the client receiving this event.
     * @param sendEvent Set to <code>true</code> if this event is sent, otherwise it is <code>false</code>.
     * @param sequenceNumber The sequence number associated with this event.
     * @param level The damage report level.
     * @param drawable The drawable the event is for.
     * @param damage The damage object being notified.
     * @param timestamp The timestamp of the event.
     * @param area The damaged area.
     * @param geometry The geometry of the drawable.
     * @return A new instance of <code>DamageNotifyEventEnvelope</code> containing the specified data.
     */
    public static DamageNotifyEventEnvelope create(final int serverIndex, final int clientIndex, final boolean sendEvent, final long sequenceNumber, final int level, final RawDRAWABLE drawable, final RawDAMAGE damage, final RawTIMESTAMP timestamp, final RawRECTANGLE area,
            final RawRECTANGLE geometry) {
        // Builds the raw event straight from the caller's values with no buffer involved; the
        // level is stored as given, not masked as in readBody.
        final RawDamageNotifyEvent event = new RawDamageNotifyEvent(clientIndex, sendEvent, sequenceNumber, level, drawable, damage, timestamp, area, geometry);
        return new DamageNotifyEventEnvelope(event, serverIndex);
    }

    /**
     * Reads the 28 body bytes in the same order writeBody writes them: three 32-bit ids (drawable,
     * damage, timestamp), then area and geometry, each as signed x and y followed by unsigned
     * width and height.
     */
    public static DamageNotifyEventEnvelope readBody(final int serverIndex, final int clientIndex, final boolean sendEvent, final byte detail, final long sequenceNumber, final XByteBuffer buffer) {
        // Masks the detail byte to its unsigned value, so a byte of 0xFF yields level 255 rather
        // than -1.
        final int level = ((int)detail) & 0xFF;
        final RawDRAWABLE drawable = new RawDRAWABLE(buffer.getCARD32asInt());
        final RawDAMAGE damage = new RawDAMAGE(buffer.getCARD32asInt());
        final RawTIMESTAMP timestamp = new RawTIMESTAMP(buffer.getCARD32asInt());
        // Java evaluates constructor arguments left to right, so the four reads consume x, y,
        // width and height in that order; the same holds for geometry on the next line.
        final RawRECTANGLE area = new RawRECTANGLE(buffer.getINT16(), buffer.getINT16(), buffer.getCARD16(), buffer.getCARD16());
        final RawRECTANGLE geometry = new RawRECTANGLE(buffer.getINT16(), buffer.getINT16(), buffer.getCARD16(), buffer.getCARD16());
        final RawDamageNotifyEvent event = new RawDamageNotifyEvent(clientIndex, sendEvent, sequenceNumber, level, drawable, damage, timestamp, area, geometry);
        return new DamageNotifyEventEnvelope(event, serverIndex);
    }

    /**
     * Writes exactly 28 bytes (3 × 4 + 2 × 8), matching the space the instance writeBody requests;
     * the level is not part of this body.
     */
    public static void writeBody(final RawDamageNotifyEvent response, final XByteBuffer buffer) {
        buffer.putCARD32asInt(response.drawable.xid);
        buffer.putCARD32asInt(response.damage.xid);
        buffer.putCARD32asInt(response.timestamp.value);
        buffer.putINT16(response.area.x);
        buffer.putINT16(response.area.y);
        buffer.putCARD16(response.area.width);
        buffer.putCARD16(response.area.height);
        buffer.putINT16(response.geometry.x);
        buffer.putINT16(response.geometry.y);
        buffer.putCARD16(response.geometry.width);
        buffer.putCARD16(response.geometry.height);
    }

    /**
     * Reads the compressed form in exactly the order encode writes it. A change to the sequence or
     * to a cache key string in one method must be made in the other too, or later fields are
     * decoded from the wrong bits.
     */
    public static DamageNotifyEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        final int level = buffer.decodeENUMasInt(DamageReportLevel.class);
        // A 1-bit flag picks the width: 1 means the id needed all 32 bits, 0 means its top three
        // bits were zero and only 29 were sent.
        final int xid1 = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(clientCache.responseCache.drawableCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.drawableCache, 29);
        final RawDRAWABLE drawable = new RawDRAWABLE(xid1);
        // The damage id uses the same flag scheme as the drawable but is decoded without any
        // cache.
        final int xid2 = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
        final RawDAMAGE damage = new RawDAMAGE(xid2);
        final RawTIMESTAMP timestamp = new RawTIMESTAMP(buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32));
        final RawRECTANGLE area = new RawRECTANGLE(buffer.decodeINT16(clientCache.responseCache.getShortCache("RawDamageNotifyEvent.area.x", 8), 16), buffer.decodeINT16(clientCache.responseCache.getShortCache("RawDamageNotifyEvent.area.y", 8), 16),
                buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawDamageNotifyEvent.area.width", 8), 16), buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawDamageNotifyEvent.area.height", 8), 16));
        final RawRECTANGLE geometry = new RawRECTANGLE(buffer.decodeINT16(clientCache.responseCache.getShortCache("RawDamageNotifyEvent.geometry.x", 8), 16), buffer.decodeINT16(clientCache.responseCache.getShortCache("RawDamageNotifyEvent.geometry.y", 8), 16),
                buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawDamageNotifyEvent.geometry.width", 8), 16), buffer.decodeCARD16(clientCache.responseCache.getShortCache("RawDamageNotifyEvent.geometry.height", 8), 16));
        // The client index comes from the per-client state, not from the stream, which carries
        // none.
        final RawDamageNotifyEvent event = new RawDamageNotifyEvent(clientCache.index, sendEvent, sequenceNumber, level, drawable, damage, timestamp, area, geometry);
        return new DamageNotifyEventEnvelope(event, serverIndex);
    }

    /**
     * Writes the level first as an enum, then the two flagged ids, the timestamp and the eight
     * rectangle fields, each 16-bit field with its own short cache.
     */
    public static void encode(final RawDamageNotifyEvent response, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
        buffer.encodeENUMasInt(response.level, DamageReportLevel.class);
        // Example: 0x00400001 has none of the top three bits set, so flag 0 and 29 bits are
        // written, saving three bits; 0xE0000001 gets flag 1 and the full 32 bits.
        if ((response.drawable.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.drawable.xid, clientCache.responseCache.drawableCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.drawable.xid, clientCache.responseCache.drawableCache, 29);
        }
       
        // Same width choice as for the drawable, but the damage id is encoded without the drawable
        // cache.
        if ((response.damage.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(response.damage.xid, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(response.damage.xid, 29);
        }
        // Timestamps use the common timestamp cache shared through the response cache rather than
        // a cache specific to this event.
        buffer.encodeCARD32asInt(response.timestamp.value, clientCache.responseCache.commonCache.timestampCache, 32);
        // Each rectangle field is looked up in its own cache by a key string that decode must
        // spell identically, so x values are only ever compared against earlier x values.
        buffer.encodeINT16(response.area.x, clientCache.responseCache.getShortCache("RawDamageNotifyEvent.area.x", 8), 16);
        buffer.encodeINT16(response.area.y, clientCache.responseCache.getShortCache("RawDamageNotifyEvent.area.y", 8), 16);
        buffer.encodeCARD16(response.area.width, clientCache.responseCache.getShortCache("RawDamageNotifyEvent.area.width", 8), 16);
        buffer.encodeCARD16(response.area.height, clientCache.responseCache.getShortCache("RawDamageNotifyEvent.area.height", 8), 16);
        buffer.encodeINT16(response.geometry.x, clientCache.responseCache.getShortCache("RawDamageNotifyEvent.geometry.x", 8), 16);
        buffer.encodeINT16(response.geometry.y, clientCache.responseCache.getShortCache("RawDamageNotifyEvent.geometry.y", 8), 16);
        buffer.encodeCARD16(response.geometry.width, clientCache.responseCache.getShortCache("RawDamageNotifyEvent.geometry.width", 8), 16);
        buffer.encodeCARD16(response.geometry.height, clientCache.responseCache.getShortCache("RawDamageNotifyEvent.geometry.height", 8), 16);

    }


    /**
     * <p>
     * Creates a new <code>DamageNotifyEventEnvelope</code> instance.
     * </p>
     *
     * @param response An instance of {@link RawDamageNotifyEvent} used to generate this envelope.
     * @param serverIndex The index of the server for the specified event.
     */
    public DamageNotifyEventEnvelope(final RawDamageNotifyEvent response, final int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getFixedSize() {
        return 32;
    }

    /**
     * The event has no variable part, so the total size equals the fixed 32 bytes.
     */
    @Override
    public int getSize() {
        return getFixedSize();
    }

    
    /**
     * Asks for getFixedSize() minus 4, that is 28 bytes, exactly what the static writeBody fills;
     * the remaining 4 of the 32 bytes are not written by this method.
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        final XByteBuffer buffer = output.need(getFixedSize() - 4);
        writeBody(response, buffer);
    }

    /**
     * The request cache is not needed for this event and is not passed on.
     */
    @Override
    public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
        encode(response, clientCache, buffer);
    }
}
