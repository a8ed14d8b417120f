/*
 * Converts the core TranslateCoordinates reply between raw X wire bytes, a
 * RawTranslateCoordinatesReply, and the compressed XEncodeBuffer/XDecodeBuffer stream. The factory
 * is keyed by the TRANSLATE_COORDINATES opcode with no minor opcode and hands incoming data to
 * readBody or decode. The instance methods call writeBody and encode. The reply is always 32
 * bytes: the same-screen flag travels in the header's detail byte, and the body holds the child
 * window, two signed coordinates and 16 pad bytes. The compressed form uses per-client caches, so
 * encode and decode must step through the fields in the same order.
 */
package com.meldavex.rx.xprotocol.envelope.reply;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawTranslateCoordinatesReply;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * TranslateCoordinates
 +-----------------------+-----------------------+-----------------------+
 |same-screen?           |dst-x                  |dst-y                  |
 +-----------------------+-----------------------+-----------------------+
 |child: opt             |                                               |
 +-----------------------+
 *
 */
public final class TranslateCoordinatesReplyEnvelope extends XReplyEnvelope<RawTranslateCoordinatesReply> {

  public static final IReplyFactory<RawTranslateCoordinatesReply> factory = new IReplyFactory<RawTranslateCoordinatesReply>() {

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.TRANSLATE_COORDINATES;
    }

    @Override
    public Enum getMinorOpCode() {
      // This is a core request, so there is no minor opcode to match on.
      return null;
    }

    @Override
    public TranslateCoordinatesReplyEnvelope create(final int serverIndex, final RawTranslateCoordinatesReply response) {
      return new TranslateCoordinatesReplyEnvelope(response, serverIndex);
    }

    @Override
    public TranslateCoordinatesReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail,
      final long sequenceNumber, final int bytesRemaining, final XByteBuffer buffer) {
      // The reply has a fixed size, so bytesRemaining is not passed on; the detail byte is passed
      // because it holds same-screen.
      return TranslateCoordinatesReplyEnvelope.readBody(serverIndex, clientIndex, detail, sequenceNumber, buffer);
    }

    @Override
    public TranslateCoordinatesReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
      final XDecodeBuffer buffer) {
      return TranslateCoordinatesReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
    }
  };

  public static TranslateCoordinatesReplyEnvelope create(final int serverIndex, final int clientIndex, final long sequenceNumber,
    final int sameScreen, final RawWINDOW child, final int dstX, final int dstY) {

    final RawTranslateCoordinatesReply reply = new RawTranslateCoordinatesReply(clientIndex, sequenceNumber, sameScreen, child, dstX, dstY);

    return new TranslateCoordinatesReplyEnvelope(reply, serverIndex);
  }

  /**
   * Reads the 24-byte body after the header: 4 bytes of child window, 2 bytes each for dstX and
   * dstY as signed 16-bit values, then 16 pad bytes. Same-screen is taken from the header's detail
   * byte and masked to 0..255, so (byte) 0xFF becomes 255 rather than -1.
   */
  public static TranslateCoordinatesReplyEnvelope readBody(final int serverIndex, final int clientIndex, final byte detail, final long sequenceNumber,
    final XByteBuffer buffer) {

    // Directly parse the input reply data.
    final int sameScreen = (detail & 0x000000FF);
    final int child_xid = buffer.getCARD32asInt();
    final RawWINDOW child = new RawWINDOW(child_xid);
    final int dstX = buffer.getINT16asInt();
    final int dstY = buffer.getINT16asInt();

    // Skip the 16 bytes of padding at the end of the fixed size data segment.
    buffer.skipPAD8(16);

    final RawTranslateCoordinatesReply response = new RawTranslateCoordinatesReply(clientIndex, sequenceNumber, sameScreen, child, dstX, dstY);
    return new TranslateCoordinatesReplyEnvelope(response, serverIndex);
  }

  /**
   * Writes the same 24 bytes that readBody consumes; sameScreen is not part of this body.
   */
  public static void writeBody(final RawTranslateCoordinatesReply response, final XByteBuffer buffer) {
    buffer.putCARD32asInt(response.windowID.xid);
    buffer.putINT16asInt(response.dstX);
    buffer.putINT16asInt(response.dstY);
    buffer.putPAD8(16);
  }

  /**
   * Reads the fields in encode's order: same-screen, one width flag bit, child id, dstX, dstY.
   */
  public static TranslateCoordinatesReplyEnvelope decode(final int serverIndex, final SequenceNumberQueueEntry requestCache,
    final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
    final int sameScreen = buffer.decodeENUMasInt(XBoolean.class);
    // A flag bit of 1 means the id uses its top three bits and was sent at the full 32 bits; 0
    // means 29 bits were enough. Both widths go through the per-client window cache.
    final int child_xid = buffer.readLowOrderNBits(1) == 0x1 ? buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
    final RawWINDOW child = new RawWINDOW(child_xid);
    // The short cache is looked up by name with size 8; encode uses the same names and size so
    // that both sides update matching caches.
    final int dstX = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawTranslateCoordinatesReply.dstX", 8), 16);
    final int dstY = buffer.decodeINT16asInt(clientCache.responseCache.getShortCache("RawTranslateCoordinatesReply.dstY", 8), 16);
  
    final RawTranslateCoordinatesReply response = new RawTranslateCoordinatesReply(
        clientCache.index, requestCache.sequenceNumber, sameScreen, child, dstX, dstY);
    return new TranslateCoordinatesReplyEnvelope(response, serverIndex);
  }

  public static void encode(final RawTranslateCoordinatesReply response, final SequenceNumberQueueEntry requestCache,
    final ForwarderClientState clientCache, final XEncodeBuffer buffer) {
    buffer.encodeENUMasInt(response.sameScreen, XBoolean.class);
    // 0xE0000000 tests the top three bits of the xid. For example, 0x00400001 leaves them clear
    // and is sent in 29 bits with flag 0, while 0x20000000 sets one and needs flag 1 and all 32
    // bits.
    if((response.windowID.xid & 0xE0000000) != 0) {
      buffer.writeLowOrderNBits(0x1, 1);
      buffer.encodeCARD32asInt(response.windowID.xid, clientCache.responseCache.windowCache, 32);
    } else {
      buffer.writeLowOrderNBits(0x0, 1);
      buffer.encodeCARD32asInt(response.windowID.xid, clientCache.responseCache.windowCache, 29);
    }
    buffer.encodeINT16asInt(response.dstX, clientCache.responseCache.getShortCache("RawTranslateCoordinatesReply.dstX", 8), 16);
    buffer.encodeINT16asInt(response.dstY, clientCache.responseCache.getShortCache("RawTranslateCoordinatesReply.dstY", 8), 16);
  }

  public TranslateCoordinatesReplyEnvelope(final RawTranslateCoordinatesReply response, final int serverIndex) {
    super(response, serverIndex);
  }

  /**
   * The size is fixed: 8 header bytes plus 24 body bytes.
   */
  @Override
  public int getSize() {
    return 32;
  }

  @Override
  public void writeBody(final OutputBuffer<XByteBuffer> buffer) {
    // 24 is getSize minus the 8 header bytes, which is exactly what writeBody writes.
    final XByteBuffer b = buffer.need(24);
    writeBody(response, b);
  }

  @Override
  public void encode(final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache,
    final XEncodeBuffer buffer) {
    encode(this.response, requestCache, clientCache, buffer);
  }
}
