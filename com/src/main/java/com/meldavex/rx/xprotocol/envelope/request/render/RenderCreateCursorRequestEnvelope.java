/*
 * Converts a RENDER CreateCursor request between its in-memory form, the fixed 12-byte X wire
 * body, a compressed stream and a translated copy. The factory routes parsing and decoding to the
 * static readBody and decode, and the instance methods pass the wrapped request to the static
 * writeBody and encode. Fields always go in the same order: cursor ID, source picture ID, then x
 * and y as 16-bit values.
 */
package com.meldavex.rx.xprotocol.envelope.request.render;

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
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawPICTURE;
import com.meldavex.rx.xserver.clientconnector.request.render.RawRenderCreateCursorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps one request; its size never depends on the request's content.
 */
public final class RenderCreateCursorRequestEnvelope extends
    XRequestEnvelope<RawRenderCreateCursorRequest> {

  /**
   * Stateless and shared; it reports a sequence number and asynchronous handling for this request.
   */
  public static final IRequestFactory<RawRenderCreateCursorRequest> factory =
      new IRequestFactory<RawRenderCreateCursorRequest>() {

        @Override
        public OpCode getMajorOpCode() {
          return OpCode.RENDER;
        }

        @Override
        public Enum getMinorOpCode() {
          return RenderOpCode.CreateCursor;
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
        public RenderCreateCursorRequestEnvelope create(RawRenderCreateCursorRequest request) {
          return new RenderCreateCursorRequestEnvelope(request);
        }

        @Override
        public RenderCreateCursorRequestEnvelope readBody(final int clientIndex,
            final long sequenceNumber, final byte detail, final int length, XByteBuffer buffer)
            throws ErrorException {
          // The body has a fixed size, so detail and length are not passed on.
          return RenderCreateCursorRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RenderCreateCursorRequestEnvelope decode(final long sequenceNumber,
            final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
            final XDecodeBuffer buffer) {
          return RenderCreateCursorRequestEnvelope.decode(sequenceNumber, requestCache,
              clientCache, buffer);
        }

        @Override
        public RawRenderCreateCursorRequest translate(RawRenderCreateCursorRequest request,
            ITranslator translator) {
          // Both the new cursor ID and the source picture are remapped through the translator; x
          // and y are kept, and client index and sequence number come from the translator.
          final int xid = translator.translateXID(request.cursor.xid);
          final RawCURSOR cursor = new RawCURSOR(xid);
          final int sourceValue = translator.translateXID(request.source.value);
          final RawPICTURE source = new RawPICTURE(sourceValue);
          return new RawRenderCreateCursorRequest(translator.getClientIndex(),
              translator.getSequenceNumber(), cursor, source, request.x, request.y);
        }

      };

  public static RenderCreateCursorRequestEnvelope create(final int clientIndex,
      final long sequenceNumber, RawCURSOR cursor, RawPICTURE source, int x, int y) {
    RawRenderCreateCursorRequest request =
        new RawRenderCreateCursorRequest(clientIndex, sequenceNumber, cursor, source, x, y);
    return new RenderCreateCursorRequestEnvelope(request);
  }

  public static RenderCreateCursorRequestEnvelope readBody(final int clientIndex,
      final long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    // Reads 12 bytes: cursor and source as CARD32, then x and y as CARD16.
    final int xid = buffer.getCARD32asInt();
    final RawCURSOR cursor = new RawCURSOR(xid);
    final int sourceValue = buffer.getCARD32asInt();
    final RawPICTURE source = new RawPICTURE(sourceValue);
    final int x = buffer.getCARD16();
    final int y = buffer.getCARD16();
    RawRenderCreateCursorRequest request =
        new RawRenderCreateCursorRequest(clientIndex, sequenceNumber, cursor, source, x, y);
    return new RenderCreateCursorRequestEnvelope(request);
  }

  public static void writeBody(RawRenderCreateCursorRequest request, XByteBuffer buffer) {
    buffer.putCARD32asInt(request.cursor.xid);
    buffer.putCARD32asInt(request.source.value);
    buffer.putCARD16(request.x);
    buffer.putCARD16(request.y);
  }

  /**
   * Mirrors encode: the cursor ID is decoded through the cursorCache held in
   * clientCache.requestCache, the same cache encode writes through, while the source picture uses
   * no cache and requestCache is not consulted.
   */
  public static RenderCreateCursorRequestEnvelope decode(final long sequenceNumber,
      final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
      final XDecodeBuffer buffer) {
    // The leading bit selects the width: 1 for a full 32-bit ID, 0 for 29 bits.
    final int xid =
        buffer.readLowOrderNBits(1) == 0x01 ? buffer.decodeCARD32asInt(
            clientCache.requestCache.cursorCache, 32) : buffer.decodeCARD32asInt(
            clientCache.requestCache.cursorCache, 29);
    final RawCURSOR cursor = new RawCURSOR(xid);
    final int sourceValue =
        buffer.readLowOrderNBits(1) == 0x01 ? buffer.decodeCARD32asInt(32) : buffer
            .decodeCARD32asInt(29);
    final RawPICTURE source = new RawPICTURE(sourceValue);
    final int x = buffer.decodeCARD16();
    final int y = buffer.decodeCARD16();
    RawRenderCreateCursorRequest request =
        new RawRenderCreateCursorRequest(clientCache.index, sequenceNumber, cursor, source, x, y);
    return new RenderCreateCursorRequestEnvelope(request);
  }

  public static void encode(RawRenderCreateCursorRequest request,
      final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,
      XEncodeBuffer buffer) {
    // An ID with any of its top three bits set, such as 0xE0000000, gets flag 1 and 32 bits;
    // 0x00200005 fits in 29 bits and gets flag 0.
    if ((request.cursor.xid & 0xe0000000) != 0) {
      buffer.writeLowOrderNBits(0x01, 1);
      buffer.encodeCARD32asInt(request.cursor.xid, clientCache.requestCache.cursorCache, 32);
    } else {
      buffer.writeLowOrderNBits(0x00, 1);
      buffer.encodeCARD32asInt(request.cursor.xid, clientCache.requestCache.cursorCache, 29);
    }
    // The source picture follows the same flag rule but is encoded without a cache, matching
    // decode.
    if ((request.source.value & 0xe0000000) != 0) {
      buffer.writeLowOrderNBits(0x01, 1);
      buffer.encodeCARD32asInt(request.source.value, 32);
    } else {
      buffer.writeLowOrderNBits(0x00, 1);
      buffer.encodeCARD32asInt(request.source.value, 29);
    }
    buffer.encodeCARD16(request.x);
    buffer.encodeCARD16(request.y);
  }

  public RenderCreateCursorRequestEnvelope(RawRenderCreateCursorRequest request) {
    super(request);
  }

  @Override
  public int getSize() {
    // 16 bytes in total, of which writeBody fills the last 12.
    return 16;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Cursor and source take 4 bytes each and x and y 2 each, giving 12.
    final int size = 12;
    XByteBuffer buffer = output.need(size);
    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
      XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }

}
