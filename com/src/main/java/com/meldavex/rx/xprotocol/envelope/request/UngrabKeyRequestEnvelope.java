/*
 * Wraps a RawUngrabKeyRequest, which holds a key code, a grab window id and a modifier mask, and
 * converts it between the plain byte layout, the cache-based compressed stream and a replay form
 * with a remapped window id. The static factory exposes these operations keyed by the UNGRAB_KEY
 * opcode. The key code travels in the header's data byte, so the byte-layout methods handle only
 * the window, the mask and the padding. decode must mirror encode's field order, widths and cache
 * keys.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawUngrabKeyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class UngrabKeyRequestEnvelope extends XRequestEnvelope<RawUngrabKeyRequest> {
  public static UngrabKeyRequestEnvelope create(int sessionIndex, long sequenceNumber, RawKEYCODE key, RawWINDOW grabWindow, RawSETofKEY_MASK modifiers) {
    RawUngrabKeyRequest body = new RawUngrabKeyRequest(sessionIndex, sequenceNumber, key, grabWindow, modifiers);
    return new UngrabKeyRequestEnvelope(body);
  }

  /**
   * The key code comes from the header's data byte, passed in as data. The 8-byte body then holds
   * the window id, the 16-bit modifier mask and 2 pad bytes.
   */
  public static UngrabKeyRequestEnvelope readBody(int sessionIndex, long sequenceNumber, byte data, XByteBuffer buf) throws ErrorException {
    RawKEYCODE key = new RawKEYCODE(data);
    RawWINDOW grabWindow = new RawWINDOW(buf.getCARD32asInt());
    RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(buf.getCARD16());
    // Skipping the pad leaves the buffer at the end of the 8-byte body.
    buf.skipPAD8(2);
    RawUngrabKeyRequest body = new RawUngrabKeyRequest(sessionIndex, sequenceNumber, key, grabWindow, modifiers);
    return new UngrabKeyRequestEnvelope(body);
  }

  /**
   * The key is not written here because it lives in the header's data byte, as readBody shows.
   */
  public static void writeBody(RawUngrabKeyRequest body, XByteBuffer buf) {
    buf.putCARD32asInt(body.grabWindow.xid);
    buf.putCARD16(body.modifiers.value);
    buf.putPAD8(2);
  }

  public static UngrabKeyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queueX, ForwarderClientState client, XDecodeBuffer buf) {
    // The key is coded as an unsigned 8-bit value through its own byte cache, matching encode's
    // first step. UngrabButton instead uses a signed 8-bit coder for its button.
    RawKEYCODE key = new RawKEYCODE(buf.decodeCARD8asByte(client.requestCache.getByteCache("RawUngrabKeyRequest.key.value", 8), 8));
    RawWINDOW grabWindow = new RawWINDOW(buf.readLowOrderNBits(1) == 1 ? buf.decodeCARD32asInt(client.requestCache.windowCache, 32) : buf.decodeCARD32asInt(client.requestCache.windowCache, 29));
    // No pad bytes appear in the compressed stream, so decoding ends with the modifier mask.
    RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(buf.decodeCARD16(client.requestCache.getShortCache("RawUngrabKeyRequest.modifiers.value", 8), 16));
    RawUngrabKeyRequest body = new RawUngrabKeyRequest(client.index, sequenceNumber, key, grabWindow, modifiers);
    return new UngrabKeyRequestEnvelope(body);
  }

  public static void encode(RawUngrabKeyRequest body, ForwarderClientState client, SequenceNumberQueueEntry queueX, XEncodeBuffer buf) {
    buf.encodeCARD8asByte(body.key.value, client.requestCache.getByteCache("RawUngrabKeyRequest.key.value", 8), 8);
    // A leading flag bit tells whether the id needs all 32 bits or fits in 29
    if ((body.grabWindow.xid & 0xE0000000) != 0) {
      buf.writeLowOrderNBits(1, 1);
      buf.encodeCARD32asInt(body.grabWindow.xid, client.requestCache.windowCache, 32);
    } else {
      buf.writeLowOrderNBits(0, 1);
      buf.encodeCARD32asInt(body.grabWindow.xid, client.requestCache.windowCache, 29);
    }
    buf.encodeCARD16(body.modifiers.value, client.requestCache.getShortCache("RawUngrabKeyRequest.modifiers.value", 8), 16);
  }

  public static final IRequestFactory<RawUngrabKeyRequest> factory = new IRequestFactory<RawUngrabKeyRequest>() {
    public UngrabKeyRequestEnvelope readBody(int sessionIndex, long sequenceNumber, byte data, int dataLen, XByteBuffer data_buf) throws ErrorException {
      return UngrabKeyRequestEnvelope.readBody(sessionIndex, sequenceNumber, data, data_buf);
    }

    public UngrabKeyRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queueX, ForwarderClientState client, XDecodeBuffer buf) {
      return UngrabKeyRequestEnvelope.decode(sequenceNumber, queueX, client, buf);
    }

    public UngrabKeyRequestEnvelope create(RawUngrabKeyRequest body) {
      return new UngrabKeyRequestEnvelope(body);
    }

    // Only the grab window is remapped. The key code and modifiers are copied unchanged.
    public RawUngrabKeyRequest translate(RawUngrabKeyRequest body, ITranslator xlat) {
      RawWINDOW grabWindow = new RawWINDOW(xlat.translateXID(body.grabWindow.xid));
      return new RawUngrabKeyRequest(xlat.getClientIndex(), xlat.getSequenceNumber(), body.key, grabWindow, body.modifiers);
    }

    public OpCode getMajorOpCode() {
      return OpCode.UNGRAB_KEY;
    }

    public Enum getMinorOpCode() {
      return null;
    }

    public boolean hasSequenceNumber() {
      return true;
    }

    // Not synchronous: UngrabKey produces no reply in the X protocol.
    public boolean isSynchronous() {
      return false;
    }
  };

  @Override
  public int getSize() {
    return 12;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> buf) {
    // Reserves exactly the 8 body bytes that the static writeBody fills.
    XByteBuffer data_buf = buf.need(8);
    writeBody(request, data_buf);
  }

  @Override
  public void encode(ForwarderClientState client, SequenceNumberQueueEntry queueX, XEncodeBuffer buf) {
    encode(request, client, queueX, buf);
  }

  public UngrabKeyRequestEnvelope(RawUngrabKeyRequest body) {
    super(body);
  }
}
