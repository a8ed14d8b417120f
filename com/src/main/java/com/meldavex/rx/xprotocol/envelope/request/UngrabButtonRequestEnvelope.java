/*
 * Wraps a RawUngrabButtonRequest, which holds a button, a grab window id and a modifier mask, and
 * converts it between the plain byte layout, the cache-based compressed stream and a replay form
 * with a remapped window id. The static factory exposes these operations keyed by the
 * UNGRAB_BUTTON opcode. The button travels in the header's data byte, so the byte-layout methods
 * handle only the window, the mask and the padding. In the compressed stream the button is coded
 * first, and decode must mirror encode's field order, widths and cache keys.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBUTTON;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawUngrabButtonRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class UngrabButtonRequestEnvelope extends XRequestEnvelope<RawUngrabButtonRequest> {
  public static UngrabButtonRequestEnvelope create(int sessionIndex, long sequenceNumber, RawBUTTON button, RawWINDOW grabWindow, RawSETofKEY_MASK modifiers) {
    RawUngrabButtonRequest body = new RawUngrabButtonRequest(sessionIndex, sequenceNumber, button, grabWindow, modifiers);
    return new UngrabButtonRequestEnvelope(body);
  }

  /**
   * The button comes from the header's data byte, passed in as data. The 8-byte body then holds
   * the window id, the 16-bit modifier mask and 2 pad bytes.
   */
  public static UngrabButtonRequestEnvelope readBody(int sessionIndex, long sequenceNumber, byte data, XByteBuffer buf) throws ErrorException {
    RawBUTTON button = new RawBUTTON(data);
    RawWINDOW grabWindow = new RawWINDOW(buf.getCARD32asInt());
    RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(buf.getCARD16());
    // Skipping the 2 pad bytes leaves the buffer at the end of the 8-byte body.
    buf.skipPAD8(2);
    RawUngrabButtonRequest body = new RawUngrabButtonRequest(sessionIndex, sequenceNumber, button, grabWindow, modifiers);
    return new UngrabButtonRequestEnvelope(body);
  }

  /**
   * The button is not written here because it lives in the header's data byte, as readBody shows.
   * The body is 4 + 2 + 2 pad = 8 bytes.
   */
  public static void writeBody(RawUngrabButtonRequest body, XByteBuffer buf) {
    buf.putCARD32asInt(body.grabWindow.xid);
    buf.putCARD16(body.modifiers.value);
    buf.putPAD8(2);
  }

  public static UngrabButtonRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queueX, ForwarderClientState client, XDecodeBuffer buf) {
    // The button is coded as a signed 8-bit value through its own byte cache, matching encode's
    // first step.
    RawBUTTON button = new RawBUTTON(buf.decodeINT8asInt(client.requestCache.getByteCache("RawUngrabButtonRequest.button.value", 8), 8));
    RawWINDOW grabWindow = new RawWINDOW(buf.readLowOrderNBits(1) == 1 ? buf.decodeCARD32asInt(client.requestCache.windowCache, 32) : buf.decodeCARD32asInt(client.requestCache.windowCache, 29));
    // The pad bytes are not part of the compressed stream, so nothing follows the modifier mask
    // here.
    RawSETofKEY_MASK modifiers = new RawSETofKEY_MASK(buf.decodeCARD16(client.requestCache.getShortCache("RawUngrabButtonRequest.modifiers.value", 8), 16));
    RawUngrabButtonRequest body = new RawUngrabButtonRequest(client.index, sequenceNumber, button, grabWindow, modifiers);
    return new UngrabButtonRequestEnvelope(body);
  }

  public static void encode(RawUngrabButtonRequest body, ForwarderClientState client, SequenceNumberQueueEntry queueX, XEncodeBuffer buf) {
    buf.encodeINT8asInt(body.button.value, client.requestCache.getByteCache("RawUngrabButtonRequest.button.value", 8), 8);
    // A leading flag bit tells whether the id needs all 32 bits or fits in 29
    if ((body.grabWindow.xid & 0xE0000000) != 0) {
      buf.writeLowOrderNBits(1, 1);
      buf.encodeCARD32asInt(body.grabWindow.xid, client.requestCache.windowCache, 32);
    } else {
      buf.writeLowOrderNBits(0, 1);
      buf.encodeCARD32asInt(body.grabWindow.xid, client.requestCache.windowCache, 29);
    }
    buf.encodeCARD16(body.modifiers.value, client.requestCache.getShortCache("RawUngrabButtonRequest.modifiers.value", 8), 16);
  }

  public static final IRequestFactory<RawUngrabButtonRequest> factory = new IRequestFactory<RawUngrabButtonRequest>() {
    public UngrabButtonRequestEnvelope readBody(int sessionIndex, long sequenceNumber, byte data, int dataLen, XByteBuffer data_buf) throws ErrorException {
      return UngrabButtonRequestEnvelope.readBody(sessionIndex, sequenceNumber, data, data_buf);
    }

    public UngrabButtonRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queueX, ForwarderClientState client, XDecodeBuffer buf) {
      return UngrabButtonRequestEnvelope.decode(sequenceNumber, queueX, client, buf);
    }

    public UngrabButtonRequestEnvelope create(RawUngrabButtonRequest body) {
      return new UngrabButtonRequestEnvelope(body);
    }

    // Only the grab window is an id. The button and modifiers are copied as they are, and the
    // client index and sequence number come from the translator.
    public RawUngrabButtonRequest translate(RawUngrabButtonRequest body, ITranslator xlat) {
      RawWINDOW grabWindow = new RawWINDOW(xlat.translateXID(body.grabWindow.xid));
      return new RawUngrabButtonRequest(xlat.getClientIndex(), xlat.getSequenceNumber(), body.button, grabWindow, body.modifiers);
    }

    public OpCode getMajorOpCode() {
      return OpCode.UNGRAB_BUTTON;
    }

    public Enum getMinorOpCode() {
      return null;
    }

    public boolean hasSequenceNumber() {
      return true;
    }

    // Not synchronous: UngrabButton produces no reply in the X protocol.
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
    // Reserves exactly the 8 body bytes written by the static writeBody.
    XByteBuffer data_buf = buf.need(8);
    writeBody(request, data_buf);
  }

  @Override
  public void encode(ForwarderClientState client, SequenceNumberQueueEntry queueX, XEncodeBuffer buf) {
    encode(request, client, queueX, buf);
  }

  public UngrabButtonRequestEnvelope(RawUngrabButtonRequest body) {
    super(body);
  }
}
