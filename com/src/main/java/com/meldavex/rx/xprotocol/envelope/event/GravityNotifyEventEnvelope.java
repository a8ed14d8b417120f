/*
 * Converts an X GravityNotify event, which carries two window ids and a signed x/y position,
 * between three forms: the 28-byte body of its 32-byte wire form, a compact encoding that sends
 * both ids through the client's window cache, and a RawGravityNotifyEvent wrapped with a server
 * id. The factory delegates to the static readBody and decode. The instance writeBody and encode
 * pass the wrapped event to the static writers. Each reader must consume fields in exactly the
 * order its paired writer produced them.
 */
package com.meldavex.rx.xprotocol.envelope.event;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawGravityNotifyEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/** X Protocol: 'GravityNotify' event envelope */
public final class GravityNotifyEventEnvelope extends XEventEnvelope<RawGravityNotifyEvent> {
  
  public static final IEventFactory<RawGravityNotifyEvent> factory = new IEventFactory<RawGravityNotifyEvent>() {
    
    @Override
    public EventCode getEventCode() { return EventCode.GravityNotify; }
    
    @Override
    public boolean hasSequenceNumber() { return true; }
    
    @Override
    public int getFixedSize() { return 32; }
    
    @Override
    public GravityNotifyEventEnvelope create(final int serverId, final RawGravityNotifyEvent event) {
      return new GravityNotifyEventEnvelope(event, serverId);
    }
    
    // The detail byte is not used by this event and is dropped.
    @Override
    public GravityNotifyEventEnvelope readBody(final int serverId, final int clientId, final boolean xtest, final byte detail, final long sequenceNumber,
                                               final XByteBuffer in) {
      return GravityNotifyEventEnvelope.readBody(serverId, clientId, xtest, sequenceNumber, in);
    }
    
    @Override
    public GravityNotifyEventEnvelope decode(final int serverId, final boolean xtest, final long sequenceNumber, final ForwarderClientState clientCache,
                                             final XDecodeBuffer in) {
      return GravityNotifyEventEnvelope.decode(serverId, xtest, sequenceNumber, clientCache, in);
    }
    
  };

  
  public static GravityNotifyEventEnvelope create(final int serverId, final int clientId, final boolean xtest, final long sequenceNumber, final RawWINDOW event,
                                                  final RawWINDOW window, final short x, final short y) {
      
    final RawGravityNotifyEvent impl = new RawGravityNotifyEvent(clientId, xtest, sequenceNumber, event, window, x, y);
    return new GravityNotifyEventEnvelope(impl, serverId);
    
  }
  
  /**
   * Consumes 28 bytes: the event window id, the window id, x, y and then 16 padding bytes.
   */
  public static GravityNotifyEventEnvelope readBody(final int serverId, final int clientId, final boolean xtest, final long sequenceNumber, final XByteBuffer in) {
    
    final int eventid = in.getCARD32asInt();
    final RawWINDOW event = new RawWINDOW(eventid);
    
    final int windowid = in.getCARD32asInt();
    final RawWINDOW window = new RawWINDOW(windowid);
    
    // Unlike the other fields, x and y are read as signed 16-bit values, so negative positions
    // keep their sign.
    final short x = in.getINT16();
    final short y = in.getINT16();
    in.skipPAD8(16);
      
    final RawGravityNotifyEvent impl = new RawGravityNotifyEvent(clientId, xtest, sequenceNumber, event, window, x, y);
    return new GravityNotifyEventEnvelope(impl, serverId);
    
  }
  
  /**
   * Mirror of readBody; writing the two ids in a different order would swap event and window on
   * the reading side.
   */
  public static void writeBody(final RawGravityNotifyEvent impl, final XByteBuffer buf) {
    buf.putCARD32asInt(impl.event.xid);
    buf.putCARD32asInt(impl.window.xid);
    buf.putINT16(impl.x);
    buf.putINT16(impl.y);
    buf.putPAD8(16);
  }
  
  /**
   * Reads each id with its own width flag, then the signed coordinates. The client id comes from
   * the cache index.
   */
  public static GravityNotifyEventEnvelope decode(final int serverId, final boolean xtest, final long sequenceNumber, final ForwarderClientState clientCache,
                                                  final XDecodeBuffer in) {
    
    final int eventid = (in.readLowOrderNBits(1) == /*uncompressed*/1) ? in.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) :
                                                                         in.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
    final RawWINDOW event = new RawWINDOW(eventid);
    
    // The second id has its own flag, so one id can take 29 bits while the other takes 32.
    final int windowid = (in.readLowOrderNBits(1) == /*uncompressed*/1) ? in.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) :
                                                                          in.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
    final RawWINDOW window = new RawWINDOW(windowid);
    
    final short x = in.decodeINT16();
    final short y = in.decodeINT16();
      
    final RawGravityNotifyEvent impl = new RawGravityNotifyEvent(clientCache.index, xtest, sequenceNumber, event, window, x, y);
    return new GravityNotifyEventEnvelope(impl, serverId);
    
  }
  
  /**
   * Each id is flagged and encoded on its own against the same window cache, event first and then
   * window, which is the order decode expects.
   */
  public static void encode(final RawGravityNotifyEvent impl, final ForwarderClientState clientCache, final XEncodeBuffer out) {
    
    if((impl.event.xid & 0xE0000000) != 0) {      
      out.writeLowOrderNBits(/*uncompressed*/1, 1);
      out.encodeCARD32asInt(impl.event.xid, clientCache.responseCache.windowCache, 32);
    } else {
      out.writeLowOrderNBits(/*compressed*/0, 1);
      out.encodeCARD32asInt(impl.event.xid, clientCache.responseCache.windowCache, 29);
    }
    
    // The same width test as above; for example, window 0x00600002 has its top three bits clear
    // and is sent in 29 bits with a flag of 0.
    if((impl.window.xid & 0xE0000000) != 0) {      
      out.writeLowOrderNBits(/*uncompressed*/1, 1);
      out.encodeCARD32asInt(impl.window.xid, clientCache.responseCache.windowCache, 32);
    } else {
      out.writeLowOrderNBits(/*compressed*/0, 1);
      out.encodeCARD32asInt(impl.window.xid, clientCache.responseCache.windowCache, 29);
    }
    
    // Encoded as signed values to match decodeINT16 in decode.
    out.encodeINT16(impl.x);
    out.encodeINT16(impl.y);
    
  }
  
  
  
  public GravityNotifyEventEnvelope(final RawGravityNotifyEvent impl, final int serverId) {
    super(impl, serverId);
  }
  
  
  
  @Override
  public int getFixedSize() { return 32; }
  
  @Override
  public int getSize()      { return 32; }
  
  @Override
  public void writeBody(final OutputBuffer<XByteBuffer> out) {
    // Reserves exactly the 28 bytes the static writeBody fills; the other 4 bytes of the 32-byte
    // event are not written here.
    final XByteBuffer buf = out.need(28);
    writeBody(response, buf);
  }
  
  @Override
  public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer out) {
    encode(response, clientCache, out);
  }
  
}
