/*
 * Converts the SYNC extension's DestroyAlarm request, whose only field is an alarm id, between its
 * raw form and three other forms. These are the 4-byte X wire body, a bit-packed compressed
 * stream, and a replay form with a remapped id. The static factory, selected by the SYNC major
 * opcode and the DestroyAlarm minor opcode, delegates to the static readBody and decode helpers.
 * The instance methods apply writeBody and encode to the wrapped request. Encoder and decoder
 * agree on a one-bit width flag followed by the id in either 29 or 32 bits.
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
import com.meldavex.rx.xserver.clientconnector.request.sync.RawSyncDestroyAlarmRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.sync.request.SyncOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SyncDestroyAlarmRequestEnvelope extends XRequestEnvelope<RawSyncDestroyAlarmRequest>
{
    /**
     * Its readBody ignores detail and remainingLength because the body is a single 4-byte id.
     */
    public static final IRequestFactory<RawSyncDestroyAlarmRequest> factory = new IRequestFactory<RawSyncDestroyAlarmRequest>() {
        public OpCode getMajorOpCode() {
            return OpCode.SYNC;
        }

        public Enum getMinorOpCode() {
            return SyncOpCode.SyncDestroyAlarm;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        public boolean isSynchronous() {
            return false;
        }

        public SyncDestroyAlarmRequestEnvelope create(RawSyncDestroyAlarmRequest request) {
            return new SyncDestroyAlarmRequestEnvelope(request);
        }

        public SyncDestroyAlarmRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail,
            int remainingLength, XByteBuffer in) throws ErrorException
        {
            return SyncDestroyAlarmRequestEnvelope.readBody(clientIndex,sequenceNumber,in);
        }

        public SyncDestroyAlarmRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberCache,
             ForwarderClientState clientCache, XDecodeBuffer in)
        {
            return SyncDestroyAlarmRequestEnvelope.decode(sequenceNumber,sequenceNumberCache,clientCache,in);
        }

        public RawSyncDestroyAlarmRequest translate(RawSyncDestroyAlarmRequest request, ITranslator in)
        {
            // The alarm id is remapped by the translator. The rebuilt request takes its client
            // index and sequence number from the translator rather than from the source request.
            int alarmId = in.translateXID(request.alarm.xid);
            RawALARM alarmRaw = new RawALARM(alarmId);
            return new RawSyncDestroyAlarmRequest(in.getClientIndex(),in.getSequenceNumber(),alarmRaw);
        }
    };

    public static SyncDestroyAlarmRequestEnvelope create(int clientIndex, long sequenceNumber, RawALARM alarm)
    {
         RawSyncDestroyAlarmRequest newRequest = new RawSyncDestroyAlarmRequest(clientIndex,sequenceNumber,alarm);
         return new SyncDestroyAlarmRequestEnvelope(newRequest);
    }

    public static SyncDestroyAlarmRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in)
        throws ErrorException
    {
         // Reads the single CARD32 id. No padding follows, since 4 bytes already fill one protocol
         // word.
         int alarmId = in.getCARD32asInt();
         RawALARM alarmRaw = new RawALARM(alarmId);
         RawSyncDestroyAlarmRequest request = new RawSyncDestroyAlarmRequest(clientIndex,sequenceNumber,alarmRaw);
         return new SyncDestroyAlarmRequestEnvelope(request);
    }

    public static void writeBody(RawSyncDestroyAlarmRequest in, XByteBuffer out)
    {
        out.putCARD32asInt(in.alarm.xid);
    }

    public static SyncDestroyAlarmRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceNumberCache,
         ForwarderClientState clientCache, XDecodeBuffer in)
    {
        int alarmId;

        // The width flag comes first: 1 means 32 bits follow, 0 means 29. No cache is consulted
        // for alarm ids, so each id costs its full coded width.
        if( 1 == in.readLowOrderNBits(1) )
        {
            alarmId = in.decodeCARD32asInt(32);
        }
        else
        {
            alarmId = in.decodeCARD32asInt(29);
        }
        RawALARM alarmIdRaw = new RawALARM(alarmId);

        // The client index comes from the forwarder client state rather than from a parameter.
        RawSyncDestroyAlarmRequest request = new RawSyncDestroyAlarmRequest(clientCache.index,sequenceNumber,alarmIdRaw);
        return new SyncDestroyAlarmRequestEnvelope(request);
    }

    public static void encode(RawSyncDestroyAlarmRequest in, ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceNumberCache, XEncodeBuffer out)
    {
        // a one-bit flag tells whether the id needs all 32 bits or fits in 29
        if( 0 != (in.alarm.xid & 0xE0000000) )
        {
            // Example: alarm 0x40000010 has bit 30 set, so the mask is nonzero and a 1 flag plus
            // 32 bits go out. Alarm 0x00A00010 masks to zero and costs one flag bit plus 29 bits.
            out.writeLowOrderNBits(1,1);
            out.encodeCARD32asInt(in.alarm.xid,32);
        }
        else
        {
            out.writeLowOrderNBits(0,1);
            out.encodeCARD32asInt(in.alarm.xid,29);
        }
    }

    public SyncDestroyAlarmRequestEnvelope(RawSyncDestroyAlarmRequest request) {
        super(request);
    }

    /**
     * 8 bytes: the 4-byte X request header plus the 4-byte alarm id.
     */
    public int getSize() {
        return 8;
    }

    public void writeBody(OutputBuffer<XByteBuffer> out) {
        // Reserves exactly the 4 bytes that the static writeBody puts.
        XByteBuffer buffer = out.need(4);
        writeBody(this.request,buffer);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceNumberCache, XEncodeBuffer buffer) {
        encode(this.request, clientCache, sequenceNumberCache, buffer);
    }
}
