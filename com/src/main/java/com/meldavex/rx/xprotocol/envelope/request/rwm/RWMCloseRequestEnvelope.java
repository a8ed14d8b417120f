/*
 * Converts the window manager extension's close request, which holds a signed source-server index
 * and a window ID, to and from four forms: the Raw request object, its uncompressed byte body, a
 * bit-packed stream coded against the forwarder client's window cache, and a copy rewritten by an
 * ITranslator. The factory and the instance methods both delegate to the static readBody,
 * writeBody, decode and encode, so a layout change goes in one place.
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
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMCloseRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RWMCloseRequestEnvelope extends XRequestEnvelope<RawRWMCloseRequest> {

  /**
   * Describes the request by major opcode REFLECTION_WINDOW_MANAGER and minor RWMClose, with a
   * sequence number and without synchronous handling.
   */
  public static final IRequestFactory<RawRWMCloseRequest> factory = new IRequestFactory<RawRWMCloseRequest>() {

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.REFLECTION_WINDOW_MANAGER;
    }

    @Override
    public Enum getMinorOpCode() {
      return ReflectionWindowManagerOpCode.RWMClose;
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
    public RWMCloseRequestEnvelope create(RawRWMCloseRequest request) {
      return new RWMCloseRequestEnvelope(request);
    }

    @Override
    public RWMCloseRequestEnvelope readBody(int clientIndex, long sequence, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return RWMCloseRequestEnvelope.readBody(clientIndex, sequence, buffer);
    }

    @Override
    public RWMCloseRequestEnvelope decode(long sequence, SequenceNumberQueueEntry queueEntry, ForwarderClientState forwarderClient, XDecodeBuffer xDecodeBuffer) {
      return RWMCloseRequestEnvelope.decode(sequence, queueEntry, forwarderClient, xDecodeBuffer);
    }

    @Override
    public RawRWMCloseRequest translate(RawRWMCloseRequest request, ITranslator translator) {
      // The translated copy replaces the recorded source-server index with -1, maps the window ID,
      // and takes the client index and sequence number from the translator.
      int sourceServerIndex = -1;
      int windowXID = translator.translateXID(request.window.xid);
      RawWINDOW window = new RawWINDOW(windowXID);
      return new RawRWMCloseRequest(translator.getClientIndex(),translator.getSequenceNumber(),sourceServerIndex,window);
    }
  };

  public static RWMCloseRequestEnvelope create(int clientIndex, long sequence, int sourceServerIndex, RawWINDOW window) {
    RawRWMCloseRequest message = new RawRWMCloseRequest(clientIndex, sequence, sourceServerIndex, window);
    return new RWMCloseRequestEnvelope(message);
  }

  /**
   * The body is a 4-byte INT32 index followed by a 4-byte CARD32 window ID, matching writeBody.
   */
  public static RWMCloseRequestEnvelope readBody(int clientIndex, long sequence, XByteBuffer buf) throws ErrorException {
    int sourceServerIndex = buf.getINT32();
    int windowXID = buf.getCARD32asInt();
    RawWINDOW window = new RawWINDOW(windowXID);

    RawRWMCloseRequest message = new RawRWMCloseRequest(clientIndex, sequence, sourceServerIndex, window);

    return new RWMCloseRequestEnvelope(message);
  }

  public static void writeBody(RawRWMCloseRequest request, XByteBuffer buf) {
    buf.putINT32(request.sourceServerIndex);
    buf.putCARD32asInt(request.window.xid);
  }

  /**
   * Reads fields in the order encode wrote them and builds the request with the forwarder client's
   * own index.
   */
  public static RWMCloseRequestEnvelope decode(long sequence, SequenceNumberQueueEntry queueEntry, ForwarderClientState forwarderClient, XDecodeBuffer xDecodeBuffer) {
    int sourceServerIndex = xDecodeBuffer.decodeINT32();
    int windowXID;
    // The flag bit selects the width: 1 means the ID has a bit set among its top three and was
    // sent in 32 bits, 0 means 29 bits were enough.
    if (xDecodeBuffer.readLowOrderNBits(1) == 1)
      windowXID = xDecodeBuffer.decodeCARD32asInt(forwarderClient.requestCache.windowCache, 32);
    else
      windowXID = xDecodeBuffer.decodeCARD32asInt(forwarderClient.requestCache.windowCache, 29);

    RawWINDOW window = new RawWINDOW(windowXID);

    RawRWMCloseRequest message = new RawRWMCloseRequest(forwarderClient.index, sequence, sourceServerIndex, window);

    return new RWMCloseRequestEnvelope(message);
  }

  /**
   * Uses the same flag rule and field order as decode; a mismatch in either would make decode read
   * the wrong bits from the compressed stream.
   */
  public static void encode(RawRWMCloseRequest request, ForwarderClientState forwarderClient, SequenceNumberQueueEntry queueEntry, XEncodeBuffer xEncodeBuffer) {
    xEncodeBuffer.encodeINT32(request.sourceServerIndex);
    // Example: window ID 0x01C00005 has none of the top three bits set, so it takes flag 0 and 29
    // bits; 0x80000001 has bit 31 set, so it takes flag 1 and 32 bits.
    if ((request.window.xid & 0xE0000000) != 0) {
      xEncodeBuffer.writeLowOrderNBits(1, 1);
      xEncodeBuffer.encodeCARD32asInt(request.window.xid, forwarderClient.requestCache.windowCache, 32);
    } else {
      xEncodeBuffer.writeLowOrderNBits(0, 1);
      xEncodeBuffer.encodeCARD32asInt(request.window.xid, forwarderClient.requestCache.windowCache, 29);
    }
  }

  public RWMCloseRequestEnvelope(RawRWMCloseRequest request) {
    super(request);
  }

  /**
   * Return the envelope size
   *
   * @return Envelope size in bytes
   */
  @Override
  public int getSize() {
    // Totals 12 bytes, of which 8 form the body written by writeBody.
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
