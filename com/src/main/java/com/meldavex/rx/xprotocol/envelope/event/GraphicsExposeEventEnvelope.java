/*
 * Converts an X GraphicsExpose event between three forms: the 28-byte body of its 32-byte wire
 * form, a compact encoding that keys the drawable id on the client's drawable cache, and a
 * RawGraphicsExposeEvent wrapped with a server id. The factory forwards reads and decodes to the
 * static methods here. The instance writeBody and encode pass the wrapped event to the static
 * writers. The field order (drawable, x, y, width, height, minor opcode, count, major opcode) must
 * match across readBody and writeBody, and across decode and encode, since neither side tags its
 * fields.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.event.RawGraphicsExposeEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

/** X Protocol: 'GraphicsExpose' event envelope */
public final class GraphicsExposeEventEnvelope extends XEventEnvelope<RawGraphicsExposeEvent> {
  
  public static final IEventFactory<RawGraphicsExposeEvent> factory = new IEventFactory<RawGraphicsExposeEvent>() {
    
    @Override
    public EventCode getEventCode() { return EventCode.GraphicsExpose; }
    
    @Override
    public boolean hasSequenceNumber() { return true; }
    
    @Override
    public int getFixedSize() { return 32; }
    
    @Override
    public GraphicsExposeEventEnvelope create(final int serverId, final RawGraphicsExposeEvent event) {
      return new GraphicsExposeEventEnvelope(event, serverId);
    }
    
    // The header detail byte is dropped because this event keeps no value from it.
    @Override
    public GraphicsExposeEventEnvelope readBody(final int serverId, final int clientId, final boolean xtest, final byte detail, final long sequenceNumber,
                                                final XByteBuffer in) {
      return GraphicsExposeEventEnvelope.readBody(serverId, clientId, xtest, sequenceNumber, in);
    }
    
    @Override
    public GraphicsExposeEventEnvelope decode(final int serverId, final boolean xtest, final long sequenceNumber, final ForwarderClientState clientCache,
                                              final XDecodeBuffer in) {
      return GraphicsExposeEventEnvelope.decode(serverId, xtest, sequenceNumber, clientCache, in);
    }
    
  };
  
  
  public static GraphicsExposeEventEnvelope create(final int serverId, final int clientId, final boolean xtest, final long sequenceNumber, final RawDRAWABLE drawable,
                                                   final int x, final int y, final int width, final int height, final int minorOpCode, final int subCount,
                                                   final int majorOpCode) {
      
    final RawGraphicsExposeEvent impl = new RawGraphicsExposeEvent(clientId, xtest, sequenceNumber, drawable, x, y, width, height, minorOpCode, subCount, majorOpCode);
    return new GraphicsExposeEventEnvelope(impl, serverId);
      
  }
  
  /**
   * Consumes 28 bytes: a 4-byte drawable id, six 16-bit values (12 bytes), a 1-byte major opcode
   * and 11 padding bytes.
   */
  public static GraphicsExposeEventEnvelope readBody(final int serverId, final int clientId, final boolean xtest, final long sequenceNumber, final XByteBuffer in) {
      
    final int drawableid = in.getCARD32asInt();
    final RawDRAWABLE drawable = new RawDRAWABLE(drawableid);
    
    // x and y use the same CARD16 reader as width and height, so they come back through the same
    // unsigned 16-bit path.
    final int x = in.getCARD16();
    final int y = in.getCARD16();
    final int width = in.getCARD16();
    final int height = in.getCARD16();
    
    final int minorOpCode = in.getCARD16();
    final int count = in.getCARD16();
    final int majorOpCode = in.getCARD8asInt();
    in.skipPAD8(11);
      
    final RawGraphicsExposeEvent impl = new RawGraphicsExposeEvent(clientId, xtest, sequenceNumber, drawable, x, y, width, height, minorOpCode, count, majorOpCode);
    return new GraphicsExposeEventEnvelope(impl, serverId);
      
  }
  
  /**
   * Mirror of readBody; it must write the same fields in the same order so the 28 bytes
   * round-trip.
   */
  public static void writeBody(final RawGraphicsExposeEvent impl, final XByteBuffer buf) {
    buf.putCARD32asInt(impl.drawableID.xid);
    buf.putCARD16(impl.x);
    buf.putCARD16(impl.y);
    buf.putCARD16(impl.width);
    buf.putCARD16(impl.height);
    buf.putCARD16(impl.minorOpCode);
    buf.putCARD16(impl.count);
    buf.putCARD8asInt(impl.majorOpCode);
    buf.putPAD8(11);
  }
  
  /**
   * Reverses encode. Padding is not part of the compact form, so only the fields themselves are
   * decoded, and the client id is taken from the cache index.
   */
  public static GraphicsExposeEventEnvelope decode(final int serverId, final boolean xtest, final long sequenceNumber, final ForwarderClientState clientCache,
                                                   final XDecodeBuffer in) {
    
    // The one-bit flag selects the width: 1 for a full 32-bit id, 0 for an id that fitted in 29
    // bits.
    final int drawableid = (in.readLowOrderNBits(1) == /*uncompressed*/1) ? in.decodeCARD32asInt(clientCache.responseCache.drawableCache, 32) :
                                                                            in.decodeCARD32asInt(clientCache.responseCache.drawableCache, 29);
    final RawDRAWABLE drawable = new RawDRAWABLE(drawableid);
    
    final int x = in.decodeCARD16();
    final int y = in.decodeCARD16();
    final int width = in.decodeCARD16();
    final int height = in.decodeCARD16();
    
    final int minorOpCode = in.decodeCARD16();
    final int count = in.decodeCARD16();
    final int majorOpCode = in.decodeCARD8asInt();
      
    final RawGraphicsExposeEvent impl = new RawGraphicsExposeEvent(clientCache.index, xtest, sequenceNumber, drawable, x, y, width, height, minorOpCode, count,
                                                                   majorOpCode);
    
    return new GraphicsExposeEventEnvelope(impl, serverId);
    
  }
  
  /**
   * Writes the drawable id first and then the seven numeric fields, in the exact order decode
   * reads them back.
   */
  public static void encode(final RawGraphicsExposeEvent impl, final ForwarderClientState clientCache, final XEncodeBuffer out) {
    
    // An id with any of its top three bits set, such as 0x40000010, needs all 32 bits and gets a
    // flag of 1. Otherwise, as with 0x01A00003, 29 bits hold the id and the flag is 0.
    if((impl.drawableID.xid & 0xE0000000) != 0) {      
      out.writeLowOrderNBits(/*uncompressed*/1, 1);
      out.encodeCARD32asInt(impl.drawableID.xid, clientCache.responseCache.drawableCache, 32);
    } else {
      out.writeLowOrderNBits(/*compressed*/0, 1);
      out.encodeCARD32asInt(impl.drawableID.xid, clientCache.responseCache.drawableCache, 29);
    }
    
    // The 16-bit and 8-bit fields are encoded without width flags, so decode reads them
    // unconditionally.
    out.encodeCARD16(impl.x);
    out.encodeCARD16(impl.y);
    out.encodeCARD16(impl.width);
    out.encodeCARD16(impl.height);
    out.encodeCARD16(impl.minorOpCode);
    out.encodeCARD16(impl.count);
    out.encodeCARD8asInt(impl.majorOpCode);
    
  }
  
  
  
  public GraphicsExposeEventEnvelope(final RawGraphicsExposeEvent impl, final int serverId) {
    super(impl, serverId);
  }
  
  
  
  @Override
  public int getFixedSize() { return 32; }
  
  @Override
  public int getSize()      { return 32; }
  
  @Override
  public void writeBody(final OutputBuffer<XByteBuffer> out) {
    // Requests 28 bytes, matching what the static writeBody emits; the remaining 4 of the 32 are
    // not written here.
    final XByteBuffer buf = out.need(28);
    writeBody(response, buf);
  }
  
  @Override
  public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XEncodeBuffer out) {
    encode(response, clientCache, out);
  }
  
}
