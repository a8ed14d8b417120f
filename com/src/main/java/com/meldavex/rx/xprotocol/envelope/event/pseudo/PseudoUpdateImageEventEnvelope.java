/*
 * Moves an UpdateImage pseudo event between its raw object, the plain byte stream and the
 * compressed bit stream. The event holds a drawable XID, a signed x/y, an unsigned width/height, a
 * byte count and raw image bytes. The factory dispatches EventCode.UpdateImage to the static
 * readBody and decode, which rebuild the event field by field in the order writeBody and encode
 * emit it. The size varies: getSize adds the image length and its padding to a fixed part, and
 * writeBody requests that total minus 5. In compressed form the XID passes through the client's
 * drawableCache, so encoder and decoder cache states must advance together.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawUpdateImageEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoUpdateImageEventEnvelope extends XEventEnvelope<PseudoRawUpdateImageEvent> {

    public static final IEventFactory<PseudoRawUpdateImageEvent> factory = new IEventFactory<>() {

        @Override
        public EventCode getEventCode() {
            return EventCode.UpdateImage;
        }

        @Override
        public boolean hasSequenceNumber() {
            return false;
        }

        @Override
        public int getFixedSize() {
            // Reports 0 fixed bytes because the length depends on the image. Use getSize(event)
            // for the real total.
            return 0;
        }

        @Override
        public PseudoUpdateImageEventEnvelope create(
                final int serverIndex, final PseudoRawUpdateImageEvent event) {
            return new PseudoUpdateImageEventEnvelope(event, serverIndex);
        }

        @Override
        public PseudoUpdateImageEventEnvelope readBody(
                final int serverIndex,
                final int clientIndex,
                final boolean sendEvent,
                final byte detail,
                final long sequenceNumber,
                final XByteBuffer buffer) {
            return PseudoUpdateImageEventEnvelope.readBody(serverIndex, buffer);
        }

        @Override
        public PseudoUpdateImageEventEnvelope decode(
                int serverIndex,
                boolean sendEvent,
                long sequenceNumber,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer) {
            return PseudoUpdateImageEventEnvelope.decode(
                    serverIndex,
                    sendEvent,
                    sequenceNumber,
                    clientCache,
                    buffer);
        }
    };

    /**
     * The leading 5 is the part writeBody does not write. The next six terms are the body fields
     * in writing order: XID 4, x 2, y 2, width 2, height 2, size 4, which total 16. For example, a
     * 12-byte img gives 5 + 16 + 12 + pad(12).
     */
    public static int getSize(PseudoRawUpdateImageEvent event) {
        return 5
              + 4
              + 2
              + 2
              + 2
              + 2
              + 4
              + event.img.length
              + XByteBuffer.pad(event.img.length);
    }

    public static PseudoUpdateImageEventEnvelope create(
            final int serverIndex,
            final RawDRAWABLE drawable,
            final int x,
            final int y,
            final int width,
            final int height,
            final int size,
            final byte[] img) {
        final PseudoRawUpdateImageEvent event = new PseudoRawUpdateImageEvent(
                drawable,
                x,
                y,
                width,
                height,
                size,
                img);
        return new PseudoUpdateImageEventEnvelope(event, serverIndex);
    }

    public static PseudoUpdateImageEventEnvelope readBody(
            final int serverIndex,
            final XByteBuffer buffer) {
        // Fields are read in exactly the order writeBody puts them. Reordering either side shifts
        // every later field.
        final int xid = buffer.getCARD32asInt();
        final RawDRAWABLE drawable = new RawDRAWABLE(xid);
        final int x = buffer.getINT16asInt();
        final int y = buffer.getINT16asInt();
        final int width = buffer.getCARD16();
        final int height = buffer.getCARD16();
        // The image length comes only from this field, so the writer must have set size equal to
        // img.length.
        final int size = buffer.getINT32();
        final byte[] img = new byte[size];
        // Passes the same true flag that writeBody passes, so both sides agree on how the list is
        // laid out.
        buffer.getLISTofCARD8asByte(img, true);
        final PseudoRawUpdateImageEvent event = new PseudoRawUpdateImageEvent(
                drawable,
                x,
                y,
                width,
                height,
                size,
                img);
        return new PseudoUpdateImageEventEnvelope(event, serverIndex);
    }

    public static void writeBody(
            final PseudoRawUpdateImageEvent event,
            final XByteBuffer buffer) {
        buffer.putCARD32asInt(event.drawable.xid);
        buffer.putINT16asInt(event.x);
        buffer.putINT16asInt(event.y);
        buffer.putCARD16(event.width);
        buffer.putCARD16(event.height);
        // size is written separately from img. If it differs from img.length, readBody and decode
        // take a different number of image bytes than were written.
        buffer.putINT32(event.size);
        buffer.putLISTofCARD8asByte(event.img, true);
    }

    public static PseudoUpdateImageEventEnvelope decode(
            final int serverIndex,
            final boolean sendEvent,
            final long sequenceNumber,
            final ForwarderClientState clientCache,
            final XDecodeBuffer buffer) {
        final int xid;
        // The flag bit written by encode chooses the XID width. A 1 means all 32 bits follow; a 0
        // means the top three bits were zero and only 29 bits follow.
        if (buffer.readLowOrderNBits(1) == 1) {
            xid = buffer.decodeCARD32asInt(clientCache.responseCache.drawableCache, 32);
        } else {
            xid = buffer.decodeCARD32asInt(clientCache.responseCache.drawableCache, 29);
        }
        final RawDRAWABLE drawable = new RawDRAWABLE(xid);
        // Decodes the remaining fields in the same order encode writes them.
        final int x = buffer.decodeINT16asInt();
        final int y = buffer.decodeINT16asInt();
        final int width = buffer.decodeCARD16();
        final int height = buffer.decodeCARD16();
        final int size = buffer.decodeINT32();
        // Reads exactly size bytes, which is why size must be decoded before the list.
        final byte[] img = buffer.decodeLISTofCARD8asByte(size);
        final PseudoRawUpdateImageEvent event = new PseudoRawUpdateImageEvent(
                drawable,
                x,
                y,
                width,
                height,
                size,
                img);
        return new PseudoUpdateImageEventEnvelope(event, serverIndex);
    }

    public static void encode(
            final PseudoRawUpdateImageEvent event,
            final ForwarderClientState clientCache,
            final XEncodeBuffer buffer) {
        // A one-bit flag tells whether the XID needs all 32 bits or fits in 29
        if ((event.drawable.xid & 0xE0000000) != 0) {
            // For example, 0x20000001 has bit 29 set, so it gets flag 1 and 32 bits. 0x1FFFFFFF
            // masks to zero, so it gets flag 0 and 29 bits.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(event.drawable.xid, clientCache.responseCache.drawableCache, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(event.drawable.xid, clientCache.responseCache.drawableCache, 29);
        }
        buffer.encodeINT16asInt(event.x);
        buffer.encodeINT16asInt(event.y);
        buffer.encodeCARD16(event.width);
        buffer.encodeCARD16(event.height);
        buffer.encodeINT32(event.size);
        // Writes the whole img array, while decode reads back event.size bytes, so the two lengths
        // must agree.
        buffer.encodeLISTofCARD8asByte(event.img);
    }

    public PseudoUpdateImageEventEnvelope(
            final PseudoRawUpdateImageEvent event, final int serverIndex) {
        super(event, serverIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFixedSize() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getSize() {
        // Delegates to the static sum, so the instance size and writeBody's reservation come from
        // one formula.
        return getSize(response);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Subtracting 5 leaves only the body: 16 bytes of fields plus image and padding. A 12-byte
        // image gives 28 + pad(12).
        final int size = getSize(response) - 5;
        final XByteBuffer buffer = output.need(size);
        writeBody(response, buffer);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encode(
            final SequenceNumberQueueEntry requestCache,
            final ForwarderClientState clientCache,
            final XEncodeBuffer buffer) {
        encode(response, clientCache, buffer);
    }
}
