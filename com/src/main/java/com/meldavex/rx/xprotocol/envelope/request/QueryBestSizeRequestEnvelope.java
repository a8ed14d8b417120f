/*
 * Converts X QueryBestSize requests between raw wire bytes, RawQueryBestSizeRequest and the
 * compressed cache-driven stream. readBody and writeBody handle a fixed 8-byte body holding a
 * drawable id, a width and a height, while the shape travels in the header's detail byte. decode
 * and encode must mirror each other field for field, with matching cache keys and arguments. Both
 * the factory and the envelope report the request as synchronous, and translate remaps only the
 * drawable id for playback.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.request.RawQueryBestSizeRequest;
import com.meldavex.rx.xserver.dix.structures.QueryBestSizeShape;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final  class QueryBestSizeRequestEnvelope extends XRequestEnvelope<RawQueryBestSizeRequest> {
  /**
   * The factory's readBody ignores the length argument because the body always has the same size.
   */
  public static final IRequestFactory<RawQueryBestSizeRequest> factory = new IRequestFactory<RawQueryBestSizeRequest>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.QUERY_BEST_SIZE;
    }

    @Override
    public Enum getMinorOpCode() {
      return null;
    }

    @Override
    public boolean hasSequenceNumber() {
      return true;
    }

    @Override
    public boolean isSynchronous() {
      return true;
    }

    @Override
    public QueryBestSizeRequestEnvelope create(RawQueryBestSizeRequest request) {
      return new QueryBestSizeRequestEnvelope(request);
    }

    @Override
    public QueryBestSizeRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return QueryBestSizeRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, buffer);
    }

    @Override
    public QueryBestSizeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return QueryBestSizeRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    @Override
    public RawQueryBestSizeRequest translate(RawQueryBestSizeRequest request, ITranslator translator) {
      // Only the drawable id is translated. Shape, width and height are copied, and the client
      // index and sequence number come from the translator.
      int xid = translator.translateXID(request.drawableID.xid);
      RawDRAWABLE drawableID = new RawDRAWABLE(xid);

      return new RawQueryBestSizeRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.shapeValue, drawableID, request.width, request.height);
    }
  };

  public static QueryBestSizeRequestEnvelope create(int clientIndex, long sequenceNumber, byte shapeValue, RawDRAWABLE drawableID, int width, int height) {
    RawQueryBestSizeRequest request = new RawQueryBestSizeRequest(clientIndex, sequenceNumber, shapeValue, drawableID, width, height);
    return new QueryBestSizeRequestEnvelope(request);
  }

  /**
   * Reads 8 bytes: a 4-byte drawable id followed by two unsigned 16-bit values.
   */
  public static QueryBestSizeRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, XByteBuffer buffer) throws ErrorException {
    byte shapeValue = detail;

    int xid = buffer.getCARD32asInt();
    RawDRAWABLE drawableID = new RawDRAWABLE(xid);

    int width = buffer.getCARD16();
    int height = buffer.getCARD16();

    RawQueryBestSizeRequest request = new RawQueryBestSizeRequest(clientIndex, sequenceNumber, shapeValue, drawableID, width, height);
    return new QueryBestSizeRequestEnvelope(request);
  }

  /**
   * Writes the same 8 bytes in the order readBody reads them.
   */
  public static void writeBody(RawQueryBestSizeRequest request, XByteBuffer buffer) {
    buffer.putCARD32asInt(request.drawableID.xid);
    buffer.putCARD16(request.width);
    buffer.putCARD16(request.height);
  }
  /**
   * No length is decoded because the size is fixed. The shape is decoded as a value of
   * QueryBestSizeShape, paired with encodeENUMasByte in encode.
   */
  public static QueryBestSizeRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    byte shapeValue = buffer.decodeENUMasByte(QueryBestSizeShape.class);
    // A flag bit selects 32-bit or 29-bit decoding, matching the high-bit test in encode.
    int xid = buffer.readLowOrderNBits(1) == 1? buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32):buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
    RawDRAWABLE drawableID = new RawDRAWABLE(xid);
    // The cache key and the extra numeric arguments must be identical to those in encode, or the
    // decoder reads the wrong number of bits.
    int width = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawQueryBestSizeRequest.width", 0, 8), 16, 8);
    int height = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawQueryBestSizeRequest.height", 0, 8), 16, 8);

    // The client index comes from the per-client cache state, not from the stream.
    RawQueryBestSizeRequest request = new RawQueryBestSizeRequest(clientCache.index, sequenceNumber, shapeValue, drawableID, width, height);
    return new QueryBestSizeRequestEnvelope(request);
  }

  public static void encode(RawQueryBestSizeRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    buffer.encodeENUMasByte(request.shapeValue, QueryBestSizeShape.class);
    // A value of 0x20000000 has one of the top three bits set, so it takes flag 1 and 32 bits.
    // 0x00400001 takes flag 0 and 29 bits.
    if ((request.drawableID.xid & 0xE0000000) != 0) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.drawableID.xid, clientCache.requestCache.drawableCache, 32);
    } else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.drawableID.xid, clientCache.requestCache.drawableCache, 29);
    }

    buffer.encodeCARD16(request.width, clientCache.requestCache.getShortCache("RawQueryBestSizeRequest.width", 0, 8), 16, 8);
    buffer.encodeCARD16(request.height, clientCache.requestCache.getShortCache("RawQueryBestSizeRequest.height", 0, 8), 16, 8);
  }

  public QueryBestSizeRequestEnvelope(RawQueryBestSizeRequest request) {
    super(request);
  }

  /**
   * Agrees with the factory's isSynchronous, so both paths report the same value.
   */
  @Override
  public boolean isSynchronous() {
    return true;
  }

  @Override
  public int getSize() {
    // The 4-byte header plus the 8-byte body gives 12 bytes in all.
    return 4+8;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves only the 8 body bytes, because the header is not written here.
    XByteBuffer buffer = output.need(8);
    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }


}
