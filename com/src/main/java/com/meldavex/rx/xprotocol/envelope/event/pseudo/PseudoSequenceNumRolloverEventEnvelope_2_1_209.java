/*
 * Converts a sequence-number rollover pseudo event between three forms: the raw event object, a
 * plain byte buffer and the compressed stream. Incoming data enters through the static factory.
 * Its readBody and decode call the matching static methods, which read a four-byte length, a
 * one-byte detail and a two-byte sequence in that fixed order, then wrap the result in an envelope
 * tied to a server index. Outgoing data goes through the instance writeBody and encode, which hand
 * the held response to the static writers. Each reader and writer pair must therefore keep the
 * same field order and widths.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSequenceNumRolloverEvent_2_1_209;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical 
final public class PseudoSequenceNumRolloverEventEnvelope_2_1_209 extends XEventEnvelope<PseudoRawSequenceNumRolloverEvent_2_1_209>
{
  // ==================================================================================================================
  // Factory
  // ------------------------------------------------------------------------------------------------------------------
  public final static IEventFactory<PseudoRawSequenceNumRolloverEvent_2_1_209> factory = new IEventFactory<PseudoRawSequenceNumRolloverEvent_2_1_209>() {
    @Override
    public EventCode getEventCode() { return EventCode.SequenceNumRollover; }
    
    @Override
    public boolean hasSequenceNumber() { return false; }

    // Eight bytes: the seven body bytes of length (4), detail (1) and sequence (2), plus one byte
    // that writeBody does not write.
    @Override
    public int getFixedSize() { return 8; }

    @Override
    public PseudoSequenceNumRolloverEventEnvelope_2_1_209 create(int serverIndex, PseudoRawSequenceNumRolloverEvent_2_1_209 e) {
      return new PseudoSequenceNumRolloverEventEnvelope_2_1_209(e, serverIndex);
    }
    
    @Override
    public PseudoSequenceNumRolloverEventEnvelope_2_1_209 readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequence, XByteBuffer buffer) { 
      // Only serverIndex, clientIndex and the buffer feed the result. The detail and sequence kept
      // in the event are the ones read from the body, not the header arguments passed in here.
      final PseudoSequenceNumRolloverEventEnvelope_2_1_209 event = PseudoSequenceNumRolloverEventEnvelope_2_1_209.readBody(serverIndex, clientIndex, buffer);
      return event;
    }
    
    @Override
    public PseudoSequenceNumRolloverEventEnvelope_2_1_209 decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      final PseudoSequenceNumRolloverEventEnvelope_2_1_209 event = PseudoSequenceNumRolloverEventEnvelope_2_1_209.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
      return event;
    }
  };
  // ==================================================================================================================

  // ==================================================================================================================
  // Static Methods
  // ------------------------------------------------------------------------------------------------------------------
  static public PseudoSequenceNumRolloverEventEnvelope_2_1_209 create(int serverIndex, int client,
                                                                          int length,
                                                                          int detail,
                                                                          int sequence)
  {
    // The caller's values are used as given, with no range checks, even though detail and sequence
    // are later written as a CARD8 and a CARD16.
    PseudoRawSequenceNumRolloverEvent_2_1_209 rawResponse = new PseudoRawSequenceNumRolloverEvent_2_1_209(client,
                                                                                                              length,
                                                                                                              detail,
                                                                                                              sequence);
    PseudoSequenceNumRolloverEventEnvelope_2_1_209 responseEnvelope = new PseudoSequenceNumRolloverEventEnvelope_2_1_209(rawResponse, serverIndex);
    return responseEnvelope;
  }
  // ==================================================================================================================
  
  // ==================================================================================================================
  // Body serialization
  // ------------------------------------------------------------------------------------------------------------------
  static public PseudoSequenceNumRolloverEventEnvelope_2_1_209 readBody(int serverIndex, int clientIndex, XByteBuffer buffer) {
    // The field order is length, detail, sequence, seven bytes in all. writeBody, encode, decode
    // and the size methods all depend on this exact order and width.
    final int length = buffer.getINT32();
    final int detail = buffer.getCARD8asInt();
    final int sequence = buffer.getCARD16();

    // clientIndex comes from the caller, not from the buffer, because the body carries no client
    // field.
    final PseudoRawSequenceNumRolloverEvent_2_1_209 event = new PseudoRawSequenceNumRolloverEvent_2_1_209(clientIndex,
                                                                    length,
                                                                    detail,
                                                                    sequence);
    
    final PseudoSequenceNumRolloverEventEnvelope_2_1_209 responseEnvelope = new PseudoSequenceNumRolloverEventEnvelope_2_1_209(event, serverIndex);
    
    return responseEnvelope;
  }
  /**
   * Writes the same three fields that readBody reads, in the same order. The caller must have
   * reserved seven bytes, as the instance writeBody does.
   */
  static public void writeBody(PseudoRawSequenceNumRolloverEvent_2_1_209 event, XByteBuffer buffer) {
    buffer.putINT32(event.length);
    buffer.putCARD8asInt(event.detail);
    buffer.putCARD16(event.sequence);
  }
  // ==================================================================================================================
  
  // ==================================================================================================================
  // Encoding/Decoding
  // ------------------------------------------------------------------------------------------------------------------
  static public PseudoSequenceNumRolloverEventEnvelope_2_1_209 decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState client_cache, XDecodeBuffer buffer) {
    // Reads the compressed form of the same three fields in the same order that encode writes
    // them. sendEvent and sequenceNumber are not consulted.
    final int length     = buffer.decodeINT32();
    final int detail     = buffer.decodeCARD8asInt();
    final int sequence   = buffer.decodeCARD16();
    
    // The client index is taken from client_cache.index, so a null client_cache throws
    // NullPointerException before the event is built.
    final PseudoRawSequenceNumRolloverEvent_2_1_209 rawevent = new PseudoRawSequenceNumRolloverEvent_2_1_209(client_cache.index,
                                                                       length,
                                                                       detail,
                                                                       sequence);

    final PseudoSequenceNumRolloverEventEnvelope_2_1_209 xevent = new PseudoSequenceNumRolloverEventEnvelope_2_1_209(rawevent, serverIndex);
  
    return xevent;
  }
  /**
   * Compressed counterpart of writeBody. clientCache is not read, so the output depends only on
   * the three event fields.
   */
  static public void encode(PseudoRawSequenceNumRolloverEvent_2_1_209 event, 
                    ForwarderClientState clientCache, 
                    XEncodeBuffer buffer) 
  {
    buffer.encodeINT32(event.length);
    buffer.encodeCARD8asInt(event.detail);
    buffer.encodeCARD16(event.sequence);
  }
  // ==================================================================================================================
  
  // ==================================================================================================================
  // Class Implementation
  // ------------------------------------------------------------------------------------------------------------------
  public PseudoSequenceNumRolloverEventEnvelope_2_1_209(PseudoRawSequenceNumRolloverEvent_2_1_209 response, int serverIndex)
  {
    super(response, serverIndex);
  }

  @Override
  public int getSize()
  {
    // Same value as getFixedSize: one byte more than the seven that writeBody reserves.
    return 8;
  }
  
  @Override
  public void writeBody(OutputBuffer<XByteBuffer> to) {
    // Reserves exactly the seven body bytes that the static writeBody fills. The eighth byte
    // counted by getSize lies outside this body.
    final XByteBuffer buffer = to.need(7);
    PseudoSequenceNumRolloverEventEnvelope_2_1_209.writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry client_cache, ForwarderClientState requestor_client_cache, XEncodeBuffer buffer)
  {
    // Only requestor_client_cache is passed on, so the queue entry given as client_cache has no
    // effect on the encoding.
    PseudoSequenceNumRolloverEventEnvelope_2_1_209.encode(response, requestor_client_cache, buffer);
  }

  @Override
  public boolean hasSequenceNumber() {
    return false;
  }
  
  @Override
  public int getFixedSize() {
    return 8;
  }
  // ==================================================================================================================
}
