/*
 * Carries a single-window RWM dismiss-transients request, whose body is a source server index and
 * one window id. The factory binds it to the same opcode pair as
 * RWMDismissTransientsRequestEnvelope and routes raw reads, compressed decodes and playback
 * translation to the static helpers. The instance writeBody and encode reuse those helpers on the
 * wrapped request. Readers and writers keep the order sourceServerIndex, then window, since
 * neither stream marks field boundaries.
 */
package com.meldavex.rx.xprotocol.envelope.request.rwm;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMDismissTransientsRequest_5_1_536;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

@Historical
public final class RWMDismissTransientsRequestEnvelope_5_1_536 extends XRequestEnvelope<RawRWMDismissTransientsRequest_5_1_536> {
  /**
   * Uses the same major and minor opcodes as RWMDismissTransientsRequestEnvelope's factory, but
   * reads an 8-byte body instead of 12, so neither can read the other's data.
   */
  public static final IRequestFactory<RawRWMDismissTransientsRequest_5_1_536> factory =
      new IRequestFactory<RawRWMDismissTransientsRequest_5_1_536>() {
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
    
        @Override public RWMDismissTransientsRequestEnvelope_5_1_536 create(RawRWMDismissTransientsRequest_5_1_536 request) {
          return new RWMDismissTransientsRequestEnvelope_5_1_536(request);
        }
        @Override public RWMDismissTransientsRequestEnvelope_5_1_536 readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
          return RWMDismissTransientsRequestEnvelope_5_1_536.readBody(clientIndex, sequenceNumber, buffer);
        }
        @Override public RWMDismissTransientsRequestEnvelope_5_1_536 decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
          return RWMDismissTransientsRequestEnvelope_5_1_536.decode(sequenceNumber, requestCache, clientCache, buffer);
        }
    
        // Maps the one window id through translateXID and takes the client index and sequence
        // number from the translator; sourceServerIndex is reset to -1, as in the two-window form.
        @Override public RawRWMDismissTransientsRequest_5_1_536 translate(RawRWMDismissTransientsRequest_5_1_536 request, ITranslator translator) {
          int sourceServerIndex = -1;
          int xid = translator.translateXID(request.window.xid);
          RawWINDOW window = new RawWINDOW(xid);
          return new RawRWMDismissTransientsRequest_5_1_536(translator.getClientIndex(), translator.getSequenceNumber(), sourceServerIndex, window);
        }
      };
  
  public static RWMDismissTransientsRequestEnvelope_5_1_536 create(int clientIndex, long sequenceNumber, int sourceServerIndex, RawWINDOW window) {
    RawRWMDismissTransientsRequest_5_1_536 baseRequest = new RawRWMDismissTransientsRequest_5_1_536(clientIndex, sequenceNumber, sourceServerIndex, window);
    return new RWMDismissTransientsRequestEnvelope_5_1_536(baseRequest);
  }

  /**
   * Reads two 4-byte fields, sourceServerIndex and then the window id; the header's detail and
   * length are not consulted.
   */
  public static RWMDismissTransientsRequestEnvelope_5_1_536 readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    int sourceServerIndex = buffer.getINT32();
    int xid = buffer.getCARD32asInt();
    RawWINDOW window = new RawWINDOW(xid);
    RawRWMDismissTransientsRequest_5_1_536 baseRequest = new RawRWMDismissTransientsRequest_5_1_536(clientIndex, sequenceNumber, sourceServerIndex, window);
    return new RWMDismissTransientsRequestEnvelope_5_1_536(baseRequest);
  }
  public static void writeBody(RawRWMDismissTransientsRequest_5_1_536 request, XByteBuffer buffer) {
    buffer.putINT32(request.sourceServerIndex);
    buffer.putCARD32asInt(request.window.xid);
  }
  
  /**
   * Reads the INT32, then the one-bit width flag, then the window id at 32 or 29 bits through
   * windowCache, in the exact order encode wrote them. The client index comes from clientCache.
   */
  public static RWMDismissTransientsRequestEnvelope_5_1_536 decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int sourceServerIndex = buffer.decodeINT32();
    int xid = (buffer.readLowOrderNBits(1) == 1) ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
    RawWINDOW window = new RawWINDOW(xid);
    RawRWMDismissTransientsRequest_5_1_536 baseRequest = new RawRWMDismissTransientsRequest_5_1_536(clientCache.index, sequenceNumber, sourceServerIndex, window);
    return new RWMDismissTransientsRequestEnvelope_5_1_536(baseRequest);
  }
  public static void encode(RawRWMDismissTransientsRequest_5_1_536 request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    buffer.encodeINT32(request.sourceServerIndex);
    // If any of the top three bits is set, the flag is 1 and the id takes the full 32-bit width.
    // For example, 0x80000001 masked with 0xE0000000 is nonzero, while 0x1FFFFFFF masks to 0 and
    // is written with flag 0 in 29 bits.
    if ((request.window.xid & 0xE0000000) != 0) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 32);
    } else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.window.xid, clientCache.requestCache.windowCache, 29);
    }
  }
  
  public RWMDismissTransientsRequestEnvelope_5_1_536(RawRWMDismissTransientsRequest_5_1_536 request) {
    super(request);
  }

  /**
   * Counts 12 bytes, 4 more than the 8-byte body reserved in writeBody; both numbers must move
   * together if the body changes.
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
