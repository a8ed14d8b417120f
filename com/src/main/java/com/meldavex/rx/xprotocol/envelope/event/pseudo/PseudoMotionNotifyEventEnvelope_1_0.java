/*
 * Handles an older pseudo raw-motion layout that carries device ID, window and root coordinates
 * but no motion flags. On the byte stream the body is 31 bytes, with padding after the device ID
 * and after the coordinates. The compressed form drops all padding. The static factory reports the
 * event code, no sequence number and a fixed size of 32, and sends readBody and decode to the
 * static methods. The instance writeBody and encode pass the wrapped event to the static writers.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawMotionNotifyEvent_1_0;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class PseudoMotionNotifyEventEnvelope_1_0 extends XEventEnvelope<PseudoRawMotionNotifyEvent_1_0>
{
  /**
   * The size and sequence-number answers here must match the instance overrides below.
   */
  public final static IEventFactory<PseudoRawMotionNotifyEvent_1_0> factory = new IEventFactory<PseudoRawMotionNotifyEvent_1_0>() 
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
      return 32;
    }
    @Override
    public PseudoMotionNotifyEventEnvelope_1_0 create(int serverIndex, PseudoRawMotionNotifyEvent_1_0 event)
    {
      return new PseudoMotionNotifyEventEnvelope_1_0(event, serverIndex);
    }
    @Override
    public PseudoMotionNotifyEventEnvelope_1_0 readBody(int serverIndex, int clientIndex, boolean synthetic, byte detail, long sequenceNumber, XByteBuffer buffer)
    {
      return PseudoMotionNotifyEventEnvelope_1_0.readBody(serverIndex, buffer);
    }
    @Override
    public PseudoMotionNotifyEventEnvelope_1_0 decode(int serverIndex, boolean syntheticEvent, long eventSequenceNumber, ForwarderClientState clientSequenceNumberQueue, XDecodeBuffer buffer)
    {
      return PseudoMotionNotifyEventEnvelope_1_0.decode(serverIndex, syntheticEvent, eventSequenceNumber, clientSequenceNumberQueue, buffer);
    }
  };

  public static PseudoMotionNotifyEventEnvelope_1_0 create(int serverIndex, byte deviceID, RawWINDOW window, int rootX, int rootY)
  {
    PseudoRawMotionNotifyEvent_1_0 event = new PseudoRawMotionNotifyEvent_1_0(deviceID, window, rootX, rootY);
    return new PseudoMotionNotifyEventEnvelope_1_0(event, serverIndex);
  }

  /**
   * The layout is device ID (1), 2 pad bytes, window XID (4), root X (4), root Y (4) and 16 pad
   * bytes, giving 1 + 2 + 4 + 4 + 4 + 16 = 31 bytes.
   */
  public static PseudoMotionNotifyEventEnvelope_1_0 readBody(int serverIndex, XByteBuffer buffer)
  {
    byte deviceID = buffer.getCARD8asByte();
    buffer.skipPAD8(2);
    int windowXid = buffer.getCARD32asInt();
    RawWINDOW window = new RawWINDOW(windowXid);
    int rootX = buffer.getINT32();
    int rootY = buffer.getINT32();
    // The trailing padding must be consumed so that the buffer ends up past the whole 31-byte
    // body.
    buffer.skipPAD8(16);
    PseudoRawMotionNotifyEvent_1_0 event = new PseudoRawMotionNotifyEvent_1_0(deviceID, window, rootX, rootY);
    return new PseudoMotionNotifyEventEnvelope_1_0(event, serverIndex);
  }
  /**
   * Emits the same 31-byte layout that readBody consumes, writing padding wherever readBody skips
   * it.
   */
  public static void writeBody(PseudoRawMotionNotifyEvent_1_0 response, XByteBuffer buffer)
  {
    buffer.putCARD8asByte(response.deviceID);
    buffer.putPAD8(2);
    buffer.putCARD32asInt(response.root.xid);
    buffer.putINT32(response.rootX);
    buffer.putINT32(response.rootY);
    buffer.putPAD8(16);
  }

  /**
   * Reads the compressed fields in the order encode writes them; unlike the byte form, there is no
   * padding to skip.
   */
  public static PseudoMotionNotifyEventEnvelope_1_0 decode(int serverIndex, boolean syntheticEvent, long eventSequenceNumber, ForwarderClientState clientSequenceNumberQueue, XDecodeBuffer buffer)
  {
    byte deviceID = buffer.decodeCARD8asByte();
    int xid;
    // Flag bit 1 selects a full 32-bit XID and 0 a 29-bit one; both are decoded against the same
    // window cache field that encode uses.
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
    PseudoRawMotionNotifyEvent_1_0 event = new PseudoRawMotionNotifyEvent_1_0(deviceID, window, rootX, rootY);
    return new PseudoMotionNotifyEventEnvelope_1_0(event, serverIndex);
  }
  public static void encode(PseudoRawMotionNotifyEvent_1_0 response, ForwarderClientState clientSequenceNumberQueue, XEncodeBuffer buffer)
  {
    buffer.encodeCARD8asByte(response.deviceID);
    // Sets the flag when any of the top three bits is set. XID 0x20000000 masks to nonzero and
    // goes out in 32 bits, while XID 0x1FFFFFFF masks to 0 and fits the 29-bit width.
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
    // Encoding ends after root Y because this layout has no motion flags, and decode stops at the
    // same point.
    buffer.encodeINT32(response.rootY);
  }
  public PseudoMotionNotifyEventEnvelope_1_0(PseudoRawMotionNotifyEvent_1_0 response, int serverIndex)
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
    return 32;
  }
  @Override
  public int getSize()
  {
    // The size is a fixed 32 bytes, because nothing in this event varies in length.
    return getFixedSize();
  }
  @Override
  public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
  {
    // Reserves 32 - 1 = 31 bytes, matching the static writeBody including both runs of padding.
    XByteBuffer buffer = outputBuffer.need(getSize() - 1);
    PseudoMotionNotifyEventEnvelope_1_0.writeBody(response, buffer);
  }
  @Override
  public void encode(SequenceNumberQueueEntry requestInformation, ForwarderClientState clientSequenceNumberQueue, XEncodeBuffer buffer)
  {
    // Delegates to the static encoder, which writes exactly the fields decode expects.
    PseudoMotionNotifyEventEnvelope_1_0.encode(response, clientSequenceNumberQueue, buffer);
  }
}
