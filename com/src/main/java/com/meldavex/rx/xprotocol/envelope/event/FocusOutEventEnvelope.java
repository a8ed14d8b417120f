/*
 * Converts an X FocusOut event between three forms: the 28-byte body of its 32-byte wire event, a
 * compact bit-level encoding that routes the window id through the client's window cache, and a
 * RawFocusOutEvent wrapped with a server id. The shared factory forwards reads and decodes to the
 * static methods here. The instance writeBody and encode pass the wrapped event to the static
 * writers. readBody and writeBody must mirror each other, as must decode and encode, because
 * neither side tags its fields.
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
import com.meldavex.rx.xserver.clientconnector.event.RawFocusOutEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/** X Protocol: 'FocusOut' event envelope */
public final class FocusOutEventEnvelope extends XEventEnvelope<RawFocusOutEvent> {
  
  /**
   * Stateless factory whose fixed size of 32 and sequence-number flag apply to every FocusOut
   * event.
   */
  public static final IEventFactory<RawFocusOutEvent> factory = new IEventFactory<RawFocusOutEvent>() {
    
    @Override
    public EventCode getEventCode() { return EventCode.FocusOut; }
    
    @Override
    public boolean hasSequenceNumber() { return true; }
    
    @Override
    public int getFixedSize() { return 32; }
    
    @Override
    public FocusOutEventEnvelope create(final int serverId, final RawFocusOutEvent event) {
      return new FocusOutEventEnvelope(event, serverId);
    }
    
    @Override
    public FocusOutEventEnvelope readBody(final int serverId, final int clientId, final boolean xtest, final byte detail, final long sequenceNumber,
                                          final XByteBuffer in) {
      return FocusOutEventEnvelope.readBody(serverId, clientId, xtest, detail, sequenceNumber, in);
    }
    
    @Override
    public FocusOutEventEnvelope decode(final int serverId, final boolean xtest, final long sequenceNumber, final ForwarderClientState clientCache,
                                        final XDecodeBuffer in) {
      return FocusOutEventEnvelope.decode(serverId, xtest, sequenceNumber, clientCache, in);
    }
    
  };
  
  
  public static FocusOutEventEnvelope create(final int serverId, final int clientId, final boolean xtest, final long sequenceNumber, final int detail, final RawWINDOW event,
                                             final int mode) {
    
    final RawFocusOutEvent impl = new RawFocusOutEvent(clientId, xtest, sequenceNumber, detail, event, mode);
    return new FocusOutEventEnvelope(impl, serverId);
    
  }
  
  /**
   * Consumes 28 bytes in this order: a 4-byte window id, a 1-byte mode and 23 padding bytes.
   */
  public static FocusOutEventEnvelope readBody(final int serverId, final int clientId, final boolean xtest, final byte header, final long sequenceNumber,
                                               final XByteBuffer in) {
    
    // Masking turns the signed header byte into the range 0..255, so a byte of -1 yields 255
    // rather than -1.
    final int detail = header & 0xFF;
    
    final int xid = in.getCARD32asInt();
    final RawWINDOW event = new RawWINDOW(xid);
    
    final int mode = in.getCARD8asInt();
    in.skipPAD8(23);
      
    final RawFocusOutEvent impl = new RawFocusOutEvent(clientId, xtest, sequenceNumber, detail, event, mode);
    return new FocusOutEventEnvelope(impl, serverId);
    
  }
  
  /**
   * Writes the same 28-byte layout, in the same order, that readBody consumes.
   */
  public static void writeBody(final RawFocusOutEvent impl, final XByteBuffer buf) {
    buf.putCARD32asInt(impl.event.xid);
    buf.putCARD8asInt(impl.mode);
    buf.putPAD8(23);
  }
  
  /**
   * Reads fields in the order encode wrote them: detail, a one-bit width flag, the window id, then
   * mode. The compact form carries no padding, and the client id comes from the cache index rather
   * than from a parameter.
   */
  public static FocusOutEventEnvelope decode(final int serverId, final boolean xtest, final long sequenceNumber, final ForwarderClientState clientCache,
                                             final XDecodeBuffer in) {
      
    final int detail = in.decodeCARD8asInt();
    
    // A flag of 1 means the id was sent in all 32 bits, and 0 means it fitted in 29, as chosen in
    // encode.
    final int eventid = (in.readLowOrderNBits(1) == /*uncompressed*/1) ? in.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) :
                                                                         in.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
    final RawWINDOW event = new RawWINDOW(eventid);
                                                               
    final int mode = in.decodeCARD8asInt();
    
    final RawFocusOutEvent impl = new RawFocusOutEvent(clientCache.index, xtest, sequenceNumber, detail, event, mode);
    
    return new FocusOutEventEnvelope(impl, serverId);
    
  }
  
  public static void encode(final RawFocusOutEvent impl, final ForwarderClientState clientCache, final XEncodeBuffer out) {
    
    out.encodeCARD8asInt(impl.focusDetail);
    
    // If any of the top three bits is set, the id cannot fit in 29 bits, so a flag of 1 and a
    // 32-bit encoding are written. For example, 0x00400001 takes the 29-bit path, while 0x20000001
    // takes the 32-bit path.
    if((impl.event.xid & 0xE0000000) != 0) {      
      out.writeLowOrderNBits(/*uncompressed*/1, 1);
      out.encodeCARD32asInt(impl.event.xid, clientCache.responseCache.windowCache, 32);
    } else {
      out.writeLowOrderNBits(/*compressed*/0, 1);
      out.encodeCARD32asInt(impl.event.xid, clientCache.responseCache.windowCache, 29);
    }
    
    out.encodeCARD8asInt(impl.mode);
    
  }
  
  
  
  public FocusOutEventEnvelope(final RawFocusOutEvent impl, final int serverId) {
    super(impl, serverId);
  }
  
  
  
  @Override
  public int getFixedSize() { return 32; }
  
  @Override
  public int getSize()      { return 32; }
  
  @Override
  public void writeBody(final OutputBuffer<XByteBuffer> out) {
    // Reserves 28 bytes, exactly what the static writeBody emits; the other 4 of the 32 bytes are
    // not written by this method.
    final XByteBuffer buf = out.need(28);
    writeBody(response, buf);
  }
  
  @Override
  public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer out) {
    encode(response, clientCache, out);
  }
  
}
