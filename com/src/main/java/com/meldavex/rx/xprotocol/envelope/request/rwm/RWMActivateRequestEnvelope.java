/*
 * Converts the window manager extension's activate request, a signed source-server index and a
 * window ID, between a Raw request object, its plain byte body (readBody/writeBody), a bit-packed
 * compressed form (decode/encode) and a translated copy. The factory reports the opcode pair and
 * delegates to the static methods, and the instance overrides pass the wrapped request to the same
 * statics. encode and decode must handle fields in the same order, and both use the forwarder
 * client's window cache.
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
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMActivateRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RWMActivateRequestEnvelope extends XRequestEnvelope<RawRWMActivateRequest> {

  /**
   * Identifies the request by the opcode pair REFLECTION_WINDOW_MANAGER/RWMActivate and reports
   * that it has a sequence number and is not synchronous; its readBody passes on only client
   * index, sequence and buffer, because the body layout is fixed.
   */
  public static final IRequestFactory<RawRWMActivateRequest> factory = new IRequestFactory<RawRWMActivateRequest>() {

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.REFLECTION_WINDOW_MANAGER;
    }

    @Override
    public Enum getMinorOpCode() {
      return ReflectionWindowManagerOpCode.RWMActivate;
    }

    @Override
    public boolean hasSequenceNumber() {
      return true;
    }

    @Override
    public boolean isSynchronous() {
      return false;
    }

    @Override
    public RWMActivateRequestEnvelope create(RawRWMActivateRequest request) {
      return new RWMActivateRequestEnvelope(request);
    }

    @Override
    public RWMActivateRequestEnvelope readBody(int clientIndex, long sequence, byte detail, int length, XByteBuffer buffer) throws ErrorException {
        return RWMActivateRequestEnvelope.readBody(clientIndex,  sequence, buffer);
    }

    @Override
    public RWMActivateRequestEnvelope decode(long sequence, SequenceNumberQueueEntry queueEntry, ForwarderClientState forwarderClient, XDecodeBuffer xDecodeBuffer) {
      return RWMActivateRequestEnvelope.decode(sequence, queueEntry, forwarderClient, xDecodeBuffer);
    }

    @Override
    public RawRWMActivateRequest translate(RawRWMActivateRequest request, ITranslator translator) {
      // A translated request always carries -1 as its source-server index; only the window ID is
      // mapped, and the client index and sequence number come from the translator, not from the
      // original request.
      int sourceServerIndex = -1;
      int windowXID = translator.translateXID(request.window.xid);
      RawWINDOW window = new RawWINDOW(windowXID);
      return new RawRWMActivateRequest(translator.getClientIndex(),translator.getSequenceNumber(),sourceServerIndex,window);
    }
  };

  public static RWMActivateRequestEnvelope create(int clientIndex, long sequence, int sourceServerIndex, RawWINDOW window) {
    RawRWMActivateRequest message = new RawRWMActivateRequest(clientIndex, sequence, sourceServerIndex,window);
    return new RWMActivateRequestEnvelope(message);
  }

  /**
   * Reads a 4-byte signed index and then a 4-byte window ID, the same order in which writeBody
   * writes them.
   */
  public static RWMActivateRequestEnvelope readBody(int clientIndex, long sequence, XByteBuffer buf) throws ErrorException {
    int sourceServerIndex = buf.getINT32();
    int windowXID = buf.getCARD32asInt();
    RawWINDOW window = new RawWINDOW(windowXID);

    RawRWMActivateRequest message = new RawRWMActivateRequest(clientIndex, sequence, sourceServerIndex,window);

    return new RWMActivateRequestEnvelope(message);
  }

  public static void writeBody(RawRWMActivateRequest request, XByteBuffer buf) {
    buf.putINT32(request.sourceServerIndex);
    buf.putCARD32asInt(request.window.xid);
  }

  /**
   * Mirrors encode: the index comes first, then a one-bit flag chooses the window ID width; the
   * client index comes from the forwarder client state.
   */
  public static RWMActivateRequestEnvelope decode(long sequence, SequenceNumberQueueEntry queueEntry, ForwarderClientState forwarderClient, XDecodeBuffer xDecodeBuffer) {
    int sourceServerIndex = xDecodeBuffer.decodeINT32();
    int windowXID;
    if (xDecodeBuffer.readLowOrderNBits(1) == 1)
      windowXID = xDecodeBuffer.decodeCARD32asInt(forwarderClient.requestCache.windowCache, 32);
    else
      windowXID = xDecodeBuffer.decodeCARD32asInt(forwarderClient.requestCache.windowCache, 29);

    RawWINDOW window = new RawWINDOW(windowXID);
    RawRWMActivateRequest message = new RawRWMActivateRequest(forwarderClient.index, sequence, sourceServerIndex, window);

    return new RWMActivateRequestEnvelope(message);
  }

  /**
   * Writes the index, a one-bit width flag, then the window ID through the window cache; decode
   * reads them back in this order, so any change must be made on both sides.
   */
  public static void encode(RawRWMActivateRequest request, ForwarderClientState forwarderClient, SequenceNumberQueueEntry queueEntry, XEncodeBuffer xEncodeBuffer) {
    xEncodeBuffer.encodeINT32(request.sourceServerIndex);
    // 0xE0000000 tests the top three bits: 0x00400001 has none set and goes out with flag 0 in 29
    // bits, while 0x20000000 sets bit 29 and needs flag 1 and all 32 bits.
    if ((request.window.xid & 0xE0000000) != 0) {
      xEncodeBuffer.writeLowOrderNBits(1, 1);
      xEncodeBuffer.encodeCARD32asInt(request.window.xid, forwarderClient.requestCache.windowCache, 32);
    } else {
      xEncodeBuffer.writeLowOrderNBits(0, 1);
      xEncodeBuffer.encodeCARD32asInt(request.window.xid, forwarderClient.requestCache.windowCache, 29);
    }
  }

  public RWMActivateRequestEnvelope(RawRWMActivateRequest request) {
    super(request);
  }

  /**
   * Return the envelope size
   *
   * @return Envelope size in bytes
   */
  @Override
  public int getSize() {
    // 12 bytes: the 4-byte header plus the 8-byte body that writeBody reserves.
    return 4 +  // request header
           4 +  // INT32 -- sourceServerIndex
           4 ; // CARD32 -- window
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> out) {
    XByteBuffer buf =  out.need(8);
    writeBody(request,buf);
  }

  @Override
  public void encode(ForwarderClientState forwarderClient, SequenceNumberQueueEntry cache, XEncodeBuffer encoder) {
    encode(request,forwarderClient,cache,encoder);
  }
}
