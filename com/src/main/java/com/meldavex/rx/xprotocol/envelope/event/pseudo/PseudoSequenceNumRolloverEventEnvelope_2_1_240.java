/*
 * Converts a sequence-number rollover pseudo event whose body is a single four-byte signed length.
 * The conversion runs between the raw event object, a plain byte buffer and the compressed stream.
 * Incoming bytes reach the static readBody or decode through the factory, and each returns a new
 * envelope bound to a server index. Outgoing data flows from the instance writeBody and encode
 * into the static writers, using the held response. Every reader and writer handles the same
 * single field, and both size methods count it as five bytes.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSequenceNumRolloverEvent_2_1_240;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical 
final public class PseudoSequenceNumRolloverEventEnvelope_2_1_240 extends XEventEnvelope<PseudoRawSequenceNumRolloverEvent_2_1_240>
{
  // ==================================================================================================================
  // Factory
  // ------------------------------------------------------------------------------------------------------------------
  public final static IEventFactory<PseudoRawSequenceNumRolloverEvent_2_1_240> factory = new IEventFactory<PseudoRawSequenceNumRolloverEvent_2_1_240>() {
    @Override
    public EventCode getEventCode() { return EventCode.SequenceNumRollover; }
    
    @Override
    public boolean hasSequenceNumber() { return false; }

    // Five bytes: the four-byte length body plus one byte that writeBody does not write.
    @Override
    public int getFixedSize() { return 5; }

    @Override
    public PseudoSequenceNumRolloverEventEnvelope_2_1_240 create(int serverIndex, PseudoRawSequenceNumRolloverEvent_2_1_240 e) {
      return new PseudoSequenceNumRolloverEventEnvelope_2_1_240(e, serverIndex);
    }
    
    @Override
    public PseudoSequenceNumRolloverEventEnvelope_2_1_240 readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequence, XByteBuffer buffer) { 
      // The header's sendEvent, detail and sequence arguments do not reach the result. Only the
      // two indexes and the length read from the body do.
      final PseudoSequenceNumRolloverEventEnvelope_2_1_240 event = PseudoSequenceNumRolloverEventEnvelope_2_1_240.readBody(serverIndex, clientIndex, buffer);
      return event;
    }
    
    @Override
    public PseudoSequenceNumRolloverEventEnvelope_2_1_240 decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      final PseudoSequenceNumRolloverEventEnvelope_2_1_240 event = PseudoSequenceNumRolloverEventEnvelope_2_1_240.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
      return event;
    }
  };
  // ==================================================================================================================

  // ==================================================================================================================
  // Static Methods
  // ------------------------------------------------------------------------------------------------------------------
  static public PseudoSequenceNumRolloverEventEnvelope_2_1_240 create(int serverIndex, int client, int length)
  {
    // Wraps the caller's length unchanged, with no check, in a raw event for the given client and
    // server.
    PseudoRawSequenceNumRolloverEvent_2_1_240 rawResponse = new PseudoRawSequenceNumRolloverEvent_2_1_240(client, length);
    PseudoSequenceNumRolloverEventEnvelope_2_1_240 responseEnvelope = new PseudoSequenceNumRolloverEventEnvelope_2_1_240(rawResponse, serverIndex);
    return responseEnvelope;
  }
  // ==================================================================================================================
  
  // ==================================================================================================================
  // Body serialization
  // ------------------------------------------------------------------------------------------------------------------
  static public PseudoSequenceNumRolloverEventEnvelope_2_1_240 readBody(int serverIndex, int clientIndex, XByteBuffer buffer) {
    // The body holds nothing but this INT32, and it is the only field that writeBody, encode and
    // decode handle.
    final int length = buffer.getINT32();

    // clientIndex is supplied by the caller because the body has no client field.
    final PseudoRawSequenceNumRolloverEvent_2_1_240 event = new PseudoRawSequenceNumRolloverEvent_2_1_240(clientIndex, length);
    
    final PseudoSequenceNumRolloverEventEnvelope_2_1_240 responseEnvelope = new PseudoSequenceNumRolloverEventEnvelope_2_1_240(event, serverIndex);
    
    return responseEnvelope;
  }
  /**
   * Writes the four bytes that readBody reads. The caller must have reserved them, as the instance
   * writeBody does with need(4).
   */
  static public void writeBody(PseudoRawSequenceNumRolloverEvent_2_1_240 event, XByteBuffer buffer) {
    buffer.putINT32(event.length);
  }
  // ==================================================================================================================
  
  // ==================================================================================================================
  // Encoding/Decoding
  // ------------------------------------------------------------------------------------------------------------------
  static public PseudoSequenceNumRolloverEventEnvelope_2_1_240 decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState client_cache, XDecodeBuffer buffer) {
    // Mirrors encode, which writes only this compressed INT32.
    final int length     = buffer.decodeINT32();
    
    // The client index comes from client_cache.index, so decode needs a non-null client_cache even
    // though only the length travels in the stream.
    final PseudoRawSequenceNumRolloverEvent_2_1_240 rawevent = new PseudoRawSequenceNumRolloverEvent_2_1_240(client_cache.index, length);

    final PseudoSequenceNumRolloverEventEnvelope_2_1_240 xevent = new PseudoSequenceNumRolloverEventEnvelope_2_1_240(rawevent, serverIndex);
  
    return xevent;
  }
  static public void encode(PseudoRawSequenceNumRolloverEvent_2_1_240 event, 
                    ForwarderClientState clientCache, 
                    XEncodeBuffer buffer) 
  {
    // clientCache is not read, so the compressed output is just the length.
    buffer.encodeINT32(event.length);
  }
  // ==================================================================================================================
  
  // ==================================================================================================================
  // Class Implementation
  // ------------------------------------------------------------------------------------------------------------------
  public PseudoSequenceNumRolloverEventEnvelope_2_1_240(PseudoRawSequenceNumRolloverEvent_2_1_240 response, int serverIndex)
  {
    super(response, serverIndex);
  }

  @Override
  public int getSize()
  {
    // Same value as getFixedSize: one more than the four bytes that writeBody reserves.
    return 5;
  }
  
  @Override
  public void writeBody(OutputBuffer<XByteBuffer> to) {
    // Asks the output for exactly four bytes, which is all the static writer puts into the
    // returned buffer.
    final XByteBuffer buffer = to.need(4);
    PseudoSequenceNumRolloverEventEnvelope_2_1_240.writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry client_cache, ForwarderClientState requestor_client_cache, XEncodeBuffer buffer)
  {
    // The queue entry is not passed on, so the encoding depends only on the response.
    PseudoSequenceNumRolloverEventEnvelope_2_1_240.encode(response, requestor_client_cache, buffer);
  }

  @Override
  public boolean hasSequenceNumber() {
    return false;
  }
  
  @Override
  public int getFixedSize() {
    return 5;
  }
  // ==================================================================================================================
}
