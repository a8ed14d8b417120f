/*
 * Carries the SYNC QueryAlarm request, whose body is the 32-bit id of one alarm, between its wire
 * form, a compressed stream and replay. The static factory ties the SYNC major opcode and the
 * SyncQueryAlarm minor opcode to the static readBody, decode and translate methods. The instance
 * methods forward the wrapped request to the static writeBody and encode. On the wire the id is a
 * plain CARD32. In the compressed stream, encode writes a one-bit flag and then either 29 or 32
 * bits, so decode must read the flag first to know which width follows.
 */
package com.meldavex.rx.xprotocol.envelope.request.sync;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncQueryAlarmRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Envelope for the SYNC QueryAlarm request.
 */
public final class SyncQueryAlarmRequestEnvelope extends XRequestEnvelope<RawSyncQueryAlarmRequest> {

    /**
     * Create the facrory implementation.
     */
    public static final IRequestFactory<RawSyncQueryAlarmRequest> factory = new IRequestFactory<RawSyncQueryAlarmRequest>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.SYNC;
        }

        @Override
        public Enum getMinorOpCode() {
            return SyncOpCode.SyncQueryAlarm;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return true;
        }

        @Override
        public SyncQueryAlarmRequestEnvelope create(final RawSyncQueryAlarmRequest request) {
            return new SyncQueryAlarmRequestEnvelope(request);
        }

        @Override
        public SyncQueryAlarmRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int bodyLength, final XByteBuffer in) throws ErrorException {
            return SyncQueryAlarmRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
        }

        @Override
        public SyncQueryAlarmRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer in) {
            return SyncQueryAlarmRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, in);
        }

        @Override
        public RawSyncQueryAlarmRequest translate(final RawSyncQueryAlarmRequest request, final ITranslator translator) {
            // The recorded alarm id is mapped to the id used during playback, and a new RawALARM
            // is built around it rather than reusing the recorded one. The client index and
            // sequence number also come from the translator.
            final int xid = translator.translateXID(request.alarm.xid);
            final RawALARM alarm = new RawALARM(xid);
            return new RawSyncQueryAlarmRequest(translator.getClientIndex(), translator.getSequenceNumber(), alarm);
        }
    };

    /**
     * Create a new RawSyncQueryAlarmRequest object
     */
    public static SyncQueryAlarmRequestEnvelope create(final int clientIndex, final long sequenceNumber, final RawALARM alarm) {
        final RawSyncQueryAlarmRequest rawSyncQueryAlarmRequest = new RawSyncQueryAlarmRequest(clientIndex, sequenceNumber, alarm);
        return new SyncQueryAlarmRequestEnvelope(rawSyncQueryAlarmRequest);
    }

    /**
     * Read all values from the buffer.
     */
    public static SyncQueryAlarmRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final XByteBuffer in) throws ErrorException {
        // The alarm id fills the whole four-byte body and is read as a CARD32 into an int.
        final int xid = in.getCARD32asInt();
        final RawALARM alarm = new RawALARM(xid);

        final RawSyncQueryAlarmRequest rawSyncQueryAlarmRequest = new RawSyncQueryAlarmRequest(clientIndex, sequenceNumber, alarm);
        return new SyncQueryAlarmRequestEnvelope(rawSyncQueryAlarmRequest);
    }

    /**
     * Write all values to the buffer.
     */
    public static void writeBody(final RawSyncQueryAlarmRequest request, final XByteBuffer out) {
        // This writes the same four bytes readBody reads, so a body written here reads back to the
        // same alarm id.
        out.putCARD32asInt(request.alarm.xid);
    }

    /**
     * Decode the next transmission from the client to the X11 server.
     */
    public static SyncQueryAlarmRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer in) {
        int xid;

        // A leading flag bit tells whether the xid was sent with 32 or 29 bits
        xid = (in.readLowOrderNBits(1) == 1) ? in.decodeCARD32asInt(32) : in.decodeCARD32asInt(29);

        // The decoded id is wrapped in a RawALARM in the same way as in readBody, so both paths
        // yield the same kind of request.
        final RawALARM alarm = new RawALARM(xid);

        final RawSyncQueryAlarmRequest rawSyncQueryAlarmRequest = new RawSyncQueryAlarmRequest(clientCache.index, sequenceNumber, alarm);

        return new SyncQueryAlarmRequestEnvelope(rawSyncQueryAlarmRequest);
    }

    /**
     * Encode the next transmission from the client to the X11 server.
     */
    public static void encode(final RawSyncQueryAlarmRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer out) {

        // The mask 0xE0000000 picks out the top three bits; if any of them is set, the id cannot
        // fit in 29 bits. For example, xid 0x00400001 has them clear, so a 0 flag and 29 bits go
        // out, 30 bits in all. Xid 0xE0000001 has them set, so a 1 flag and all 32 bits go out, 33
        // in all.
        if ((request.alarm.xid & 0xE0000000) != 0) {
            // Flag 1 tells decode to read 32 bits next; the flag has to precede the id because
            // decode reads it first.
            out.writeLowOrderNBits(1, 1);
            out.encodeCARD32asInt(request.alarm.xid, 32);
        } else {
            out.writeLowOrderNBits(0, 1);
            // The top three bits are known to be zero here, so sending 29 bits loses nothing, and
            // decode restores the id with those bits clear.
            out.encodeCARD32asInt(request.alarm.xid, 29);
        }
    }

    /**
     * Wraps the given request.
     */
    public SyncQueryAlarmRequestEnvelope(final RawSyncQueryAlarmRequest request) {
        super(request);
    }

    /**
     * Synchronous
     */
    @Override
    public boolean isSynchronous() {
        return true;
    }

    /**
     * Calc size before writing
     * 
     * @return the calculate number of bytes this envelope represents
     */
    @Override
    public int getSize() {
        // Four bytes of request header plus the four-byte alarm id; writeBody reserves room only
        // for the id.
        return 8;
    }

    /**
     * Write the body of this envelope to the buffer
     * 
     * @param outputBuffer the buffer to write to
     */
    @Override
    public void writeBody(final OutputBuffer<XByteBuffer> outputBuffer) {

        // This reserves room for the one CARD32 alarm id that the static writeBody puts.
        final XByteBuffer out = outputBuffer.need(4);
        writeBody(request, out);
    }

    /**
     * Encode the next transmission from the client to the X11 server.
     */
    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer out) {
        encode(request, clientCache, requestCache, out);
    }

}
