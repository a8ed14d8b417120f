/*
 * Converts the sync extension's alarm-notify event between three forms: the raw 32-byte X11
 * layout, read and written through XByteBuffer; a compressed bit stream, handled by XDecodeBuffer
 * and XEncodeBuffer; and a RawSyncAlarmNotifyEvent wrapped in this envelope with a server index.
 * The static factory reports the event code, the fixed size and that a sequence number is carried,
 * and forwards readBody and decode to the static methods here. The instance writeBody and encode
 * pass the inherited response to the static writers. Each reader must consume fields in exactly
 * the order its paired writer produces them, because neither form tags its fields.
 */
package com.meldavex.rx.xprotocol.envelope.event.sync;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawINT64;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawALARM;
import com.meldavex.rx.xserver.clientconnector.event.sync.RawSyncAlarmNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.extensions.sync.structures.SyncAlarmState;

public final class SyncAlarmNotifyEventEnvelope extends XEventEnvelope<RawSyncAlarmNotifyEvent> {
  /**
   * Both the factory and the envelope report a size of 32 because this event has no
   * variable-length part.
   */
  public static final IEventFactory<RawSyncAlarmNotifyEvent> factory = new IEventFactory<RawSyncAlarmNotifyEvent>() {
    @Override
    public EventCode getEventCode() {
      return EventCode.SyncAlarmNotify;
    }

    @Override
    public boolean hasSequenceNumber() {
      return true;
    }

    @Override
    public int getFixedSize() {
      return 32;
    }

    @Override
    public SyncAlarmNotifyEventEnvelope create(int serverIndex, RawSyncAlarmNotifyEvent event) {
      return new SyncAlarmNotifyEventEnvelope(event, serverIndex);
    }

    @Override
    public SyncAlarmNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
      return SyncAlarmNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, buffer);
    }

    @Override
    public SyncAlarmNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return SyncAlarmNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
    }
  };

  /**
   * Builds an envelope straight from field values; kind and state are stored as given, with no
   * masking or range check.
   */
  public static SyncAlarmNotifyEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, int kind, RawALARM alarm, RawINT64 counterValue, RawINT64 alarmValue, RawTIMESTAMP time, int state) {
    RawSyncAlarmNotifyEvent event = new RawSyncAlarmNotifyEvent(clientIndex, sendEvent, sequenceNumber, kind, alarm, counterValue, alarmValue, time, state);
    return new SyncAlarmNotifyEventEnvelope(event, serverIndex);
  }

  /**
   * Reads the 28 body bytes. The alarm kind is not in the body; it arrives as the header's detail
   * byte.
   */
  public static SyncAlarmNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
    int tmp1;
    int tmp2;
    RawALARM alarm;
    RawINT64 counterValue;
    RawINT64 alarmValue;
    RawTIMESTAMP time;

    int kind = 0;
    // The mask turns the signed byte into its unsigned value, so a detail of (byte)0x80, which is
    // -128, gives kind 128. Shifting the zero start value adds nothing.
    kind = (kind << 8) | ((int) detail & 0xff);

    tmp1 = buffer.getCARD32asInt();
    alarm = new RawALARM(tmp1);

    // Each 64-bit value is stored as a signed high word followed by an unsigned low word, and
    // RawINT64 takes them in that (high, low) order.
    tmp1 = buffer.getINT32();
    tmp2 = buffer.getCARD32asInt();
    counterValue = new RawINT64(tmp1, tmp2);

    tmp1 = buffer.getINT32();
    tmp2 = buffer.getCARD32asInt();
    alarmValue = new RawINT64(tmp1, tmp2);

    tmp1 = buffer.getCARD32asInt();
    time = new RawTIMESTAMP(tmp1);

    // State takes one byte, and the three pad bytes bring the body to 4+8+8+4+1+3 = 28 bytes.
    int state = buffer.getCARD8asInt();
    buffer.skipPAD8(3);

    RawSyncAlarmNotifyEvent event = new RawSyncAlarmNotifyEvent(clientIndex, sendEvent, sequenceNumber, kind, alarm, counterValue, alarmValue, time, state);
    return new SyncAlarmNotifyEventEnvelope(event, serverIndex);
  }

  public static void writeBody(RawSyncAlarmNotifyEvent event, XByteBuffer buffer) {
    buffer.putCARD32asInt(event.alarm.xid);
    buffer.putINT32(event.counterValue.hiWord);
    buffer.putCARD32asInt(event.counterValue.loWord);
    buffer.putINT32(event.alarmValue.hiWord);
    buffer.putCARD32asInt(event.alarmValue.loWord);
    buffer.putCARD32asInt(event.time.value);
    buffer.putCARD8asInt(event.state);
    buffer.putPAD8(3);
  }

  /**
   * Reverses encode field by field. The bit stream carries no padding, and the client index comes
   * from clientCache.index rather than from a parameter.
   */
  public static SyncAlarmNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int tmp1;
    RawALARM alarm;
    RawINT64 counterValue;
    RawINT64 alarmValue;
    RawTIMESTAMP time;

    int kind = (int) buffer.decodeCARD8asInt();

    // A 1 flag bit means encode found one of the top three XID bits set and sent all 32 bits; a 0
    // means the XID fits in 29 bits.
    if (buffer.readLowOrderNBits(1) == 1) {
      tmp1 = buffer.decodeCARD32asInt(32);
    } else {
      tmp1 = buffer.decodeCARD32asInt(29);
    }
    alarm = new RawALARM(tmp1);

    // Here tmp2 holds the high word and tmp1 the low word, the reverse of readBody, but the
    // constructor still receives (high, low).
    int tmp2 = buffer.decodeINT32();
    tmp1 = buffer.decodeCARD32asInt();
    counterValue = new RawINT64(tmp2, tmp1);

    tmp2 = buffer.decodeINT32();
    tmp1 = buffer.decodeCARD32asInt();
    alarmValue = new RawINT64(tmp2, tmp1);

    // The timestamp is coded against the timestampCache in the client's common response cache,
    // which is the same cache encode uses.
    tmp1 = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
    time = new RawTIMESTAMP(tmp1);

    // State is coded as a member of SyncAlarmState rather than as a raw byte.
    int state = buffer.decodeENUMasInt(SyncAlarmState.class);

    RawSyncAlarmNotifyEvent event = new RawSyncAlarmNotifyEvent(clientCache.index, sendEvent, sequenceNumber, kind, alarm, counterValue, alarmValue, time, state);

    return new SyncAlarmNotifyEventEnvelope(event, serverIndex);
  }

  public static void encode(RawSyncAlarmNotifyEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    buffer.encodeCARD8asInt(event.kind);

    // For example, XID 0x00400001 has its top three bits clear, so a 0 flag and 29 bits are
    // written. XID 0x20000001 has bit 29 set, so a 1 flag and the full 32 bits follow.
    if ((event.alarm.xid & 0xe0000000) != 0) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(event.alarm.xid, 32);
    } else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(event.alarm.xid, 29);
    }

    buffer.encodeINT32(event.counterValue.hiWord);
    buffer.encodeCARD32asInt(event.counterValue.loWord);
    buffer.encodeINT32(event.alarmValue.hiWord);
    buffer.encodeCARD32asInt(event.alarmValue.loWord);

    buffer.encodeCARD32asInt(event.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
    buffer.encodeENUMasInt(event.state, SyncAlarmState.class);
  }

  public SyncAlarmNotifyEventEnvelope(RawSyncAlarmNotifyEvent event, int serverIndex) {
    super(event, serverIndex);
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
  public void writeBody(OutputBuffer<XByteBuffer> _buffer) {
    // Asks for 28 bytes: the 32-byte fixed size minus the 4 bytes not written by this method.
    XByteBuffer buffer = _buffer.need(28);
    writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    encode(response, clientCache, buffer);
  }
}
