/*
 * Wraps an XTEST compare-cursor request that names a window and a cursor by XID, and converts it
 * between raw wire bytes, the compressed stream and a playback copy. The factory gives the opcodes
 * and builds envelopes from each source; the instance methods pass the wrapped request to the
 * static helpers. In the compressed form each XID is sent with a one-bit width flag followed by a
 * value coded against a per-client cache, window ids against the window cache and cursor ids
 * against the cursor cache. Decode must read the fields in the order encode wrote them, or the
 * flag bits and the cache states fall out of step.
 */
package com.meldavex.rx.xprotocol.envelope.request.xtest;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestCompareCursorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XtestCompareCursorRequestEnvelope extends XRequestEnvelope<RawXtestCompareCursorRequest> {

  public static final IRequestFactory<RawXtestCompareCursorRequest> factory = new IRequestFactory<RawXtestCompareCursorRequest>() {

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.XTEST;
    }

    @Override
    public Enum getMinorOpCode() {
      return XTestOpCode.XTESTCompareCursor;
    }

    @Override
    public boolean isSynchronous() {
      return true;
    }

    @Override
    public XtestCompareCursorRequestEnvelope create(RawXtestCompareCursorRequest request) {
      return new XtestCompareCursorRequestEnvelope(request);
    }

    @Override
    public XtestCompareCursorRequestEnvelope readBody(int index, long sequenceNumber, byte info, int length, XByteBuffer buffer) throws ErrorException {
      return XtestCompareCursorRequestEnvelope.readBody(index, sequenceNumber, buffer);
    }

    @Override
    public XtestCompareCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry out, ForwarderClientState client, XDecodeBuffer decoder) {
      return XtestCompareCursorRequestEnvelope.decode(sequenceNumber, out, client, decoder);
    }

    @Override
    public boolean hasSequenceNumber() {
      return true;
    }

    @Override
    public RawXtestCompareCursorRequest translate(RawXtestCompareCursorRequest request, ITranslator translator) {
      // Both ids are mapped through translateXID so that the recorded ids point at the resources
      // the playback session knows, while index and sequence number come from the translator.
      RawWINDOW windowId = new RawWINDOW(translator.translateXID(request.windowId.xid));
      RawCURSOR cursorId = new RawCURSOR(translator.translateXID(request.cursorId.xid));
      return new RawXtestCompareCursorRequest(translator.getClientIndex(), translator.getSequenceNumber(), windowId, cursorId);
    }

  };

  public static XtestCompareCursorRequestEnvelope create(int index, long sequenceNumber, RawWINDOW windowId, RawCURSOR cursorId) {
    RawXtestCompareCursorRequest request = new RawXtestCompareCursorRequest(index, sequenceNumber, windowId, cursorId);
    return new XtestCompareCursorRequestEnvelope(request);
  }

  /**
   * Reads the window id and then the cursor id as 32-bit values, which is the order writeBody
   * writes them.
   */
  public static XtestCompareCursorRequestEnvelope readBody(int index, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    // CARD32 windowId
    RawWINDOW windowId = new RawWINDOW(buffer.getCARD32asInt());

    // CARD32 cursorId
    RawCURSOR cursorId = new RawCURSOR(buffer.getCARD32asInt());

    RawXtestCompareCursorRequest request = new RawXtestCompareCursorRequest(index, sequenceNumber, windowId, cursorId);
    return new XtestCompareCursorRequestEnvelope(request);
  }

  public static void writeBody(RawXtestCompareCursorRequest request, XByteBuffer buffer) {
    // Window first, then cursor, to match readBody.
    buffer.putCARD32asInt(request.windowId.xid);
    buffer.putCARD32asInt(request.cursorId.xid);
  }

  /**
   * Each id is preceded by one flag bit: 1 means the value was coded with 32 bits and 0 means it
   * fit in 29 bits, as chosen by encode.
   */
  public static XtestCompareCursorRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry out, ForwarderClientState client, XDecodeBuffer decoder) {
    // CARD32 windowId
    RawWINDOW windowId;
    if (decoder.readLowOrderNBits(1) == 1) {
      // The window cache is passed in both branches, so the cache is updated the same way on both
      // sides no matter which width was chosen.
      windowId = new RawWINDOW(decoder.decodeCARD32asInt(client.requestCache.windowCache, 32));
    }
    else {
      windowId = new RawWINDOW(decoder.decodeCARD32asInt(client.requestCache.windowCache, 29));
    }

    // CARD32 cursorId
    RawCURSOR cursorId;
    if (decoder.readLowOrderNBits(1) == 1) {
      // Cursor ids use their own cache, separate from window ids, so the two fields keep separate
      // histories.
      cursorId = new RawCURSOR(decoder.decodeCARD32asInt(client.requestCache.cursorCache, 32));
    }
    else {
      cursorId = new RawCURSOR(decoder.decodeCARD32asInt(client.requestCache.cursorCache, 29));
    }

    RawXtestCompareCursorRequest request = new RawXtestCompareCursorRequest(client.index, sequenceNumber, windowId, cursorId);
    return new XtestCompareCursorRequestEnvelope(request);
  }

  public static void encode(RawXtestCompareCursorRequest request, ForwarderClientState client, SequenceNumberQueueEntry out, XEncodeBuffer encoder) {
    // CARD32 windowId
    if ((request.windowId.xid & 0xE0000000) != 0) {
      // The mask 0xE0000000 tests the top three bits; when any of them is set the id needs all 32
      // bits, so flag 1 is written. For example, 0x20000001 has bit 29 set and takes the 32-bit
      // path, while 0x00400001 takes the 29-bit path with flag 0.
      encoder.writeLowOrderNBits(1, 1);
      encoder.encodeCARD32asInt(request.windowId.xid, client.requestCache.windowCache, 32);
    }
    else {
      encoder.writeLowOrderNBits(0, 1);
      // The flag has to be written before the value, because decode reads the bit first to learn
      // the width.
      encoder.encodeCARD32asInt(request.windowId.xid, client.requestCache.windowCache, 29);
    }

    // CARD32 cursorId
    if ((request.cursorId.xid & 0xE0000000) != 0) {
      // The same width test is applied to the cursor id, this time coded against the cursor cache.
      encoder.writeLowOrderNBits(1, 1);
      encoder.encodeCARD32asInt(request.cursorId.xid, client.requestCache.cursorCache, 32);
    }
    else {
      encoder.writeLowOrderNBits(0, 1);
      encoder.encodeCARD32asInt(request.cursorId.xid, client.requestCache.cursorCache, 29);
    }
  }

  public XtestCompareCursorRequestEnvelope(RawXtestCompareCursorRequest request) {
    super(request);
  }

  @Override
  public boolean isSynchronous() {
    return true;
  }

  /**
   * Twelve bytes are the 4-byte request header plus two 4-byte ids.
   */
  @Override
  public int getSize() {
    return 12;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves the 8 body bytes for the two ids.
    XByteBuffer buffer = output.need(8);
    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState client, SequenceNumberQueueEntry out, XEncodeBuffer encoder) {
    encode(request, client, out, encoder);
  }

}
