/*
 * Carries an input-method commit string as an event, sent as a length-prefixed block of serialized
 * bytes on the plain X stream and on the compressed stream. The shared factory hands readBody and
 * decode to the static methods here, and those keep both the deserialized string and the exact
 * bytes they parsed. Sizing, writing and encoding all fetch the bytes through the lazy getter. So
 * serialization happens only for envelopes built from a bare event, and once per envelope.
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
import com.meldavex.rx.xserver.clientconnector.event.rxaim.RawXimCommitStringEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

// this class exists only to implement certain optimizations
//   (1) reading an event creates the event envelope including both the
//       deserialized commit string and the original serialized form
//   (2) writing an enveloped event uses the original serialized form
//   in this way, we don't perform a deserialize followed by a serialize or
//   vice-versa
public final class XimCommitStringEventEnvelope extends XEventEnvelope<RawXimCommitStringEvent> {

    // Event Factory
    public static final IEventFactory<RawXimCommitStringEvent> factory = new IEventFactory<RawXimCommitStringEvent>() {
        @Override
        public EventCode getEventCode() {
            // Lets the dispatcher pick this factory for commit-string events.
            return EventCode.XIM_CommitString;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public int getFixedSize() {
            // Zero because the body length depends on the serialized string, so callers must ask
            // each envelope's getSize instead.
            return 0;
        }

        @Override
        public XimCommitStringEventEnvelope create(final int serverIndex, final RawXimCommitStringEvent event) {
            // Builds an envelope with no bytes yet; serialization waits for the first size, write
            // or encode call.
            return new XimCommitStringEventEnvelope(event, serverIndex);
        }

        @Override
        public XimCommitStringEventEnvelope readBody(final int serverIndex, final int clientIndex, final boolean sendEvent, final byte detail, final long sequenceNumber, final XByteBuffer buffer) {
            // The sendEvent flag and detail byte are not passed on, since the body read here has
            // no place for them.
            return XimCommitStringEventEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XimCommitStringEventEnvelope decode(final int serverIndex, final boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
            return XimCommitStringEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    // Serialized Commit String
    private byte[] serializedCommitString;

    // Helper
    public static int getSize(final RawXimCommitStringEvent event, final byte[] serializedCommitString) {

        // Header
        int size = 8;

        // Length field and serialized data
        size += 4 + serializedCommitString.length;

        // Padding
        size += XByteBuffer.pad(serializedCommitString.length);

        // The total must equal the 8-byte header plus what writeBody emits, because writeBody
        // reserves exactly this minus 8. For a 10-byte serialized string that is 8 + 4 + 10 plus
        // the pad count that putPad(10, 4) writes.
        return size;
    }

    // Factory Creator
    public static XimCommitStringEventEnvelope create(final int serverIndex, final int clientIndex, final long sequenceNumber, final String commitString) {
        final RawXimCommitStringEvent event = new RawXimCommitStringEvent(clientIndex, sequenceNumber, commitString);
        // Null bytes here as well, so the getter serializes commitString when it is first needed.
        return new XimCommitStringEventEnvelope(event, null, serverIndex);
    }

    // Read Body
    public static XimCommitStringEventEnvelope readBody(final int serverIndex, final int clientIndex, final long sequenceNumber, final XByteBuffer buffer) {

        // Pull Commit String off the buffer
        final int commitStringLength = (int)buffer.getCARD32();
        final byte[] serializedCommitString = new byte[commitStringLength];
        // The raw bytes are kept in the envelope, so a later write or encode resends them without
        // serializing the string again.
        buffer.get(serializedCommitString);

        // Deserialize String
        final String commitString = (String)CompressionUtility.deserialize(serializedCommitString, false);

        // Determine and Consume Pad
        buffer.skipPad(commitStringLength, 4);

        // The event is built only after the pad is skipped, leaving the buffer at the start of
        // whatever follows this event.
        final RawXimCommitStringEvent event = new RawXimCommitStringEvent(clientIndex, sequenceNumber, commitString);
        return new XimCommitStringEventEnvelope(event, serializedCommitString, serverIndex);
    }

    // Write Body
    public static void writeBody(final RawXimCommitStringEvent event, final XByteBuffer buffer, final byte[] serializedCommitString) {

        // Write Event Data
        buffer.putCARD32(serializedCommitString.length);
        buffer.put(serializedCommitString);
        // Pads the data to a multiple of four, which readBody undoes with skipPad on the same
        // length.
        buffer.putPad(serializedCommitString.length, 4);
    }

    // Decode
    public static XimCommitStringEventEnvelope decode(final int serverIndex, final @SuppressWarnings("unused") boolean sendEvent, final long sequenceNumber, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {

        // The two numeric arguments must match those in encode, or the decoder reads a different
        // length than was encoded.
        final int commitStringLength = buffer.decodeCARD32asInt(32, 8);
        final byte[] serializedCommitString = buffer.decodeLISTofINT8(commitStringLength);

        // Deserialize String
        final String commitString = (String)CompressionUtility.deserialize(serializedCommitString, false);

        // The client index comes from clientCache, because this path receives no separate client
        // index the way readBody does.
        final RawXimCommitStringEvent event = new RawXimCommitStringEvent(clientCache.index, sequenceNumber, commitString);
        return new XimCommitStringEventEnvelope(event, serializedCommitString, serverIndex);
    }

    // Encode
    public static void encode(final RawXimCommitStringEvent event, final @SuppressWarnings("unused") ForwarderClientState clientCache, final XEncodeBuffer buffer, final byte[] serializedCommitString) {

        // Unlike writeBody, no padding is encoded; decode reads back exactly the length it
        // decoded.
        buffer.encodeCARD32asInt(serializedCommitString.length, 32, 8);
        buffer.encodeLISTofINT8(serializedCommitString);
    }

    // Constructor
    public XimCommitStringEventEnvelope(final RawXimCommitStringEvent event, final int serverIndex) {
        super(event, serverIndex);
        serializedCommitString = null;
    }

    // Constructor
    public XimCommitStringEventEnvelope(final RawXimCommitStringEvent event, final byte[] serializedCommitString, final int serverIndex) {
        super(event, serverIndex);
        this.serializedCommitString = serializedCommitString;
    }

    // Fixed Size
    @Override
    public int getFixedSize() {
        return 0;
    }

    // Size
    @Override
    public int getSize() {
        // May serialize the string on the first call, so even sizing an envelope made from a bare
        // event pays that cost.
        return getSize(response, getSerializedCommitString());
    }

    // Write Body
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> output) {

        final byte[] serializedCommitString = getSerializedCommitString();

        // Takes off the header, which getSize counts but this method does not write, leaving
        // length field, data and pad.
        final int size = getSize(response, serializedCommitString) - 8;
        final XByteBuffer buffer = output.need(size);

        writeBody(response, buffer, serializedCommitString);
    }

    // Encode
    @Override
    public void encode(final @SuppressWarnings("unused") SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer buffer) {

        final byte[] serializedCommitString = getSerializedCommitString();

        encode(response, clientCache, buffer, serializedCommitString);
    }

    // Serialized Commit String Getter
    private synchronized byte[] getSerializedCommitString() {
        if (serializedCommitString == null) {
            // Runs only while the field is null; synchronized so threads sizing and writing the
            // same envelope share one array instead of each serializing.
            serializedCommitString = CompressionUtility.serialize(response.commitString, false).getBuf();
        }
        return serializedCommitString;
    }
}
