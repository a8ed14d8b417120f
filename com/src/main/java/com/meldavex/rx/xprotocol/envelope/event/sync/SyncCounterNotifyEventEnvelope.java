/*
 * Translates the sync extension's counter-notify event between two encodings and a
 * RawSyncCounterNotifyEvent wrapped with a server index. One encoding is the 32-byte X11 layout,
 * read and written through XByteBuffer; the other is the compressed bit stream handled by
 * XDecodeBuffer and XEncodeBuffer. The factory gives generic code the event code, the fixed size
 * and the fact that a sequence number is carried, and routes readBody and decode to the static
 * methods here. The instance writeBody and encode hand the inherited response to the static
 * writers. Readers and writers are paired and must agree on field order, because neither encoding
 * names its fields.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.sync.RawCOUNTER;
import com.meldavex.rx.xserver.clientconnector.event.sync.RawSyncCounterNotifyEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class SyncCounterNotifyEventEnvelope extends XEventEnvelope<RawSyncCounterNotifyEvent> {
  /**
   * Every size reported here, in getFixedSize and in getSize is 32, since no part of this event
   * varies in length.
   */
  public static final IEventFactory<RawSyncCounterNotifyEvent> factory = new IEventFactory<RawSyncCounterNotifyEvent>() {
    @Override
    public EventCode getEventCode() {
      return EventCode.SyncCounterNotify;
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
    public SyncCounterNotifyEventEnvelope create(int serverIndex, RawSyncCounterNotifyEvent event) {
      return new SyncCounterNotifyEventEnvelope(event, serverIndex);
    }

    @Override
    public SyncCounterNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
      return SyncCounterNotifyEventEnvelope.readBody(serverIndex, clientIndex, sendEvent, detail, sequenceNumber, buffer);
    }

    @Override
    public SyncCounterNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return SyncCounterNotifyEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
    }
  };

  /**
   * Builds the event from values already in hand; no field is checked or masked.
   */
  public static SyncCounterNotifyEventEnvelope create(int serverIndex, int clientIndex, boolean sendEvent, long sequenceNumber, int kind, RawCOUNTER counter, RawINT64 waitValue, RawINT64 counterValue, RawTIMESTAMP time, int count, int destroyed) {
    RawSyncCounterNotifyEvent event = new RawSyncCounterNotifyEvent(clientIndex, sendEvent, sequenceNumber, kind, counter, waitValue, counterValue, time, count, destroyed);
    return new SyncCounterNotifyEventEnvelope(event, serverIndex);
  }

  /**
   * Parses the 28-byte body. The kind byte comes from the header's detail field, not from the
   * body.
   */
  public static SyncCounterNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer) {
    int tmp1;
    int tmp2;
    RawCOUNTER counter;
    RawINT64 waitValue;
    RawINT64 counterValue;
    RawTIMESTAMP time;

    int kind = 0;
    // The 0xff mask maps the signed detail byte onto 0..255, so a detail of -1 becomes kind 255.
    kind = (kind << 8) | ((int) detail & 0xff);

    tmp1 = buffer.getCARD32asInt();
    counter = new RawCOUNTER(tmp1);

    // waitValue and counterValue each take eight bytes: a signed high word, then an unsigned low
    // word, passed to RawINT64 in that order.
    tmp1 = buffer.getINT32();
    tmp2 = buffer.getCARD32asInt();
    waitValue = new RawINT64(tmp1, tmp2);

    tmp1 = buffer.getINT32();
    tmp2 = buffer.getCARD32asInt();
    counterValue = new RawINT64(tmp1, tmp2);

    tmp1 = buffer.getCARD32asInt();
    time = new RawTIMESTAMP(tmp1);

    // count is 16 bits and destroyed is one byte; one pad byte closes the body at 4+8+8+4+2+1+1 =
    // 28 bytes.
    int count = buffer.getCARD16();
    int destroyed = buffer.getCARD8asInt();
    buffer.skipPAD8(1);

    RawSyncCounterNotifyEvent event = new RawSyncCounterNotifyEvent(clientIndex, sendEvent, sequenceNumber, kind, counter, waitValue, counterValue, time, count, destroyed);
    return new SyncCounterNotifyEventEnvelope(event, serverIndex);
  }

  public static void writeBody(RawSyncCounterNotifyEvent event, XByteBuffer buffer) {
    buffer.putCARD32asInt(event.counter.xid);
    buffer.putINT32(event.waitValue.hiWord);
    buffer.putCARD32asInt(event.waitValue.loWord);
    buffer.putINT32(event.counterValue.hiWord);
    buffer.putCARD32asInt(event.counterValue.loWord);
    buffer.putCARD32asInt(event.time.value);
    buffer.putCARD16(event.count);
    buffer.putCARD8asInt(event.destroyed);
    buffer.putPAD8(1);
  }

  /**
   * Mirrors encode: fields are pulled from the bit stream in the order encode pushed them, without
   * padding. The event's client index is taken from clientCache.index.
   */
  public static SyncCounterNotifyEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int tmp1;
    RawCOUNTER counter;
    RawINT64 waitValue;
    RawINT64 counterValue;
    RawTIMESTAMP time;

    int kind = (int) buffer.decodeCARD8asInt();

    // The single flag bit written by encode selects a full 32-bit XID when any of bits 29 to 31 is
    // set, and a 29-bit XID otherwise.
    if (buffer.readLowOrderNBits(1) == 1) {
      tmp1 = buffer.decodeCARD32asInt(32);
    } else {
      tmp1 = buffer.decodeCARD32asInt(29);
    }
    counter = new RawCOUNTER(tmp1);

    // The temporaries are swapped: tmp2 is the high word and tmp1 the low word, which matches
    // RawINT64's (high, low) argument order.
    int tmp2 = buffer.decodeINT32();
    tmp1 = buffer.decodeCARD32asInt();
    waitValue = new RawINT64(tmp2, tmp1);

    tmp2 = buffer.decodeINT32();
    tmp1 = buffer.decodeCARD32asInt();
    counterValue = new RawINT64(tmp2, tmp1);

    // Time is coded with the timestampCache of the client's common response cache, the same cache
    // encode uses.
    tmp1 = buffer.decodeCARD32asInt(clientCache.responseCache.commonCache.timestampCache, 32);
    time = new RawTIMESTAMP(tmp1);

    int count = buffer.decodeCARD16();
    // destroyed travels as an XBoolean enum member, not as the raw byte that writeBody emits.
    int destroyed = buffer.decodeENUMasInt(XBoolean.class);

    RawSyncCounterNotifyEvent event = new RawSyncCounterNotifyEvent(clientCache.index, sendEvent, sequenceNumber, kind, counter, waitValue, counterValue, time, count, destroyed);

    return new SyncCounterNotifyEventEnvelope(event, serverIndex);
  }

  public static void encode(RawSyncCounterNotifyEvent event, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    buffer.encodeCARD8asInt(event.kind);

    // For example, counter XID 0x1FFFFFFF masks to 0 and goes out as a 0 flag plus 29 bits. XID
    // 0x40000000 masks to a nonzero value and needs a 1 flag plus 32 bits.
    if ((event.counter.xid & 0xe0000000) != 0) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(event.counter.xid, 32);
    } else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(event.counter.xid, 29);
    }

    buffer.encodeINT32(event.waitValue.hiWord);
    buffer.encodeCARD32asInt(event.waitValue.loWord);
    buffer.encodeINT32(event.counterValue.hiWord);
    buffer.encodeCARD32asInt(event.counterValue.loWord);

    buffer.encodeCARD32asInt(event.time.value, clientCache.responseCache.commonCache.timestampCache, 32);
    // count is coded as a 16-bit value, which matches decodeCARD16 in decode.
    buffer.encodeCARD16(event.count);
    buffer.encodeENUMasInt(event.destroyed, XBoolean.class);
  }

  public SyncCounterNotifyEventEnvelope(RawSyncCounterNotifyEvent event, int serverIndex) {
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
    // 28 bytes is the fixed size of 32 less the 4 bytes not written here.
    XByteBuffer buffer = _buffer.need(28);
    writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    encode(response, clientCache, buffer);
  }
}
