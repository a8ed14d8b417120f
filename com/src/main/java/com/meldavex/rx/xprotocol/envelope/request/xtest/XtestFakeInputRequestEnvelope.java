/*
 * Wraps an XTEST fake-input request carrying an event type, a detail byte, a delay timestamp, a
 * root window and an x/y position, and converts it between raw wire bytes, the compressed stream
 * and a playback copy. The raw body is a fixed 32 bytes with padding between fields, while the
 * compressed form leaves the padding out and codes the delay and window against per-client caches.
 * The factory gives the opcodes and builds envelopes; the instance methods pass the wrapped
 * request to the static helpers. Both paired directions, readBody with writeBody and decode with
 * encode, must keep the same field order and padding.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xtest.RawFAKEEVENT;
import com.meldavex.rx.xserver.clientconnector.request.xtest.RawXtestFakeInputRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XTestOpCode;
import com.meldavex.rx.xserver.extensions.xtest.protocol.XtestFakeEventType;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XtestFakeInputRequestEnvelope extends XRequestEnvelope<RawXtestFakeInputRequest> {

  public static final IRequestFactory<RawXtestFakeInputRequest> factory = new IRequestFactory<RawXtestFakeInputRequest>() {

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.XTEST;
    }

    @Override
    public Enum getMinorOpCode() {
      return XTestOpCode.XTESTFakeInput;
    }

    @Override
    public boolean isSynchronous() {
      // Unlike the other requests here, the factory reports this request as not synchronous.
      return false;
    }

    @Override
    public XtestFakeInputRequestEnvelope create(RawXtestFakeInputRequest request) {
      return new XtestFakeInputRequestEnvelope(request);
    }

    @Override
    public XtestFakeInputRequestEnvelope readBody(int index, long sequenceNumber, byte info, int length, XByteBuffer buffer) throws ErrorException {
      return XtestFakeInputRequestEnvelope.readBody(index, sequenceNumber, buffer);
    }

    @Override
    public XtestFakeInputRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry out, ForwarderClientState client, XDecodeBuffer decoder) {
      return XtestFakeInputRequestEnvelope.decode(sequenceNumber, out, client, decoder);
    }

    @Override
    public boolean hasSequenceNumber() {
      return true;
    }

    @Override
    public RawXtestFakeInputRequest translate(RawXtestFakeInputRequest request, ITranslator translator) {
      // Only the root window is an XID, so it is the only field remapped; type, detail, delay and
      // position are copied as recorded.
      RawWINDOW rootMotionNotify = new RawWINDOW(translator.translateXID(request.rootMotionNotify.xid));
      return new RawXtestFakeInputRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.fakeEventType, request.subDetail, request.delayTime, rootMotionNotify, request.xPosition, request.yPosition);
    }

  };

  public static XtestFakeInputRequestEnvelope create(int index, long sequenceNumber, RawFAKEEVENT fakeEventType, int subDetail, RawTIMESTAMP delayTime, RawWINDOW rootMotionNotify, int xPosition, int yPosition) {
    RawXtestFakeInputRequest request = new RawXtestFakeInputRequest(index, sequenceNumber, fakeEventType, subDetail, delayTime, rootMotionNotify, xPosition, yPosition);
    return new XtestFakeInputRequestEnvelope(request);
  }

  /**
   * Byte offsets within the 32-byte body: type at 0, detail at 1, 2 pad, delay at 4, root window
   * at 8, 8 pad at 12, x at 20, y at 22, and 8 trailing pad to reach 32.
   */
  public static XtestFakeInputRequestEnvelope readBody(int index, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    // FAKEEVENT fakeEventType
    RawFAKEEVENT fakeEventType = new RawFAKEEVENT(buffer.getCARD8());

    // CARD8 subDetail
    int subDetail = buffer.getCARD8asInt();

    // Skips the two pad bytes so that the delay starts at offset 4.
    buffer.skipPAD8(2);

    // TIMESTAMP delayTime
    RawTIMESTAMP delayTime = new RawTIMESTAMP(buffer.getCARD32asInt());

    // WINDOW rootMotionNotify
    RawWINDOW rootMotionNotify = new RawWINDOW(buffer.getCARD32asInt());

    // Eight pad bytes sit between the root window, which ends at offset 12, and the x position at
    // offset 20.
    buffer.skipPAD8(8);

    // CARD16 xPosition
    int xPosition = buffer.getCARD16();

    // CARD16 yPosition
    int yPosition = buffer.getCARD16();

    // The trailing pad brings the body to the full 32 bytes, so the read position ends where the
    // next request begins.
    buffer.skipPAD8(8);

    RawXtestFakeInputRequest request = new RawXtestFakeInputRequest(index, sequenceNumber, fakeEventType, subDetail, delayTime, rootMotionNotify, xPosition, yPosition);
    return new XtestFakeInputRequestEnvelope(request);
  }

  public static void writeBody(RawXtestFakeInputRequest request, XByteBuffer buffer) {
    // The puts mirror readBody offset for offset, padding included, so the written body is the 32
    // bytes reserved by the instance writeBody.
    buffer.putCARD8(request.fakeEventType.value);
    buffer.putCARD8asInt(request.subDetail);
    buffer.putPAD8(2);
    buffer.putCARD32asInt(request.delayTime.value);
    buffer.putCARD32asInt(request.rootMotionNotify.xid);
    buffer.putPAD8(8);
    buffer.putCARD16(request.xPosition);
    buffer.putCARD16(request.yPosition);
    buffer.putPAD8(8);
  }

  /**
   * No padding appears in the compressed stream. The event type is coded as an enum of
   * XtestFakeEventType, and the delay always uses 32 bits against the shared timestamp cache with
   * no flag bit; only the window carries the one-bit width flag.
   */
  public static XtestFakeInputRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry out, ForwarderClientState client, XDecodeBuffer decoder) {
    // FAKEEVENT fakeEventType
    RawFAKEEVENT fakeEventType = new RawFAKEEVENT(decoder.decodeENUMasShort(XtestFakeEventType.class));

    // CARD8 subDetail
    int subDetail = decoder.decodeCARD8asInt();

    // TIMESTAMP delayTime
    RawTIMESTAMP delayTime = new RawTIMESTAMP(decoder.decodeCARD32asInt(client.requestCache.commonCache.timestampCache, 32));

    // WINDOW rootMotionNotify
    RawWINDOW rootMotionNotify;
    // A flag of 1 means encode found one of the top three bits set and coded the full 32 bits; 0
    // means a 29-bit value.
    if (decoder.readLowOrderNBits(1) == 1) {
      rootMotionNotify = new RawWINDOW(decoder.decodeCARD32asInt(client.requestCache.windowCache, 32));
    }
    else {
      rootMotionNotify = new RawWINDOW(decoder.decodeCARD32asInt(client.requestCache.windowCache, 29));
    }

    // CARD16 xPosition
    int xPosition = decoder.decodeCARD16();

    // CARD16 yPosition
    int yPosition = decoder.decodeCARD16();

    RawXtestFakeInputRequest request = new RawXtestFakeInputRequest(client.index, sequenceNumber, fakeEventType, subDetail, delayTime, rootMotionNotify, xPosition, yPosition);
    return new XtestFakeInputRequestEnvelope(request);
  }

  public static void encode(RawXtestFakeInputRequest request, ForwarderClientState client, SequenceNumberQueueEntry out, XEncodeBuffer encoder) {
    // FAKEEVENT fakeEventType
    encoder.encodeENUMasShort(request.fakeEventType.value, XtestFakeEventType.class);

    // CARD8 subDetail
    encoder.encodeCARD8asInt(request.subDetail);

    // TIMESTAMP delayTime
    encoder.encodeCARD32asInt(request.delayTime.value, client.requestCache.commonCache.timestampCache, 32);

    // WINDOW rootMotionNotify
    if ((request.rootMotionNotify.xid & 0xE0000000) != 0) {
      // The mask 0xE0000000 selects the top three bits; any set bit means the id does not fit in
      // 29 bits, so flag 1 and 32-bit coding are used.
      encoder.writeLowOrderNBits(1, 1);
      encoder.encodeCARD32asInt(request.rootMotionNotify.xid, client.requestCache.windowCache, 32);
    }
    else {
      encoder.writeLowOrderNBits(0, 1);
      // Both branches update the same window cache, so decode stays in step whichever width is
      // chosen.
      encoder.encodeCARD32asInt(request.rootMotionNotify.xid, client.requestCache.windowCache, 29);
    }

    // CARD16 xPosition
    encoder.encodeCARD16(request.xPosition);

    // CARD16 yPosition
    encoder.encodeCARD16(request.yPosition);
  }

  public XtestFakeInputRequestEnvelope(RawXtestFakeInputRequest request) {
    super(request);
  }

  @Override
  public int getSize() {
    // Thirty-six bytes are the 4-byte request header plus the 32-byte body.
    return 36;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves the full 32-byte body, padding included, for the static writeBody.
    XByteBuffer buffer = output.need(32);
    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState client, SequenceNumberQueueEntry out, XEncodeBuffer encoder) {
    encode(request, client, out, encoder);
  }

}
