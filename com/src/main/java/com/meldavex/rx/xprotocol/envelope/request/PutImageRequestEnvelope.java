/*
 * Converts X PutImage requests between the raw wire body, an in-memory RawPutImageRequest and a
 * compressed stream driven by per-client caches. readBody parses a body a client sent and
 * writeBody serializes it again, while decode and encode handle the compressed form; these two
 * must read and write the same fields in the same order, with the same cache keys and bit widths,
 * or the streams fall out of step. The image bytes live either in a byte array or in a slice of a
 * pooled direct buffer, and translate and encode check which one a request holds. The factory
 * exposes these static methods, plus translate, which remaps ids for playback.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.DirectByteBufferPool;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawPutImageRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteBuffer;

public final  class PutImageRequestEnvelope extends XRequestEnvelope<RawPutImageRequest> {
  /**
   * Reports no minor opcode, a sequence number and non-synchronous handling. The readBody overload
   * without the fault-tolerant flag passes true, so requests read through it always get their
   * image copied into a byte array.
   */
  public static final IRequestFactory<RawPutImageRequest> factory = new IRequestFactory<RawPutImageRequest>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.PUT_IMAGE;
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
      return false;
    }

    @Override
    public PutImageRequestEnvelope create(RawPutImageRequest request) {
      return new PutImageRequestEnvelope(request);
    }

    @Override
    public PutImageRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return PutImageRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, length, buffer, true);
    }

    @Override
    public PutImageRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer, boolean isFaultTolerantSession) throws ErrorException {
      return PutImageRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, length, buffer, isFaultTolerantSession);
    }


    @Override
    public PutImageRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return PutImageRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    @Override
    public RawPutImageRequest translate(RawPutImageRequest request, ITranslator translator) {
      // Only the drawable and graphics-context ids are remapped; the geometry, format, pad and
      // depth are copied, and the client index and sequence number come from the translator.
      int xid = translator.translateXID(request.did.xid);
      RawDRAWABLE did = new RawDRAWABLE(xid);

      xid = translator.translateXID(request.gcid.xid);
      RawGCONTEXT gcid = new RawGCONTEXT(xid);

      // A direct-buffer request keeps its explicit length and the slice as getSlice returns it,
      // instead of a byte array.
      if (request.isDirectByteBuffer()) {
        return new RawPutImageRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.formatValue,
                                      did, gcid, request.w, request.h, request.x, request.y, request.lPad, request.depth,
                                      request.bufLength(), request.getSlice());
      } else {
        return new RawPutImageRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.formatValue,
                                      did, gcid, request.w, request.h, request.x, request.y, request.lPad, request.depth,
                                      request.buf);
      }


    }
  };

  /**
   * The size is the 4-byte header plus 20 fixed bytes: two ids of 4 bytes each, four 16-bit
   * values, pad and depth, and 2 pad bytes. The image bytes are added to that, so a 100-byte image
   * gives 124.
   */
  public static int getSize(RawPutImageRequest request) {
    int size = 4 + 20;
    size += request.bufLength();
    return size;
  }

  public static PutImageRequestEnvelope create(int clientIndex, long sequenceNumber, byte formatValue, RawDRAWABLE did, RawGCONTEXT gcid, int w, int h, int x, int y, int lPad, int depth, byte[] buf) {
    RawPutImageRequest request = new RawPutImageRequest(clientIndex, sequenceNumber, formatValue, did, gcid, w, h, x, y,
                                                        lPad, depth, buf);
    return new PutImageRequestEnvelope(request);
  }

  /**
   * The header has already been consumed, and its detail byte carries the image format.
   */
  public static PutImageRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length,
                                                 XByteBuffer buffer, boolean isFaultTolerantSession) throws ErrorException {
    byte formatValue = detail;

    int xid = buffer.getCARD32asInt();
    RawDRAWABLE did = new RawDRAWABLE(xid);

    xid = buffer.getCARD32asInt();
    RawGCONTEXT gcid = new RawGCONTEXT(xid);

    int w = buffer.getCARD16();
    int h = buffer.getCARD16();

    int x = buffer.getINT16asInt();
    int y = buffer.getINT16asInt();

    int lPad = buffer.getCARD8asInt();
    int depth = buffer.getCARD8asInt();

    buffer.skipPAD8(2);
    // The length counts 4-byte units, including the 6 units of header and fixed fields. For
    // example, length 31 gives (31 - 6) << 2 = 100 image bytes, and any length below 6 gives 0.
    int imgDataSize = Math.max(0, (length - 6) << 2);

    int remainingBufferSize = buffer.getBuffer().limit() - buffer.getBuffer().position();

    RawPutImageRequest request;
    // The bytes go into a fresh array for a fault-tolerant session, an empty image, or input whose
    // remaining bytes differ from the declared image size. Only an exact match takes the pooled
    // direct buffer path.
    if ((isFaultTolerantSession || imgDataSize == 0 || remainingBufferSize != imgDataSize)) {
      byte[] buf = new byte[imgDataSize];
      buffer.getLISTofINT8(buf);
      request = new RawPutImageRequest(clientIndex, sequenceNumber, formatValue, did, gcid, w, h, x, y, lPad, depth, buf);
    } else {
      // The rest of the buffer is exactly the image data: copy it into a pooled direct buffer
      ByteBuffer bb = DirectByteBufferPool.getInstance().checkOut(imgDataSize);
      // The position is reset because the copy must start at the front of the checked-out buffer.
      bb.position(0);
      // put transfers every remaining input byte and advances the input position to its limit,
      // which consumes the image from the client buffer.
      bb.put(buffer.getBuffer());
      request = new RawPutImageRequest(clientIndex, sequenceNumber, formatValue, did, gcid, w, h, x, y, lPad, depth, imgDataSize, bb);

    }

    return new PutImageRequestEnvelope(request);
  }

  /**
   * Fields are written in the same order readBody reads them, giving 20 fixed bytes followed by
   * the image.
   */
  public static void writeBody(RawPutImageRequest request, XByteBuffer buffer) {
    buffer.putCARD32asInt(request.did.xid);
    buffer.putCARD32asInt(request.gcid.xid);
    buffer.putCARD16(request.w);
    buffer.putCARD16(request.h);
    buffer.putINT16asInt(request.x);
    buffer.putINT16asInt(request.y);
    buffer.putCARD8asInt(request.lPad);
    buffer.putCARD8asInt(request.depth);
    buffer.putPAD8(2);
    // The same request goes to every server of a shared session, each on its own thread, so each
    // reader walks its own view of the image from the start.
    final ByteBuffer slice = request.getSlice().duplicate();
    slice.position(0);
    // Exactly bufLength bytes are copied one by one, starting from position 0 of the duplicate.
    for (int i = 0; i < request.bufLength(); i++)
      buffer.put(slice.get());
  }

  /**
   * The length is decoded first because the image size is derived from it, using the same formula
   * as readBody.
   */
  public static PutImageRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int length = buffer.decodeLength();
    byte formatValue = buffer.decodeCARD8asByte();
    // One flag bit picks the 32-bit or 29-bit id encoding, mirroring the test on the top three
    // bits in encode.
    int xid = buffer.readLowOrderNBits(1)==1? buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32): buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
    RawDRAWABLE did = new RawDRAWABLE(xid);
    xid = buffer.readLowOrderNBits(1)==1? buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32):buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
    RawGCONTEXT gcid = new RawGCONTEXT(xid);

    // Width and height use plain short caches, while x and y use differential caches. Every key
    // string here must match the one encode uses.
    int w = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawPutImageRequest.w", 8), 16);
    int h = buffer.decodeCARD16(clientCache.requestCache.getShortCache("RawPutImageRequest.h", 8), 16);
    int x = buffer.decodeINT16asInt(clientCache.requestCache.getDifferentialShortCache("RawPutImageRequest.x", 8), 16);
    int y = buffer.decodeINT16asInt(clientCache.requestCache.getDifferentialShortCache("RawPutImageRequest.y", 8), 16);
    int lPad = buffer.decodeCARD8asInt(clientCache.requestCache.getByteCache("RawPutImageRequest.lPad", 8), 8);
    int depth = buffer.decodeCARD8asInt(clientCache.requestCache.getByteCache("depthCache", 8), 8);
    byte[] buf = buffer.decodeLISTofINT8(Math.max(0, (length - 6) << 2), clientCache.requestCache.commonCache);

    // The client index comes from the per-client cache state rather than from the stream.
    RawPutImageRequest request = new RawPutImageRequest(clientCache.index, sequenceNumber, formatValue, did, gcid, w, h, x, y, lPad, depth, buf);
    return new PutImageRequestEnvelope(request);
  }

  public static void encode(RawPutImageRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

    // The length is expressed in 4-byte units: a size of 124 encodes as 31, which decode turns
    // back into 100 image bytes.
    int length = getSize(request) >> 2;
    buffer.encodeLength(length);
    buffer.encodeCARD8asByte(request.formatValue);

    // The mask selects the top three bits. If none is set, as with 0x00400001, the id fits in 29
    // bits and flag 0 is written; otherwise flag 1 is written and all 32 bits are sent.
    if ((request.did.xid & 0xE0000000) != 0) {
      buffer.writeLowOrderNBits(1, 1); // high bits set: encode all 32 bits
      buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 32);
    } else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 29);
    }


    if ((request.gcid.xid & 0xE0000000) != 0) {
      buffer.writeLowOrderNBits(1, 1); // high bits set: encode all 32 bits
      buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 32);
    } else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 29);
    }
    buffer.encodeCARD16(request.w,clientCache.requestCache.getShortCache("RawPutImageRequest.w", 8), 16);
    buffer.encodeCARD16(request.h, clientCache.requestCache.getShortCache("RawPutImageRequest.h", 8), 16);
    buffer.encodeINT16asInt(request.x,  clientCache.requestCache.getDifferentialShortCache("RawPutImageRequest.x", 8), 16);
    buffer.encodeINT16asInt(request.y,  clientCache.requestCache.getDifferentialShortCache("RawPutImageRequest.y", 8), 16);
    buffer.encodeCARD8asInt(request.lPad, clientCache.requestCache.getByteCache("RawPutImageRequest.lPad", 8), 8);
    buffer.encodeCARD8asInt(request.depth, clientCache.requestCache.getByteCache("depthCache", 8), 8);

    // A direct-buffer request has no array, so its image is first copied into one. Working on a
    // duplicate leaves the shared slice's position untouched.
    if (request.buf == null){
      byte[] buf = new byte[request.bufLength()];
      if (request.bufLength() != 0){
        final ByteBuffer slice = request.getSlice().duplicate();
        slice.position(0);
        slice.get(buf);
      }
      buffer.encodeLISTofINT8(buf, clientCache.requestCache.commonCache, request.w, request.h);
    }
    else
      buffer.encodeLISTofINT8(request.buf, clientCache.requestCache.commonCache, request.w, request.h);
  }


  public PutImageRequestEnvelope(RawPutImageRequest request) {
    super(request);
  }

  @Override
  public int getSize() {
    return getSize(request);
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Only the body is written here, so the 4 header bytes are subtracted from the reserved size.
    int size = getSize(request) - 4;
    XByteBuffer buffer = output.need(size);
    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }


}
