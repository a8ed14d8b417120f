/*
 * Converts the window manager extension's configure-top-window request, holding a 16-bit
 * source-server index, a window ID and the window's x, y, width and height, between the Raw
 * request object, its padded byte body, a bit-packed compressed form and a translated copy. The
 * factory and the instance methods both delegate to the static readBody, writeBody, decode and
 * encode. The byte body pads the index to four bytes, while the compressed form carries no
 * padding; encode and decode must agree on field order and share the forwarder client's window
 * cache.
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
import com.meldavex.rx.xserver.clientconnector.request.rwm.RawRWMConfigureTopWindowRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.rwm.protocol.ReflectionWindowManagerOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RWMConfigureTopWindowRequestEnvelope extends XRequestEnvelope<RawRWMConfigureTopWindowRequest> {

  /**
   * Identifies the request by REFLECTION_WINDOW_MANAGER with minor RWMConfigureTopWindow; it has a
   * sequence number and is not synchronous.
   */
  public static final IRequestFactory<RawRWMConfigureTopWindowRequest> factory = new IRequestFactory<RawRWMConfigureTopWindowRequest>() {

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.REFLECTION_WINDOW_MANAGER;
    }

    @Override
    public Enum getMinorOpCode() {
      return ReflectionWindowManagerOpCode.RWMConfigureTopWindow;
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
    public RWMConfigureTopWindowRequestEnvelope create(RawRWMConfigureTopWindowRequest request) {
      return new RWMConfigureTopWindowRequestEnvelope(request);
    }

    @Override
    public RWMConfigureTopWindowRequestEnvelope readBody(int clientIndex, long sequence, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return RWMConfigureTopWindowRequestEnvelope.readBody(clientIndex, sequence, buffer);
    }

    @Override
    public RWMConfigureTopWindowRequestEnvelope decode(long sequence, SequenceNumberQueueEntry queueEntry, ForwarderClientState forwarderClient, XDecodeBuffer xDecodeBuffer) {
      return RWMConfigureTopWindowRequestEnvelope.decode(sequence, queueEntry, forwarderClient, xDecodeBuffer);
    }

    @Override
    public RawRWMConfigureTopWindowRequest translate(RawRWMConfigureTopWindowRequest request, ITranslator translator) {
      // Only the window ID is mapped and the source-server index becomes -1; the geometry is
      // copied from the original request unchanged, and client index and sequence number come from
      // the translator.
      int sourceServerIndex = -1;
      int windowXID = translator.translateXID(request.window.xid);
      RawWINDOW window = new RawWINDOW(windowXID);
      return new RawRWMConfigureTopWindowRequest(translator.getClientIndex(),translator.getSequenceNumber(),sourceServerIndex,window,request.x,request.y,request.width,request.height);
    }
  };

  public static RWMConfigureTopWindowRequestEnvelope create(int clientIndex, long sequence, int sourceServerIndex, RawWINDOW window, short x, short y, int width, int height) {
    RawRWMConfigureTopWindowRequest message = new RawRWMConfigureTopWindowRequest(clientIndex, sequence, sourceServerIndex, window, x, y, width, height);
    return new RWMConfigureTopWindowRequestEnvelope(message);
  }

  /**
   * Byte layout: INT16 index, 2 pad bytes so the window ID starts 4 bytes into the body, CARD32
   * window, INT16 x and y, CARD16 width and height, 16 bytes in all.
   */
  public static RWMConfigureTopWindowRequestEnvelope readBody(int clientIndex, long sequence, XByteBuffer buf) throws ErrorException {
    int sourceServerIndex = buf.getINT16asInt();
    buf.skipPAD8(2);
    int windowXID = buf.getCARD32asInt();
    RawWINDOW window = new RawWINDOW(windowXID);
    short x = buf.getINT16();
    short y = buf.getINT16();
    int width = buf.getCARD16();
    int height = buf.getCARD16();

    RawRWMConfigureTopWindowRequest message = new RawRWMConfigureTopWindowRequest(clientIndex, sequence, sourceServerIndex, window, x, y, width, height);

    return new RWMConfigureTopWindowRequestEnvelope(message);
  }

  /**
   * Writes the same 16 bytes in the order readBody reads them, including the two pad bytes.
   */
  public static void writeBody(RawRWMConfigureTopWindowRequest request, XByteBuffer buf) {
    buf.putINT16asInt(request.sourceServerIndex);
    buf.putPAD8(2);
    buf.putCARD32asInt(request.window.xid);
    buf.putINT16(request.x);
    buf.putINT16(request.y);
    buf.putCARD16(request.width);
    buf.putCARD16(request.height);
  }

  /**
   * The compressed form has no padding: index, flag bit and window ID, then x, y, width and
   * height, exactly as encode emits them.
   */
  public static RWMConfigureTopWindowRequestEnvelope decode(long sequence, SequenceNumberQueueEntry queueEntry, ForwarderClientState forwarderClient, XDecodeBuffer xDecodeBuffer) {
    int sourceServerIndex = xDecodeBuffer.decodeINT16asInt();
    int windowXID;
    // Flag 1 marks a window ID with any of its top three bits set, sent in 32 bits; flag 0 means
    // 29 bits.
    if (xDecodeBuffer.readLowOrderNBits(1) == 1)
      windowXID = xDecodeBuffer.decodeCARD32asInt(forwarderClient.requestCache.windowCache, 32);
    else
      windowXID = xDecodeBuffer.decodeCARD32asInt(forwarderClient.requestCache.windowCache, 29);

    RawWINDOW window = new RawWINDOW(windowXID);

    // Coordinates are signed 16-bit values, while width and height are unsigned 16-bit values held
    // in int.
    short x = xDecodeBuffer.decodeINT16();
    short y = xDecodeBuffer.decodeINT16();
    int width = xDecodeBuffer.decodeCARD16();
    int height = xDecodeBuffer.decodeCARD16();

    RawRWMConfigureTopWindowRequest message = new RawRWMConfigureTopWindowRequest(forwarderClient.index, sequence, sourceServerIndex, window, x, y, width, height);

    return new RWMConfigureTopWindowRequestEnvelope(message);
  }

  /**
   * The order here must match decode; the pad bytes of the byte body are not encoded, so the
   * compressed layout differs from writeBody's.
   */
  public static void encode(RawRWMConfigureTopWindowRequest request, ForwarderClientState forwarderClient, SequenceNumberQueueEntry queueEntry, XEncodeBuffer xEncodeBuffer) {
    xEncodeBuffer.encodeINT16asInt(request.sourceServerIndex);
    // Example: 0x00600010 clears all of mask 0xE0000000 and is coded in 29 bits after a 0 flag;
    // 0x40000000 hits the mask and takes flag 1 and 32 bits.
    if ((request.window.xid & 0xE0000000) != 0) {
      xEncodeBuffer.writeLowOrderNBits(1, 1);
      xEncodeBuffer.encodeCARD32asInt(request.window.xid, forwarderClient.requestCache.windowCache, 32);
    } else {
      xEncodeBuffer.writeLowOrderNBits(0, 1);
      xEncodeBuffer.encodeCARD32asInt(request.window.xid, forwarderClient.requestCache.windowCache, 29);
    }
    xEncodeBuffer.encodeINT16(request.x);
    xEncodeBuffer.encodeINT16(request.y);
    xEncodeBuffer.encodeCARD16(request.width);
    xEncodeBuffer.encodeCARD16(request.height);
  }

  public RWMConfigureTopWindowRequestEnvelope(RawRWMConfigureTopWindowRequest request) {
    super(request);
  }

  /**
   * Return the envelope size
   *
   * @return Envelope size in bytes
   */
  @Override
  public int getSize() {
    // Sums to 20 bytes: 4 of header and the 16-byte body that writeBody reserves with
    // out.need(16).
    return 4 +  // request header
        2 +  // INT16 -- sourceServerIndex
        2 +  // PAD8(2)
        4 +  // CARD32 -- window
        2 +  // INT16  -- x
        2 +  // INT16  -- y
        2 +  // CARD16 -- width
        2 ;  // CARD16 -- height
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> out) {
    XByteBuffer buf =  out.need(16);
    writeBody(request,buf);
  }

  @Override
  public void encode(ForwarderClientState forwarderClient, SequenceNumberQueueEntry cache, XEncodeBuffer encoder) {
    encode(request,forwarderClient,cache,encoder);
  }
}
