/*
 * Carries the RWM dismiss-transients request, whose body is a source server index plus two window
 * ids, through three forms: the raw X byte stream (readBody/writeBody), a compressed stream driven
 * by per-client caches (decode/encode), and a translated copy for playback. The shared factory
 * ties the request to its major and minor opcodes and routes each path to the static helpers. The
 * instance methods call the same helpers on the wrapped request. Every reader and writer must walk
 * the fields in the order sourceServerIndex, window, oppositeWindow, because neither stream tags
 * its fields.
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
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMDismissTransientsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RWMDismissTransientsRequestEnvelope extends XRequestEnvelope<RawRWMDismissTransientsRequest> {
  /**
   * Registered description of the request: it has a sequence number, is not synchronous, and its
   * readBody drops the detail byte and length, since the body layout is fixed.
   */
  public static final IRequestFactory<RawRWMDismissTransientsRequest> factory =
      new IRequestFactory<RawRWMDismissTransientsRequest>() {
        @Override public OpCode getMajorOpCode() {
          return OpCode.REFLECTION_WINDOW_MANAGER;
        }
        @Override public Enum getMinorOpCode() {
          return ReflectionWindowManagerOpCode.RWMDismissTransients;
        }
        @Override public boolean hasSequenceNumber() {
          return true;
        }
        @Override public boolean isSynchronous() {
          return false;
        }
    
        @Override public RWMDismissTransientsRequestEnvelope create(RawRWMDismissTransientsRequest request) {
          return new RWMDismissTransientsRequestEnvelope(request);
        }
        @Override public RWMDismissTransientsRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
          return RWMDismissTransientsRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }
        @Override public RWMDismissTransientsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
          return RWMDismissTransientsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
    
        // Rebuilds the request for playback. Each window id goes through translateXID on its own,
        // and the client index and sequence number come from the translator, not the recorded
        // request. sourceServerIndex is always reset to -1.
        @Override public RawRWMDismissTransientsRequest translate(RawRWMDismissTransientsRequest request, ITranslator translator) {
          int sourceServerIndex = -1;
          int xid = translator.translateXID(request.window.xid);
          RawWINDOW window = new RawWINDOW(xid);
	  int xid2 = translator.translateXID(request.oppositeWindow.xid);
          RawWINDOW oppositeWindow = new RawWINDOW(xid2);
          return new RawRWMDismissTransientsRequest(translator.getClientIndex(), translator.getSequenceNumber(), sourceServerIndex, window, oppositeWindow);
        }
      };
  
  public static RWMDismissTransientsRequestEnvelope create(int clientIndex, long sequenceNumber, int sourceServerIndex, RawWINDOW window, RawWINDOW oppositeWindow) {
    RawRWMDismissTransientsRequest baseRequest = new RawRWMDismissTransientsRequest(clientIndex, sequenceNumber, sourceServerIndex, window, oppositeWindow);
    return new RWMDismissTransientsRequestEnvelope(baseRequest);
  }

  /**
   * Reads the 12-byte body as three 4-byte fields, in the same order writeBody puts them; the
   * client index and sequence number come from the caller.
   */
  public static RWMDismissTransientsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    int sourceServerIndex = buffer.getINT32();
    int xid = buffer.getCARD32asInt();
    RawWINDOW window = new RawWINDOW(xid);
    int xid2 = buffer.getCARD32asInt();
    RawWINDOW oppositeWindow = new RawWINDOW(xid2);
    RawRWMDismissTransientsRequest baseRequest = new RawRWMDismissTransientsRequest(clientIndex, sequenceNumber, sourceServerIndex, window, oppositeWindow);
    return new RWMDismissTransientsRequestEnvelope(baseRequest);
  }
  public static void writeBody(RawRWMDismissTransientsRequest request, XByteBuffer buffer) {
    buffer.putINT32(request.sourceServerIndex);
    buffer.putCARD32asInt(request.window.xid);
    buffer.putCARD32asInt(request.oppositeWindow.xid); 
  }
  
  /**
   * Mirrors encode step by step. Both window ids go through the same windowCache, so the ids must
   * be read in the order encode wrote them. The client index comes from clientCache, not from the
   * stream.
   */
  public static RWMDismissTransientsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int sourceServerIndex = buffer.decodeINT32();
    // A flag bit of 1 means encode needed the full 32-bit width; 0 means the id fit in the low 29
    // bits.
    int xid = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
    RawWINDOW window = new RawWINDOW(xid);
    int xid2 = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
    RawWINDOW oppositeWindow = new RawWINDOW(xid2);
    RawRWMDismissTransientsRequest baseRequest = new RawRWMDismissTransientsRequest(clientCache.index, sequenceNumber, sourceServerIndex, window, oppositeWindow);
    return new RWMDismissTransientsRequestEnvelope(baseRequest);
  }
  /**
   * Each window id is preceded by a one-bit flag. If any of the top three bits is set, the id is
   * coded at 32 bits, otherwise at 29. For example, 0x00400001 masks to 0 and takes the 29-bit
   * path, while 0x20000000 has bit 29 set and takes the 32-bit path.
   */
  public static void encode(RawRWMDismissTransientsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    buffer.encodeINT32(request.sourceServerIndex);
    if ((request.window.xid & 0xE0000000) != 0) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
    } else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
    }
    if ((request.oppositeWindow.xid & 0xE0000000) != 0) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.oppositeWindow.xid, clientCache.requestCache.windowCache, 32);
    } else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.oppositeWindow.xid, clientCache.requestCache.windowCache, 29);
    }
  }
  
  public RWMDismissTransientsRequestEnvelope(RawRWMDismissTransientsRequest request) {
    super(request);
  }

  /**
   * Counts 16 bytes, 4 more than the 12-byte body that writeBody reserves; if a field is added,
   * this number and need(12) must change together.
   */
  @Override public int getSize() {
    return 16;
  }
  @Override public void writeBody(OutputBuffer<XByteBuffer> output) {
    XByteBuffer buffer = output.need(12);
    writeBody(request, buffer);
  }

  /**
   * Uses the same static encoder as the factory path, so an envelope and a bare request produce
   * identical compressed output.
   */
  @Override public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }
  
}
