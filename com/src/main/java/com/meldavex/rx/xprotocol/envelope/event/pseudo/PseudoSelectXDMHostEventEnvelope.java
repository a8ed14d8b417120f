/*
 * Carries a pseudo event that names a chosen XDM host, in the plain X byte layout and in the
 * compressed stream. The host object crosses the wire as one serialized byte blob made by
 * CompressionUtility, preceded by its length. Envelopes decoded from the wire keep the received
 * blob. Envelopes built from a host serialize it lazily, once, on the first size, write or encode
 * call. The event has no sequence number, so its header is shorter than a normal event's.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSelectXDMHostEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.xdmcp.XDMHost;

public final class PseudoSelectXDMHostEventEnvelope extends XEventEnvelope<PseudoRawSelectXDMHostEvent> {
    public static final IEventFactory<PseudoRawSelectXDMHostEvent> factory = new IEventFactory<PseudoRawSelectXDMHostEvent>() {
        @Override
        public EventCode getEventCode() {
            return EventCode.SelectXDMHost;
        }

        @Override
        public boolean hasSequenceNumber() {
            // No sequence number goes with this event; the envelope's own hasSequenceNumber
            // agrees, and the header size of 5 assumed below depends on it.
            return false;
        }

        @Override
        public int getFixedSize() {
            return EV_FIXED_SIZE;
        }

        @Override
        public PseudoSelectXDMHostEventEnvelope create(final int serverIndex, final PseudoRawSelectXDMHostEvent rawEvent) {
            return new PseudoSelectXDMHostEventEnvelope(rawEvent, serverIndex);
        }

        @Override
        public PseudoSelectXDMHostEventEnvelope readBody(final int serverIndex,
                final int clientIndex,
                final boolean sendEvent,
                final byte detail,
                final long sequenceNumber,
                final XByteBuffer buffer) {
            // Only serverIndex and the body buffer matter; every other header field is dropped
            // because the event carries just the host.
            return PseudoSelectXDMHostEventEnvelope.readBody(serverIndex, buffer);
        }

        @Override
        public PseudoSelectXDMHostEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return PseudoSelectXDMHostEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    private static final int EV_FIXED_SIZE = 0;

    /**
     * Cached serialized host: filled from the wire by readBody and decode, or on first use by
     * getSerializedHost.
     */
    private byte[] serializedHost = null;

    /**
     * The 5 is the header written before the body; the body is a 4-byte length, the blob and its
     * padding. A 13-byte blob with four-byte padding gives 5 + 4 + 13 + 3 = 25.
     */
    public static final int getSize(final PseudoRawSelectXDMHostEvent event, final byte[] serializedHost) {
        int size = 5;
        size += 4 + serializedHost.length;
        size += XByteBuffer.pad(serializedHost.length);
        return size;
    }

    public static final PseudoSelectXDMHostEventEnvelope create(final int serverIndex, final XDMHost host) {
        final PseudoRawSelectXDMHostEvent event = new PseudoRawSelectXDMHostEvent(host);
        // Passing a null blob defers serializing the host until the envelope is first sized or
        // written.
        return new PseudoSelectXDMHostEventEnvelope(event, (byte[])null, serverIndex);
    }

    /**
     * The length is read as CARD32 and cast to int, then exactly that many bytes are read before
     * the padding is skipped.
     */
    public static final PseudoSelectXDMHostEventEnvelope readBody(final int serverIndex, final XByteBuffer buffer) {
        final int hostLength = (int)buffer.getCARD32();
        final byte[] serializedHost = new byte[hostLength];
        buffer.get(serializedHost);
        final XDMHost host = (XDMHost)CompressionUtility.deserialize(serializedHost, true);
        buffer.skipPad(hostLength, 4);
        final PseudoRawSelectXDMHostEvent event = new PseudoRawSelectXDMHostEvent(host);
        final PseudoSelectXDMHostEventEnvelope pres = new PseudoSelectXDMHostEventEnvelope(event, serializedHost, serverIndex);
        return pres;
    }

    public static final void writeBody(final PseudoRawSelectXDMHostEvent event, final XByteBuffer buffer, final byte[] serializedHost) {
        buffer.putCARD32(serializedHost.length);
        buffer.put(serializedHost);
        buffer.putPad(serializedHost.length, 4);
    }

    public static final PseudoSelectXDMHostEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
        // The compressed form has the same length-then-bytes order as encode, but no padding.
        final int hostLength = buffer.decodeCARD32asInt(32, 8);
        final byte[] serializedHost = buffer.decodeLISTofINT8(hostLength);
        final XDMHost host = (XDMHost)CompressionUtility.deserialize(serializedHost, true);
        final PseudoRawSelectXDMHostEvent event = new PseudoRawSelectXDMHostEvent(host);
        final PseudoSelectXDMHostEventEnvelope pres = new PseudoSelectXDMHostEventEnvelope(event, serializedHost, serverIndex);
        return pres;
    }

    /**
     * Only the blob is sent; the event itself and clientCache play no part in the bytes written.
     */
    public static final void encode(final PseudoRawSelectXDMHostEvent event, final ForwarderClientState clientCache, final XEncodeBuffer buffer, final byte[] serializedHost) {
        buffer.encodeCARD32asInt(serializedHost.length, 32, 8);
        buffer.encodeLISTofINT8(serializedHost);
    }


    // instance methods
    public PseudoSelectXDMHostEventEnvelope(final PseudoRawSelectXDMHostEvent event, final int serverIndex) {
        super(event, serverIndex);
    }

    public PseudoSelectXDMHostEventEnvelope(final PseudoRawSelectXDMHostEvent event, final byte[] serializedHost, final int serverIndex) {
        super(event, serverIndex);
        this.serializedHost = serializedHost;
    }

    // implements abstract methods
    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getFixedSize() {
        return EV_FIXED_SIZE;
    }

    @Override
    public int getSize() {
        return PseudoSelectXDMHostEventEnvelope.getSize(response, getSerializedHost());
    }

    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {
        final byte[] serializedHost = getSerializedHost();
        // Removing the 5 header bytes leaves the body; in the 25-byte example output.need asks for
        // 20 bytes.
        final int size = PseudoSelectXDMHostEventEnvelope.getSize(response, serializedHost) - 5;
        final XByteBuffer buffer = output.need(size);
        PseudoSelectXDMHostEventEnvelope.writeBody(response, buffer, serializedHost);
    }

    @Override
    public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
        final byte[] serializedHost = getSerializedHost();
        PseudoSelectXDMHostEventEnvelope.encode(response, clientCache, buffer, serializedHost);
    }

    /**
     * Synchronized lazy serialization, so getSize and writeBody see the same array and the host is
     * serialized at most once per envelope.
     */
    private final synchronized byte[] getSerializedHost() {
        if (serializedHost == null) {
            serializedHost = CompressionUtility.serialize(response.host, true).getBuf();
        }
        return serializedHost;
    }

}
