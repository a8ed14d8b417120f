/*
 * Carries a pseudo resource-ID event in two wire forms: the plain X byte layout
 * (readBody/writeBody) and the bit-level compressed stream (decode/encode). The event holds
 * visuals to add, a screen number, a GLX resource to add and a drawable to delete. The visuals
 * array crosses the wire as one serialized byte blob produced by CompressionUtility. An envelope
 * built from received data keeps the blob it read, so forwarding it again reuses those bytes. An
 * envelope built from a raw event serializes lazily on the first getSize, writeBody or encode
 * call.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.CompressionUtility;
import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_DRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_Resource;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawResourceIDEvent;
import com.meldavex.rx.xserver.dix.Visual;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoResourceIDEventEnvelope extends XEventEnvelope<PseudoRawResourceIDEvent> {
    /**
     * Shared factory that the event dispatch uses to build this envelope from an event code, from
     * a raw event, or from either wire form; each method delegates to the static methods below.
     */
    public static final IEventFactory<PseudoRawResourceIDEvent> factory = new IEventFactory<PseudoRawResourceIDEvent>() {
        @Override
        public EventCode getEventCode() {
            return EventCode.ResourceID;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public int getFixedSize() {
            return EV_FIXED_SIZE;
        }

        @Override
        public PseudoResourceIDEventEnvelope create(final int serverIndex, final PseudoRawResourceIDEvent rawEvent) {
            return new PseudoResourceIDEventEnvelope(rawEvent, serverIndex);
        }

        @Override
        public PseudoResourceIDEventEnvelope readBody(final int serverIndex,
                final int clientIndex,
                final boolean sendEvent,
                final byte detail,
                final long sequenceNumber,
                final XByteBuffer buffer) {
            // sendEvent, detail and the header clientIndex are ignored here, because the
            // resource's client index is carried inside the body.
            return PseudoResourceIDEventEnvelope.readBody(serverIndex, sequenceNumber, buffer);
        }

        @Override
        public PseudoResourceIDEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return PseudoResourceIDEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    private static final int EV_FIXED_SIZE = 0;


    /**
     * Cached serialized form of response.visualsToAdd; it stays null until
     * getSerializedVisualsToAdd fills it, unless a constructor supplies it.
     */
    private byte[] serializedVisualsToAdd = null;

    /**
     * The 24 counts the 8-byte event header plus the fixed body fields: screen number 4, client
     * index 2, name length 2, added xid 4 and deleted id 4. For example, a 10-byte visuals blob
     * and a 5-character type name with four-byte padding give 24 + 4 + 10 + 2 + 5 + 3 = 48.
     */
    public static final int getSize(final PseudoRawResourceIDEvent event, final byte[] serializedVisualsToAdd) {
        int size = 24;
        size += 4 + serializedVisualsToAdd.length;
        size += XByteBuffer.pad(serializedVisualsToAdd.length);
        size += event.drawableToAdd.resourceTypeName.length();
        size += XByteBuffer.pad(event.drawableToAdd.resourceTypeName.length());
        return size;
    }

    public static final PseudoResourceIDEventEnvelope create(final int serverIndex, final long sequenceNumber, final Visual[] visualsToAdd, final int visualsScreenNbr, final RawGLX_Resource drawableToAdd, final RawGLX_DRAWABLE drawableToDelete) {
        PseudoRawResourceIDEvent event = new PseudoRawResourceIDEvent(sequenceNumber, visualsToAdd, visualsScreenNbr, drawableToAdd, drawableToDelete);
        // The null blob makes the first size or write call serialize visualsToAdd.
        return new PseudoResourceIDEventEnvelope(event, (byte[])null, serverIndex);
    }

    /**
     * Fields must be read in exactly the order writeBody puts them; a length read from the stream
     * sizes the visuals array directly.
     */
    public static final PseudoResourceIDEventEnvelope readBody(final int serverIndex, final long sequenceNumber, final XByteBuffer buffer) {
        final int visualsToAddLength = (int)buffer.getCARD32();
        final byte[] serializedVisualsToAdd = new byte[visualsToAddLength];
        buffer.get(serializedVisualsToAdd);
        final Visual[] visualsToAdd = (Visual[])CompressionUtility.deserialize(serializedVisualsToAdd, false);
        // Padding is skipped only after the blob is consumed, so the screen number is read from
        // the next four-byte boundary.
        buffer.skipPad(visualsToAddLength, 4);
        final int visualsScreenNbr = buffer.getCARD32asInt();
        final int clientIndex = buffer.getCARD16();
        final int resourceTypeNameLength = buffer.getCARD16();
        final String resourceTypeName = buffer.getSTRING8(resourceTypeNameLength, true);
        final RawDRAWABLE xid = new RawDRAWABLE(buffer.getCARD32asInt());
        // The name length read from the stream is kept on the resource next to the string, so
        // writeBody and encode send it back unchanged.
        final RawGLX_Resource drawableToAdd = new RawGLX_Resource(clientIndex, resourceTypeNameLength, resourceTypeName, xid);
        final RawGLX_DRAWABLE drawableToDelete = new RawGLX_DRAWABLE(buffer.getCARD32asInt());
        PseudoRawResourceIDEvent event = new PseudoRawResourceIDEvent(sequenceNumber, visualsToAdd, visualsScreenNbr, drawableToAdd, drawableToDelete);
        final PseudoResourceIDEventEnvelope pres = new PseudoResourceIDEventEnvelope(event, serializedVisualsToAdd, serverIndex);
        return pres;
    }

    public static final void writeBody(final PseudoRawResourceIDEvent event, final XByteBuffer buffer, final byte[] serializedVisualsToAdd) {
        buffer.putCARD32(serializedVisualsToAdd.length);
        buffer.put(serializedVisualsToAdd);
        buffer.putPad(serializedVisualsToAdd.length, 4);
        buffer.putCARD32asInt(event.visualsScreenNbr);
        buffer.putCARD16(event.drawableToAdd.clientIndex);
        buffer.putCARD16(event.drawableToAdd.resourceTypeNameLength);
        buffer.putSTRING8(event.drawableToAdd.resourceTypeName, true);
        buffer.putCARD32asInt(event.drawableToAdd.xid.xid);
        buffer.putCARD32asInt(event.drawableToDelete.id);
    }

    public static final PseudoResourceIDEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        // Mirrors encode step for step; the compressed stream carries no padding after the visuals
        // blob, unlike readBody.
        final int visualsToAddLength = buffer.decodeCARD32asInt(32, 8);
        final byte[] serializedVisualsToAdd = buffer.decodeLISTofINT8(visualsToAddLength);
        final Visual[] visualsToAdd = (Visual[])CompressionUtility.deserialize(serializedVisualsToAdd, false);
        final int visualsScreenNbr = buffer.decodeCARD32asInt();
        final int clientIndex = buffer.decodeCARD16();
        final int resourceTypeNameLength = buffer.decodeCARD16();
        final String resourceTypeName = buffer.decodeString(resourceTypeNameLength);
        // a leading 1 bit means the xid needs all 32 bits, otherwise it fits in 29
        final int xid = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.responseCache.drawableCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.drawableCache, 29);
        final RawDRAWABLE _xid = new RawDRAWABLE(xid);
        final RawGLX_Resource drawableToAdd = new RawGLX_Resource(clientIndex, resourceTypeNameLength, resourceTypeName, _xid);
        // The deleted id uses the same one-bit width flag as the added xid, but no drawable cache,
        // so its value is coded with no cache.
        final int id = buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
        final RawGLX_DRAWABLE drawableToDelete = new RawGLX_DRAWABLE(id);
        final PseudoRawResourceIDEvent event = new PseudoRawResourceIDEvent(sequenceNumber, visualsToAdd, visualsScreenNbr, drawableToAdd, drawableToDelete);
        final PseudoResourceIDEventEnvelope pres = new PseudoResourceIDEventEnvelope(event, serializedVisualsToAdd, serverIndex);
        return pres;
    }

    /**
     * The order of the encode calls is the decode contract; adding, removing or reordering a field
     * breaks every peer's decode.
     */
    public static final void encode(final PseudoRawResourceIDEvent event, final ForwarderClientState clientCache, final XEncodeBuffer buffer, final byte[] serializedVisualsToAdd) {
        buffer.encodeCARD32asInt(serializedVisualsToAdd.length, 32, 8);
        buffer.encodeLISTofINT8(serializedVisualsToAdd);

        buffer.encodeCARD32asInt(event.visualsScreenNbr);

        buffer.encodeCARD16(event.drawableToAdd.clientIndex);
        buffer.encodeCARD16(event.drawableToAdd.resourceTypeNameLength);
        buffer.encodeString(event.drawableToAdd.resourceTypeName);
        // A non-zero top three bits means the xid does not fit in 29 bits: 0x00400001 sends flag 0
        // plus 29 bits, while 0xE0000001 sends flag 1 plus all 32 bits.
        if ((event.drawableToAdd.xid.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(event.drawableToAdd.xid.xid, clientCache.responseCache.drawableCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(event.drawableToAdd.xid.xid, clientCache.responseCache.drawableCache, 29);
        }

        // Same width choice as above for the deleted id, coded without the drawable cache.
        if ((event.drawableToDelete.id & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(event.drawableToDelete.id, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(event.drawableToDelete.id, 29);
        }
    }


    // instance methods
    public PseudoResourceIDEventEnvelope(final PseudoRawResourceIDEvent event, final int serverIndex) {
        super(event, serverIndex);
    }

    /**
     * Used by readBody and decode so the received blob is reused rather than rebuilt from the
     * deserialized visuals.
     */
    public PseudoResourceIDEventEnvelope(final PseudoRawResourceIDEvent event, final byte[] serializedVisualsToAdd, final int serverIndex) {
        super(event, serverIndex);
        this.serializedVisualsToAdd = serializedVisualsToAdd;
    }

    // implements abstract methods
    @Override
    public int getFixedSize() {
        return EV_FIXED_SIZE;
    }

    @Override
    public int getSize() {
        return PseudoResourceIDEventEnvelope.getSize(response, getSerializedVisualsToAdd());
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        final byte[] serializedVisualsToAdd = getSerializedVisualsToAdd();
        // Subtracting 8 (1+1+2+4, the header already written by the caller) leaves the body size;
        // in the 48-byte example output.need asks for 40 bytes.
        final int size = PseudoResourceIDEventEnvelope.getSize(response, serializedVisualsToAdd) - (1 + 1 + 2 + 4);
        final XByteBuffer buffer = output.need(size);
        PseudoResourceIDEventEnvelope.writeBody(response, buffer, serializedVisualsToAdd);
    }

    @Override
    public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
        final byte[] serializedVisualsToAdd = getSerializedVisualsToAdd();
        PseudoResourceIDEventEnvelope.encode(response, clientCache, buffer, serializedVisualsToAdd);
    }

    /**
     * Synchronized so that concurrent size, write and encode calls serialize the visuals once and
     * all see the same array.
     */
    private final synchronized byte[] getSerializedVisualsToAdd() {
        if (this.serializedVisualsToAdd == null) {
            this.serializedVisualsToAdd = CompressionUtility.serialize(response.visualsToAdd, false).getBuf();
        }
        return this.serializedVisualsToAdd;
    }

}
