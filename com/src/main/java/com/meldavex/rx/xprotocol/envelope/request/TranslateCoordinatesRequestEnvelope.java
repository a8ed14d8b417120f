/*
 * Wraps a RawTranslateCoordinatesRequest and converts it between three forms. readBody and
 * writeBody handle the plain byte layout. decode and encode handle a compressed bit stream that
 * uses the client's per-field caches. The factory's translate handles replay, where window ids are
 * remapped. The static factory exposes these operations under one interface, keyed by the
 * TRANSLATE_COORDINATES opcode. decode must read fields in the same order, widths and cache keys
 * that encode writes them, so the two methods have to change together.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawTranslateCoordinatesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class TranslateCoordinatesRequestEnvelope extends XRequestEnvelope<RawTranslateCoordinatesRequest> {
  public static TranslateCoordinatesRequestEnvelope create(int sessionIndex, long sequenceNumber, RawWINDOW srcWid, RawWINDOW dstWid, int srcX, int srcY) {
    RawTranslateCoordinatesRequest body = new RawTranslateCoordinatesRequest(sessionIndex, sequenceNumber, srcWid, dstWid, srcX, srcY);
    return new TranslateCoordinatesRequestEnvelope(body);
  }

  /**
   * Reads the 12 body bytes that follow the 4-byte header: two 32-bit window ids, then signed
   * 16-bit x and y. This request carries nothing in the header's data byte, which is why
   * factory.readBody drops its data argument.
   */
  public static TranslateCoordinatesRequestEnvelope readBody(int sessionIndex, long sequenceNumber, XByteBuffer buf) throws ErrorException {
    RawWINDOW srcWid = new RawWINDOW(buf.getCARD32asInt());
    RawWINDOW dstWid = new RawWINDOW(buf.getCARD32asInt());
    int srcX = buf.getINT16asInt();
    int srcY = buf.getINT16asInt();
    RawTranslateCoordinatesRequest body = new RawTranslateCoordinatesRequest(sessionIndex, sequenceNumber, srcWid, dstWid, srcX, srcY);
    return new TranslateCoordinatesRequestEnvelope(body);
  }

  /**
   * Writes the same 12 bytes in the same order readBody reads them. No padding is needed because 4
   * + 4 + 2 + 2 fills the body exactly.
   */
  public static void writeBody(RawTranslateCoordinatesRequest body, XByteBuffer buf) {
    buf.putCARD32asInt(body.srcWid.xid);
    buf.putCARD32asInt(body.dstWid.xid);
    buf.putINT16asInt(body.srcX);
    buf.putINT16asInt(body.srcY);
  }

  public static TranslateCoordinatesRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queueX, ForwarderClientState client, XDecodeBuffer buf) {
    // The leading flag bit gives the width encode chose: 1 means a full 32-bit id, 0 means the id
    // fit in 29 bits. Both widths go through the same window cache that encode uses.
    RawWINDOW srcWid = new RawWINDOW(buf.readLowOrderNBits(1) == 1 ? buf.decodeCARD32asInt(client.requestCache.windowCache, 32) : buf.decodeCARD32asInt(client.requestCache.windowCache, 29));
    RawWINDOW dstWid = new RawWINDOW(buf.readLowOrderNBits(1) == 1 ? buf.decodeCARD32asInt(client.requestCache.windowCache, 32) : buf.decodeCARD32asInt(client.requestCache.windowCache, 29));
    // These cache key strings must match the ones in encode exactly, so that both ends look up the
    // same cache.
    int srcX = buf.decodeINT16asInt(client.requestCache.getShortCache("RawTranslateCoordinatesRequest.srcX", 8), 16);
    int srcY = buf.decodeINT16asInt(client.requestCache.getShortCache("RawTranslateCoordinatesRequest.srcY", 8), 16);
    // Unlike readBody, the session index comes from client.index rather than from a parameter.
    RawTranslateCoordinatesRequest body = new RawTranslateCoordinatesRequest(client.index, sequenceNumber, srcWid, dstWid, srcX, srcY);
    return new TranslateCoordinatesRequestEnvelope(body);
  }

  public static void encode(RawTranslateCoordinatesRequest body, ForwarderClientState client, SequenceNumberQueueEntry queueX, XEncodeBuffer buf) {
    // A leading flag bit tells whether the id needs all 32 bits or fits in 29
    if ((body.srcWid.xid & 0xE0000000) != 0) {
      buf.writeLowOrderNBits(1, 1);
      buf.encodeCARD32asInt(body.srcWid.xid, client.requestCache.windowCache, 32);
    } else {
      buf.writeLowOrderNBits(0, 1);
      buf.encodeCARD32asInt(body.srcWid.xid, client.requestCache.windowCache, 29);
    }
    if ((body.dstWid.xid & 0xE0000000) != 0) {
      buf.writeLowOrderNBits(1, 1);
      buf.encodeCARD32asInt(body.dstWid.xid, client.requestCache.windowCache, 32);
    } else {
      buf.writeLowOrderNBits(0, 1);
      buf.encodeCARD32asInt(body.dstWid.xid, client.requestCache.windowCache, 29);
    }
    // x and y are each coded as signed 16-bit values, each through its own short cache keyed by
    // field name.
    buf.encodeINT16asInt(body.srcX, client.requestCache.getShortCache("RawTranslateCoordinatesRequest.srcX", 8), 16);
    buf.encodeINT16asInt(body.srcY, client.requestCache.getShortCache("RawTranslateCoordinatesRequest.srcY", 8), 16);
  }

  /**
   * A single shared factory that holds no state of its own. It forwards to the static methods and
   * reports the opcode and the request's flags.
   */
  public static final IRequestFactory<RawTranslateCoordinatesRequest> factory = new IRequestFactory<RawTranslateCoordinatesRequest>() {
    public TranslateCoordinatesRequestEnvelope readBody(int sessionIndex, long sequenceNumber, byte data, int dataLen, XByteBuffer data_buf) throws ErrorException {
      return TranslateCoordinatesRequestEnvelope.readBody(sessionIndex, sequenceNumber, data_buf);
    }

    public TranslateCoordinatesRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry queueX, ForwarderClientState client, XDecodeBuffer buf) {
      return TranslateCoordinatesRequestEnvelope.decode(sequenceNumber, queueX, client, buf);
    }

    public TranslateCoordinatesRequestEnvelope create(RawTranslateCoordinatesRequest body) {
      return new TranslateCoordinatesRequestEnvelope(body);
    }

    // Both window ids are remapped through the translator, and the client index and sequence
    // number are taken from it. The coordinates are not ids, so they pass through unchanged.
    public RawTranslateCoordinatesRequest translate(RawTranslateCoordinatesRequest body, ITranslator xlat) {
      RawWINDOW srcWid = new RawWINDOW(xlat.translateXID(body.srcWid.xid));
      RawWINDOW dstWid = new RawWINDOW(xlat.translateXID(body.dstWid.xid));
      return new RawTranslateCoordinatesRequest(xlat.getClientIndex(), xlat.getSequenceNumber(), srcWid, dstWid, body.srcX, body.srcY);
    }

    public OpCode getMajorOpCode() {
      return OpCode.TRANSLATE_COORDINATES;
    }

    // A core request with no minor opcode, so this returns null.
    public Enum getMinorOpCode() {
      return null;
    }

    public boolean hasSequenceNumber() {
      return true;
    }

    // Marked synchronous because TranslateCoordinates is a request that gets a reply in the X
    // protocol. The envelope's override further down returns the same value.
    public boolean isSynchronous() {
      return true;
    }
  };

  @Override
  public boolean isSynchronous() {
    return true;
  }

  @Override
  public int getSize() {
    return 16;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> buf) {
    // Reserves exactly the 12 body bytes that the static writeBody fills. The header's 4 bytes are
    // not written here.
    XByteBuffer data_buf = buf.need(12);
    writeBody(request, data_buf);
  }

  @Override
  public void encode(ForwarderClientState client, SequenceNumberQueueEntry queueX, XEncodeBuffer buf) {
    encode(request, client, queueX, buf);
  }

  public TranslateCoordinatesRequestEnvelope(RawTranslateCoordinatesRequest body) {
    super(body);
  }
}
