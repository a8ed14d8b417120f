/*
 * Handles a compact pseudo raw-motion layout that carries device ID, window and root coordinates,
 * with no padding and no motion flags, so the byte-stream body is 13 bytes. The static factory
 * reports the event code, no sequence number and a fixed size of 14, and sends readBody and decode
 * to the static methods. The instance writeBody and encode pass the wrapped event to the static
 * writers. The byte reader and writer, like the decoder and encoder, must keep one field order.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawMotionNotifyEvent_5_1_430;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class PseudoMotionNotifyEventEnvelope_5_1_430 extends XEventEnvelope<PseudoRawMotionNotifyEvent_5_1_430>
{
  /**
   * The factory's size and sequence-number answers must agree with the instance overrides below.
   */
  public final static IEventFactory<PseudoRawMotionNotifyEvent_5_1_430> factory = new IEventFactory<PseudoRawMotionNotifyEvent_5_1_430>() 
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
      return 14;
    }
    @Override
    public PseudoMotionNotifyEventEnvelope_5_1_430 create(int serverIndex, PseudoRawMotionNotifyEvent_5_1_430 event)
    {
      return new PseudoMotionNotifyEventEnvelope_5_1_430(event, serverIndex);
    }
    @Override
    public PseudoMotionNotifyEventEnvelope_5_1_430 readBody(int serverIndex, int clientIndex, boolean synthetic, byte detail, long sequenceNumber, XByteBuffer buffer)
    {
      return PseudoMotionNotifyEventEnvelope_5_1_430.readBody(serverIndex, buffer);
    }
    @Override
    public PseudoMotionNotifyEventEnvelope_5_1_430 decode(int serverIndex, boolean syntheticEvent, long eventSequenceNumber, ForwarderClientState clientSequenceNumberQueue, XDecodeBuffer buffer)
    {
      return PseudoMotionNotifyEventEnvelope_5_1_430.decode(serverIndex, syntheticEvent, eventSequenceNumber, clientSequenceNumberQueue, buffer);
    }
  };

  public static PseudoMotionNotifyEventEnvelope_5_1_430 create(int serverIndex, byte deviceID, RawWINDOW window, int rootX, int rootY)
  {
    PseudoRawMotionNotifyEvent_5_1_430 event = new PseudoRawMotionNotifyEvent_5_1_430(deviceID, window, rootX, rootY);
    return new PseudoMotionNotifyEventEnvelope_5_1_430(event, serverIndex);
  }

  /**
   * Reads 1 + 4 + 4 + 4 = 13 bytes, covering device ID, window XID, root X and root Y, with
   * nothing between them.
   */
  public static PseudoMotionNotifyEventEnvelope_5_1_430 readBody(int serverIndex, XByteBuffer buffer)
  {
    byte deviceID = buffer.getCARD8asByte();
    int windowXid = buffer.getCARD32asInt();
    RawWINDOW window = new RawWINDOW(windowXid);
    int rootX = buffer.getINT32();
    int rootY = buffer.getINT32();
    PseudoRawMotionNotifyEvent_5_1_430 event = new PseudoRawMotionNotifyEvent_5_1_430(deviceID, window, rootX, rootY);
    return new PseudoMotionNotifyEventEnvelope_5_1_430(event, serverIndex);
  }
  /**
   * Writes the four fields in the order readBody expects, with no padding.
   */
  public static void writeBody(PseudoRawMotionNotifyEvent_5_1_430 response, XByteBuffer buffer)
  {
    buffer.putCARD8asByte(response.deviceID);
    buffer.putCARD32asInt(response.root.xid);
    buffer.putINT32(response.rootX);
    buffer.putINT32(response.rootY);
  }

  /**
   * Reads the fields back in the order encode writes them: device ID, width flag, XID, root X,
   * root Y.
   */
  public static PseudoMotionNotifyEventEnvelope_5_1_430 decode(int serverIndex, boolean syntheticEvent, long eventSequenceNumber, ForwarderClientState clientSequenceNumberQueue, XDecodeBuffer buffer)
  {
    byte deviceID = buffer.decodeCARD8asByte();
    int xid;
    // A flag of 1 means a full 32-bit XID follows and 0 means a 29-bit one; both go through the
    // window cache that encode also uses.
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
    PseudoRawMotionNotifyEvent_5_1_430 event = new PseudoRawMotionNotifyEvent_5_1_430(deviceID, window, rootX, rootY);
    return new PseudoMotionNotifyEventEnvelope_5_1_430(event, serverIndex);
  }
  public static void encode(PseudoRawMotionNotifyEvent_5_1_430 response, ForwarderClientState clientSequenceNumberQueue, XEncodeBuffer buffer)
  {
    buffer.encodeCARD8asByte(response.deviceID);
    // Any bit set under 0xE0000000 forces the full width. For example, XID 0x40000010 masks to
    // nonzero and takes 32 bits, while 0x00200010 masks to 0 and takes 29 bits.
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
    // Root Y is the last field in this layout, matching where decode stops.
    buffer.encodeINT32(response.rootY);
  }
  public PseudoMotionNotifyEventEnvelope_5_1_430(PseudoRawMotionNotifyEvent_5_1_430 response, int serverIndex)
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
    // The size is fixed at 14, since every field has a constant width.
    return 14;
  }
  @Override
  public int getSize()
  {
    return getFixedSize();
  }
  @Override
  public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
  {
    // Reserves 14 - 1 = 13 bytes, exactly the four fields the static writeBody puts.
    XByteBuffer buffer = outputBuffer.need(getSize() - 1);
    PseudoMotionNotifyEventEnvelope_5_1_430.writeBody(response, buffer);
  }
  @Override
  public void encode(SequenceNumberQueueEntry requestInformation, ForwarderClientState clientSequenceNumberQueue, XEncodeBuffer buffer)
  {
    // Delegates to the static encoder, which mirrors decode field for field.
    PseudoMotionNotifyEventEnvelope_5_1_430.encode(response, clientSequenceNumberQueue, buffer);
  }
}
