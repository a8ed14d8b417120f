/*
 * Converts a server-copied pseudo event, made of a success flag, a byte count and a byte list,
 * between the raw event object, a plain byte buffer and the compressed stream. The factory hands
 * incoming data to the static readBody or decode, and the instance writeBody and encode pass the
 * held response to the static writers. The body length depends on the list, so getSize and
 * writeBody derive it from response.bytes each time they are called, and getFixedSize reports 0.
 * Reader and writer pairs share one field order: success, count, then the list.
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
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawServerCopiedEvent;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

final public class PseudoServerCopiedEventEnvelope extends XEventEnvelope<PseudoRawServerCopiedEvent>
{
  // ==================================================================================================================
  // Factory
  // ------------------------------------------------------------------------------------------------------------------
  public final static IEventFactory<PseudoRawServerCopiedEvent> factory = new IEventFactory<PseudoRawServerCopiedEvent>() {
    @Override
    public EventCode getEventCode() { return EventCode.CopiedServer; }
  
    @Override
    public boolean hasSequenceNumber() { return false; }

    @Override
    public int getFixedSize() { return 0; }
    
    @Override
    public PseudoServerCopiedEventEnvelope create(int serverIndex, PseudoRawServerCopiedEvent e) {
      return new PseudoServerCopiedEventEnvelope(e, serverIndex);
    }
    
    @Override
    public PseudoServerCopiedEventEnvelope readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequence, XByteBuffer buffer) { 
      // clientIndex, sendEvent, detail and sequence do not reach the event, since the raw event
      // holds only success, nBytes and bytes.
      final PseudoServerCopiedEventEnvelope event = PseudoServerCopiedEventEnvelope.readBody(serverIndex, buffer);
      return event;
    }
    
    @Override
    public PseudoServerCopiedEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      final PseudoServerCopiedEventEnvelope event = PseudoServerCopiedEventEnvelope.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
      return event;
    }
  };
  // ==================================================================================================================

  // ==================================================================================================================
  // Size
  // ------------------------------------------------------------------------------------------------------------------
  public static int getSize(PseudoRawServerCopiedEvent response) {
    // The 10 counts the five body bytes of success (1) and nBytes (4), plus five bytes outside the
    // body. writeBody subtracts those five again.
    int size = 10;
    
    size += (response.bytes.length);
    
    // For a six-byte list the total is 16 + pad(6), and writeBody then reserves 11 + pad(6).
    size += XByteBuffer.pad(response.bytes.length);
    
    return size;
  }
  // ==================================================================================================================
  
  // ==================================================================================================================
  // Static Methods
  // ------------------------------------------------------------------------------------------------------------------
  static public PseudoServerCopiedEventEnvelope create(int serverIndex, 
      int success, 
      int nBytes, 
      byte[] bytes)
  {
    // nBytes is stored as given and not checked against bytes.length. writeBody writes nBytes,
    // while getSize and the list writer use the array, so the two must match for the reserved
    // space and the written count to agree.
    PseudoRawServerCopiedEvent rawResponse = new PseudoRawServerCopiedEvent(success,
        nBytes,
        bytes);
    
    PseudoServerCopiedEventEnvelope responseEnvelope = new PseudoServerCopiedEventEnvelope(rawResponse, serverIndex);
    
    return responseEnvelope;
  }
  // ==================================================================================================================
  
  // ==================================================================================================================
  // Body serialization
  // ------------------------------------------------------------------------------------------------------------------
  static public PseudoServerCopiedEventEnvelope readBody(int serverIndex, XByteBuffer buffer) {
    // The order is the success byte, the four-byte count, then the list, and writeBody follows the
    // same order.
    final int success = buffer.getCARD8asInt();
    final int nBytes = buffer.getCARD32asInt();
    
    // The array is sized from the count read off the wire, so a count that comes back negative
    // makes this allocation throw NegativeArraySizeException.
    final byte[] bytes = new byte[nBytes];
    // The true flag is passed here and in writeBody alike, so reading and writing call the list
    // methods with the same option.
    buffer.getLISTofINT8(bytes, true);
    
    PseudoRawServerCopiedEvent rawResponse = new PseudoRawServerCopiedEvent(success,
        nBytes,
        bytes);
    
    final PseudoServerCopiedEventEnvelope responseEnvelope = new PseudoServerCopiedEventEnvelope(rawResponse, serverIndex);
    
    return responseEnvelope;
  }
  /**
   * The caller must have room for 5 + bytes.length + pad(bytes.length) bytes, which is what the
   * instance writeBody reserves.
   */
  static public void writeBody(PseudoRawServerCopiedEvent response, XByteBuffer buffer) {
    buffer.putCARD8asInt(response.success);
    buffer.putCARD32asInt(response.nBytes);
    buffer.putLISTofINT8(response.bytes, true);
  }
  // ==================================================================================================================
  
  // ==================================================================================================================
  // Encoding/Decoding
  // ------------------------------------------------------------------------------------------------------------------
  static public PseudoServerCopiedEventEnvelope decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState client_cache, XDecodeBuffer buffer) {
    // success travels as an XBoolean enum in the compressed stream, matching encodeENUMasInt in
    // encode.
    final int success = buffer.decodeENUMasInt(XBoolean.class);
    final int nBytes = buffer.decodeCARD32asInt();
    // The decoded count sets how many list bytes are read, so the count must come before the list,
    // which is the order encode writes them in.
    final byte[] bytes = buffer.decodeLISTofINT8(nBytes);
    
    final PseudoRawServerCopiedEvent rawevent = new PseudoRawServerCopiedEvent(success,
        nBytes,
        bytes);

    final PseudoServerCopiedEventEnvelope xevent = new PseudoServerCopiedEventEnvelope(rawevent, serverIndex);
  
    return xevent;
  }
  /**
   * client_cache is not read, so the compressed output depends only on the response fields.
   */
  static public void encode(PseudoRawServerCopiedEvent response, 
                    ForwarderClientState client_cache, 
                    XEncodeBuffer buffer) 
  {
    buffer.encodeENUMasInt(response.success, XBoolean.class);
    buffer.encodeCARD32asInt(response.nBytes);
    buffer.encodeLISTofINT8(response.bytes);
  }
  // ==================================================================================================================
  
  // ==================================================================================================================
  // Class Implementation
  // ------------------------------------------------------------------------------------------------------------------
  public PseudoServerCopiedEventEnvelope(PseudoRawServerCopiedEvent e, int serverIndex)
  {
    super(e, serverIndex);
  }

  @Override
  public int getSize()
  {
    // Recomputed from the current bytes array on every call rather than cached.
    return PseudoServerCopiedEventEnvelope.getSize(response);
  }
  
  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // pad holds the full body length, which is getSize minus the five bytes not written here. For
    // a six-byte list that is 11 + pad(6).
    final int pad = PseudoServerCopiedEventEnvelope.getSize(response)-5;
    final XByteBuffer buffer = output.need(pad);
    PseudoServerCopiedEventEnvelope.writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry client_cache, ForwarderClientState requestor_client_cache, XEncodeBuffer buffer)
  {
    // Only requestor_client_cache is passed on to the static encoder, and the queue entry is not.
    PseudoServerCopiedEventEnvelope.encode(response, requestor_client_cache, buffer);
  }

  @Override
  public boolean hasSequenceNumber() {
    return false;
  }
  
  @Override
  public int getFixedSize() {
    // Returns 0 rather than a byte count because the length varies with the list, and the actual
    // length comes from getSize.
    return 0;
  }
  // ==================================================================================================================
}
