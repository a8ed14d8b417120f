/*
 * Carries the RWM iconify request, a source server index plus one window id, between the raw X
 * byte stream, a compressed stream driven by per-client caches, and playback translation. The
 * factory binds it to the REFLECTION_WINDOW_MANAGER major opcode with minor RWMIconify and routes
 * each path to the static helpers. The instance writeBody and encode reuse those helpers on the
 * wrapped request. The body layout and compression match the single-window dismiss-transients
 * envelope field for field; only the opcode and the raw request type differ.
 */
package com.meldavex.rx.xprotocol.envelope.request.rwm;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMIconifyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RWMIconifyRequestEnvelope extends XRequestEnvelope<RawRWMIconifyRequest> {
  /**
   * Marks the request as having a sequence number and not synchronous; readBody ignores the detail
   * byte and length because the body is always 8 bytes.
   */
  public static final IRequestFactory<RawRWMIconifyRequest> factory =
      new IRequestFactory<RawRWMIconifyRequest>() {
        @Override public OpCode getMajorOpCode() {
          return OpCode.REFLECTION_WINDOW_MANAGER;
        }
        @Override public Enum getMinorOpCode() {
          return ReflectionWindowManagerOpCode.RWMIconify;
        }
        @Override public boolean hasSequenceNumber() {
          return true;
        }
        @Override public boolean isSynchronous() {
          return false;
        }
    
        @Override public RWMIconifyRequestEnvelope create(RawRWMIconifyRequest request) {
          return new RWMIconifyRequestEnvelope(request);
        }
        @Override public RWMIconifyRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
          return RWMIconifyRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        @Override public RWMIconifyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
          return RWMIconifyRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
    
        // Maps the window id through translateXID and takes the client index and sequence number
        // from the translator rather than the recorded request; sourceServerIndex becomes -1.
        @Override public RawRWMIconifyRequest translate(RawRWMIconifyRequest request, ITranslator translator) {
          int sourceServerIndex = -1;
          int xid = translator.translateXID(request.window.xid);
          RawWINDOW window = new RawWINDOW(xid);
          return new RawRWMIconifyRequest(translator.getClientIndex(), translator.getSequenceNumber(), sourceServerIndex, window);
        }
      };
  
  public static RWMIconifyRequestEnvelope create(int clientIndex, long sequenceNumber, int sourceServerIndex, RawWINDOW window) {
    RawRWMIconifyRequest baseRequest = new RawRWMIconifyRequest(clientIndex, sequenceNumber, sourceServerIndex, window);
    return new RWMIconifyRequestEnvelope(baseRequest);
  }

  /**
   * Reads sourceServerIndex and then the window id, 4 bytes each, matching the order writeBody
   * uses.
   */
  public static RWMIconifyRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    int sourceServerIndex = buffer.getINT32();
    int xid = buffer.getCARD32asInt();
    RawWINDOW window = new RawWINDOW(xid);
    RawRWMIconifyRequest baseRequest = new RawRWMIconifyRequest(clientIndex, sequenceNumber, sourceServerIndex, window);
    return new RWMIconifyRequestEnvelope(baseRequest);
  }
  public static void writeBody(RawRWMIconifyRequest request, XByteBuffer buffer) {
    buffer.putINT32(request.sourceServerIndex);
    buffer.putCARD32asInt(request.window.xid);
  }
  
  /**
   * Encoder and decoder both pass the window id through clientCache's windowCache, so both sides
   * must handle the same ids in the same order. The client index comes from clientCache, not the
   * stream.
   */
  public static RWMIconifyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int sourceServerIndex = buffer.decodeINT32();
    int xid = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
    RawWINDOW window = new RawWINDOW(xid);
    RawRWMIconifyRequest baseRequest = new RawRWMIconifyRequest(clientCache.index, sequenceNumber, sourceServerIndex, window);
    return new RWMIconifyRequestEnvelope(baseRequest);
  }
  public static void encode(RawRWMIconifyRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    buffer.encodeINT32(request.sourceServerIndex);
    // The mask picks the top three bits. An id such as 0x00A00004 has none of them set and is sent
    // with flag 0 in 29 bits; an id such as 0xC0000000 needs flag 1 and 32 bits.
    if ((request.window.xid & 0xE0000000) != 0) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
    } else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
    }
  }
  
  public RWMIconifyRequestEnvelope(RawRWMIconifyRequest request) {
    super(request);
  }

  /**
   * Counts 12 bytes, 4 beyond the 8-byte body reserved in writeBody; keep this and need(8) in
   * step.
   */
  @Override public int getSize() {
    return 12;
  }
  @Override public void writeBody(OutputBuffer<XByteBuffer> output) {
    XByteBuffer buffer = output.need(8);
    writeBody(request, buffer);
  }

  @Override public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }
  
}
