/*
 * Converts the pseudo raw-motion event between its event object, a fixed 17-byte body on the byte
 * stream, and a bit-packed form for the compressor. Callers use the static factory: it reports the
 * event code, size and lack of a sequence number, and sends readBody and decode to the static
 * methods below, which build the envelope. The instance methods writeBody and encode pass the
 * wrapped event to the matching static writers. Reader and writer, and decoder and encoder, must
 * therefore keep the same field order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.pseudo.RawSETofPOINTER_MOTION;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawMotionNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoMotionNotifyEventEnvelope extends XEventEnvelope<PseudoRawMotionNotifyEvent>
{
  /**
   * The factory's answers must agree with the instance overrides further down: both report no
   * sequence number and a fixed size of 18.
   */
  public final static IEventFactory<PseudoRawMotionNotifyEvent> factory = new IEventFactory<PseudoRawMotionNotifyEvent>() 
  {
    @Override
    public EventCode getEventCode() 
    { 
      return EventCode.RawMotionNotify;
    }
    @Override
    public boolean hasSequenceNumber() 
    { 
      return false;
    }
    @Override
    public int getFixedSize() 
    {
      return 18;
    }
    @Override
    public PseudoMotionNotifyEventEnvelope create(int serverIndex, PseudoRawMotionNotifyEvent event)
    {
      return new PseudoMotionNotifyEventEnvelope(event, serverIndex);
    }
    @Override
    public PseudoMotionNotifyEventEnvelope readBody(int serverIndex, int clientIndex, boolean synthetic, byte detail, long sequenceNumber, XByteBuffer buffer)
    {
      // Only serverIndex and the buffer are passed on, because the body itself holds every value
      // the event constructor takes.
      return PseudoMotionNotifyEventEnvelope.readBody(serverIndex, buffer);
    }
    @Override
    public PseudoMotionNotifyEventEnvelope decode(int serverIndex, boolean syntheticEvent, long eventSequenceNumber, ForwarderClientState clientSequenceNumberQueue, XDecodeBuffer buffer)
    {
      return PseudoMotionNotifyEventEnvelope.decode(serverIndex, syntheticEvent, eventSequenceNumber, clientSequenceNumberQueue, buffer);
    }
  };

  public static PseudoMotionNotifyEventEnvelope create(int serverIndex, byte deviceID, RawWINDOW window, int rootX, int rootY, RawSETofPOINTER_MOTION motionFlags)
  {
    PseudoRawMotionNotifyEvent event = new PseudoRawMotionNotifyEvent(deviceID, window, rootX, rootY, motionFlags);
    return new PseudoMotionNotifyEventEnvelope(event, serverIndex);
  }

  /**
   * Reads device ID, window XID, root X, root Y and motion flags in that order, 1 + 4 + 4 + 4 + 4
   * = 17 bytes with no padding; the order must mirror writeBody.
   */
  public static PseudoMotionNotifyEventEnvelope readBody(int serverIndex, XByteBuffer buffer)
  {
    byte deviceID = buffer.getCARD8asByte();
    int windowXid = buffer.getCARD32asInt();
    RawWINDOW window = new RawWINDOW(windowXid);
    int rootX = buffer.getINT32();
    int rootY = buffer.getINT32();
    int motionFlagsValue = buffer.getCARD32asInt();
    RawSETofPOINTER_MOTION motionFlags = new RawSETofPOINTER_MOTION(motionFlagsValue);
    PseudoRawMotionNotifyEvent event = new PseudoRawMotionNotifyEvent(deviceID, window, rootX, rootY, motionFlags);
    return new PseudoMotionNotifyEventEnvelope(event, serverIndex);
  }
  /**
   * Writes the same five fields that readBody reads, in the same order; the window XID is taken
   * from the event's root field.
   */
  public static void writeBody(PseudoRawMotionNotifyEvent response, XByteBuffer buffer)
  {
    buffer.putCARD8asByte(response.deviceID);
    buffer.putCARD32asInt(response.root.xid);
    buffer.putINT32(response.rootX);
    buffer.putINT32(response.rootY);
    buffer.putCARD32asInt(response.motionFlags.value);
  }

  /**
   * Reverses encode step by step: device ID, one flag bit for the XID width, the XID through the
   * window cache, the two signed coordinates, then the motion flags through a named int cache.
   */
  public static PseudoMotionNotifyEventEnvelope decode(int serverIndex, boolean syntheticEvent, long eventSequenceNumber, ForwarderClientState clientSequenceNumberQueue, XDecodeBuffer buffer)
  {
    byte deviceID = buffer.decodeCARD8asByte();
    int xid;
    // A flag of 1 means the sender saw one of the top three XID bits set and sent all 32 bits; 0
    // means only the low 29 bits were sent.
    if (buffer.readLowOrderNBits(1) == 1)
    {
      /* XID uses the top three bits: full 32 bits */
      xid = buffer.decodeCARD32asInt(clientSequenceNumberQueue.responseCache.windowCache, 32);
    }
    else
    {
      /* XID fits in 29 bits */
      xid = buffer.decodeCARD32asInt(clientSequenceNumberQueue.responseCache.windowCache, 29);
    }
    RawWINDOW window = new RawWINDOW(xid);
    int rootX = buffer.decodeINT32();
    int rootY = buffer.decodeINT32();
    // The key string and the argument 8 must stay identical to those in encode, so that both sides
    // look up the flags cache the same way.
    int motionFlagsValue = buffer.decodeCARD32asInt(clientSequenceNumberQueue.responseCache.getIntCache("PseudoRawMotionNotifyEvent.motionFlags.value", 8), 32);
    RawSETofPOINTER_MOTION motionFlags = new RawSETofPOINTER_MOTION(motionFlagsValue);
    PseudoRawMotionNotifyEvent event = new PseudoRawMotionNotifyEvent(deviceID, window, rootX, rootY, motionFlags);
    return new PseudoMotionNotifyEventEnvelope(event, serverIndex);
  }
  public static void encode(PseudoRawMotionNotifyEvent response, ForwarderClientState clientSequenceNumberQueue, XEncodeBuffer buffer)
  {
    buffer.encodeCARD8asByte(response.deviceID);
    // The mask 0xE0000000 keeps the top three bits. XID 0x00400001 masks to 0, so it is sent in 29
    // bits with flag 0. XID 0xA0000001 masks to nonzero, so it is sent in full with flag 1.
    if ((response.root.xid  & 0xE0000000) != 0)
    {
      /* XID uses the top three bits: full 32 bits */
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(response.root.xid, clientSequenceNumberQueue.responseCache.windowCache, 32);
    }
    else
    {
      /* XID fits in 29 bits */
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(response.root.xid, clientSequenceNumberQueue.responseCache.windowCache, 29);
    }
    buffer.encodeINT32(response.rootX);
    buffer.encodeINT32(response.rootY);
    // Motion flags come last, matching the final read in decode.
    buffer.encodeCARD32asInt(response.motionFlags.value, clientSequenceNumberQueue.responseCache.getIntCache("PseudoRawMotionNotifyEvent.motionFlags.value", 8), 32);
  }
  public PseudoMotionNotifyEventEnvelope(PseudoRawMotionNotifyEvent response, int serverIndex)
  {
    super(response, serverIndex);
  }
  @Override
  public boolean hasSequenceNumber()
  {
    return false;
  }
  @Override
  public int getFixedSize()
  {
    return 18;
  }
  @Override
  public int getSize()
  {
    // There is no variable-length part, so the size is always the fixed 18.
    return getFixedSize();
  }
  @Override
  public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
  {
    // Reserves getSize() - 1 = 17 bytes, exactly what the static writeBody puts.
    XByteBuffer buffer = outputBuffer.need(getSize() - 1);
    PseudoMotionNotifyEventEnvelope.writeBody(response, buffer);
  }
  @Override
  public void encode(SequenceNumberQueueEntry requestInformation, ForwarderClientState clientSequenceNumberQueue, XEncodeBuffer buffer)
  {
    // Delegates to the static encoder, whose bit layout decode reads back field for field.
    PseudoMotionNotifyEventEnvelope.encode(response, clientSequenceNumberQueue, buffer);
  }
}
