/*
 * Holds an X PolyFillArc request, made of a drawable, a graphics context and a list of 12-byte
 * arcs, and converts it between forms. It reads and writes raw wire bytes in either byte order,
 * and it encodes and decodes a compressed form against per-client drawable and GC caches. The
 * factory also translates XIDs for replay. The static methods do the work, and the instance
 * overrides pass the wrapped request to them. Two field sets capture parts of a request so that
 * decode can rebuild it from stored fields plus whatever still travels through the buffer.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawARC;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawPolyFillArcRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;
import java.util.Arrays;

public final class PolyFillArcRequestEnvelope extends XRequestEnvelope<RawPolyFillArcRequest> {
  /**
   * Dispatch point for this opcode: each method either answers a fixed property or hands off to
   * the static methods of the envelope.
   */
  public static final IRequestFactory<RawPolyFillArcRequest> factory = new IRequestFactory<RawPolyFillArcRequest>() {

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.POLY_FILL_ARC;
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
    public PolyFillArcRequestEnvelope create(RawPolyFillArcRequest request) {
      return new PolyFillArcRequestEnvelope(request);
    }

    @Override
    public PolyFillArcRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer)
        throws ErrorException {
      // The detail byte is not passed on; the body reader uses only the length and the bytes after
      // the header.
      return PolyFillArcRequestEnvelope.readBody(clientIndex, sequenceNumber, length, buffer);
    }

    @Override
    public PolyFillArcRequestEnvelope decode(
        long sequenceNumber, SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return PolyFillArcRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    @Override
    public RawPolyFillArcRequest translate(RawPolyFillArcRequest request, ITranslator translator) {
      // Maps both the drawable and GC XIDs through the translator and stamps the translator's
      // client index and sequence number. The same arcs array reference is handed to the new
      // request.
      int xid = translator.translateXID(request.did.xid);
      RawDRAWABLE did = new RawDRAWABLE(xid);
      xid = translator.translateXID(request.gcid.xid);
      RawGCONTEXT gcid = new RawGCONTEXT(xid);

      return new RawPolyFillArcRequest(translator.getClientIndex(), translator.getSequenceNumber(), did, gcid, request.arcs);
    }
  };

  /**
   * Counts the whole request in bytes, including the 4-byte header. For example, 5 arcs give 12 +
   * 5 * 12 = 72 bytes, which is 18 four-byte units.
   */
  public static int getSize(RawPolyFillArcRequest request) {
    int size = 3 * 4; // header, did & gcid

    size += request.arcs.length * 12;

    return size;
  }

  /**
   * Turns a length in 4-byte units, header included, into an arc count. Example: length 18 gives
   * 72 - 12 = 60 body bytes, so 5 arcs. Any length of 3 or less yields 0. A remainder that is not
   * a multiple of 12 is dropped, so length 5 (8 bytes) gives 0 arcs. The long shift avoids int
   * overflow, and the cap keeps 12 * count within int range for the array allocations in readBody.
   */
  private static int arcCount(int length) {
    long bodyBytes = ((long) length << 2) - (3 * 4);
    if (bodyBytes <= 0) {
      return 0;
    }
    return (int) Math.min(bodyBytes / 12, Integer.MAX_VALUE / 12);
  }

  public static PolyFillArcRequestEnvelope create(
      int clientIndex, long sequenceNumber,
      RawDRAWABLE did, RawGCONTEXT gcid, RawARC[] arcs) {
    RawPolyFillArcRequest request = new RawPolyFillArcRequest(clientIndex, sequenceNumber, did, gcid, arcs);
    return new PolyFillArcRequestEnvelope(request);
  }

  public static PolyFillArcRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
      throws ErrorException {
    // The buffer is expected to sit just past the 4-byte header; the drawable XID comes first,
    // then the GC XID.
    int xid = buffer.getCARD32asInt();
    RawDRAWABLE did = new RawDRAWABLE(xid);
    xid = buffer.getCARD32asInt();
    RawGCONTEXT gcid = new RawGCONTEXT(xid);

    RawARC[] arcs = new RawARC[arcCount(length)];

    int i, x, y, width, height, angle1, angle2;
    int bx;

    // Larger lists are read in one block and unpacked by hand
    if (arcs.length >= 4) {
      // One bulk get pulls all 12 * n arc bytes, and the loops below walk them with a single
      // cursor bx that advances two bytes per field.
      byte[] buf = new byte[12 * arcs.length];
      buffer.get(buf);
      // Little-endian
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
        // Low byte first. The (short) cast sign-extends x, y and both angles, while width and
        // height stay unsigned in 0..65535. Bytes 0xFF, 0xFF give x = -1 but width = 65535.
        for (i = 0, bx = 0; i < arcs.length; ++i) {
          x = (short) ((buf[bx++] & 0xFF) | ((buf[bx++] & 0xFF) << 8));
          y = (short) ((buf[bx++] & 0xFF) | ((buf[bx++] & 0xFF) << 8));
          width = (buf[bx++] & 0xFF) | ((buf[bx++] & 0xFF) << 8);
          height = (buf[bx++] & 0xFF) | ((buf[bx++] & 0xFF) << 8);
          angle1 = (short) ((buf[bx++] & 0xFF) | ((buf[bx++] & 0xFF) << 8));
          angle2 = (short) ((buf[bx++] & 0xFF) | ((buf[bx++] & 0xFF) << 8));

          arcs[i] = new RawARC(x, y, width, height, angle1, angle2);
        }
      }
      else {
        // Same six fields in the same order, but the high byte comes first.
        for (i = 0, bx = 0; i < arcs.length; ++i) {
          x = (short) (((buf[bx++] & 0xFF) << 8) | (buf[bx++] & 0xFF));
          y = (short) (((buf[bx++] & 0xFF) << 8) | (buf[bx++] & 0xFF));
          width =((buf[bx++] & 0xFF) << 8) | (buf[bx++] & 0xFF);
          height = (((buf[bx++] & 0xFF) << 8) | (buf[bx++] & 0xFF));
          angle1 = (short) (((buf[bx++] & 0xFF) << 8) | (buf[bx++] & 0xFF));
          angle2 =(short) (((buf[bx++] & 0xFF) << 8) | (buf[bx++] & 0xFF));

          arcs[i] = new RawARC(x, y, width, height, angle1, angle2);
        }
      }
    }
    else {
      // Lists of 0 to 3 arcs use the typed getters, which apply the buffer's own byte order.
      for (i = 0; i < arcs.length; ++i) {
        x = buffer.getINT16asInt();
        y = buffer.getINT16asInt();
        width = buffer.getCARD16();
        height =buffer.getCARD16();
        angle1 = buffer.getINT16asInt();
        angle2 = buffer.getINT16asInt();

        arcs[i] = new RawARC(x, y, width, height, angle1, angle2);
      }
    }

    RawPolyFillArcRequest request = new RawPolyFillArcRequest(clientIndex, sequenceNumber, did, gcid, arcs);
    return new PolyFillArcRequestEnvelope(request);
  }

  /**
   * Writes the body after the header, mirroring readBody: drawable XID, GC XID, then six 16-bit
   * fields per arc.
   */
  public static void writeBody(RawPolyFillArcRequest request, XByteBuffer buffer) {
    buffer.putCARD32asInt(request.did.xid);
    buffer.putCARD32asInt(request.gcid.xid);
    int i, bx;
    if (request.arcs.length >= 4) {
      // Arcs are packed into a local array and written with a single put, using the same 4-arc
      // threshold as readBody.
      byte[] buf = new byte[12 * request.arcs.length];
      if (buffer.order() == ByteOrder.LITTLE_ENDIAN) {
        for (i = 0, bx = 0; i < request.arcs.length; ++i) {
          // A byte cast keeps the low 8 bits and >> 8 supplies the next 8. So x = -1 writes 0xFF,
          // 0xFF, and width = 300 writes 0x2C, 0x01.
          buf[bx++] = (byte) request.arcs[i].x;
          buf[bx++] = (byte) (request.arcs[i].x >> 8);
          buf[bx++] = (byte) request.arcs[i].y;
          buf[bx++] = (byte) (request.arcs[i].y >> 8);
          buf[bx++] = (byte) request.arcs[i].width;
          buf[bx++] = (byte) (request.arcs[i].width >> 8);
          buf[bx++] = (byte) request.arcs[i].height;
          buf[bx++] = (byte) (request.arcs[i].height >> 8);
          buf[bx++] = (byte) request.arcs[i].angle1;
          buf[bx++] = (byte) (request.arcs[i].angle1 >> 8);
          buf[bx++] = (byte) request.arcs[i].angle2;
          buf[bx++] = (byte) (request.arcs[i].angle2 >> 8);
        }
      }
      else {
        for (i = 0, bx = 0; i < request.arcs.length; ++i) {
          // The high byte is written first to match a big-endian buffer.
          buf[bx++] = (byte) (request.arcs[i].x >> 8);
          buf[bx++] = (byte) request.arcs[i].x;
          buf[bx++] = (byte) (request.arcs[i].y >> 8);
          buf[bx++] = (byte) request.arcs[i].y;
          buf[bx++] = (byte) (request.arcs[i].width >> 8);
          buf[bx++] = (byte) request.arcs[i].width;
          buf[bx++] = (byte) (request.arcs[i].height >> 8);
          buf[bx++] = (byte) request.arcs[i].height;
          buf[bx++] = (byte) (request.arcs[i].angle1 >> 8);
          buf[bx++] = (byte) request.arcs[i].angle1;
          buf[bx++] = (byte) (request.arcs[i].angle2 >> 8);
          buf[bx++] = (byte) request.arcs[i].angle2;
        }
      }
      buffer.put(buf);
    }
    else {
      for (i = 0; i < request.arcs.length; ++i) {
        buffer.putINT16asInt(request.arcs[i].x);
        buffer.putINT16asInt(request.arcs[i].y);
        buffer.putCARD16(request.arcs[i].width);
        buffer.putCARD16(request.arcs[i].height);
        buffer.putINT16asInt(request.arcs[i].angle1);
        buffer.putINT16asInt(request.arcs[i].angle2);
      }
    }
  }

  public static PolyFillArcRequestEnvelope decode(
      long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
      XDecodeBuffer buffer) {
    // Reads in the order encode wrote: length, then for each XID a one-bit flag choosing the
    // 32-bit or 29-bit cached form, then the arcs.
    int length = buffer.decodeLength(), xid;

    // Decode fields
    if (buffer.readLowOrderNBits(1) == 1) {// long value
      // A flag of 1 means the XID had a bit set among its top three bits, so all 32 bits were
      // sent.
      xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
    }
    else {
      xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
    }
    RawDRAWABLE did = new RawDRAWABLE(xid);
    if (buffer.readLowOrderNBits(1) == 1) {// long value
      xid = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 32);
    }
    else {
      xid = buffer.decodeCARD32asInt(clientCache.requestCache.gcCache, 29);
    }
    RawGCONTEXT gcid = new RawGCONTEXT(xid);

    // The arc count comes from the decoded length, just as it does for raw bytes.
    RawARC[] arcs = new RawARC[arcCount(length)];
    int i, x, y, width, height, angle1, angle2;

    for (i = 0; i < arcs.length; ++i) {
      x = buffer.decodeINT16asInt();
      y = buffer.decodeINT16asInt();
      width = buffer.decodeCARD16();
      height = buffer.decodeCARD16();
      angle1 = buffer.decodeINT16asInt();
      angle2 = buffer.decodeINT16asInt();

      arcs[i] = new RawARC(x, y, width, height, angle1, angle2);
    }

    // The client index comes from the forwarder state, not from the buffer.
    RawPolyFillArcRequest request = new RawPolyFillArcRequest(clientCache.index, sequenceNumber, did, gcid, arcs);
    return new PolyFillArcRequestEnvelope(request);
  }

  public static void encode(
      RawPolyFillArcRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
      XEncodeBuffer buffer) {
    // Length in 4-byte units. Two arcs give 36 bytes, so 9.
    int length = getSize(request) >> 2;
    // Encode header
    buffer.encodeLength(length);

    // Encode fields
    if ((request.did.xid & 0xE0000000) != 0L) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 32);
    }
    else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.did.xid, clientCache.requestCache.drawableCache, 29);
    }

    if ((request.gcid.xid & 0xE0000000) != 0L) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 32);
    }
    else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.gcid.xid, clientCache.requestCache.gcCache, 29);
    }

    // Field order per arc must match the decode loop exactly, or every later value is misread.
    for (int i = 0; i < request.arcs.length; ++i) {
      buffer.encodeINT16asInt(request.arcs[i].x);
      buffer.encodeINT16asInt(request.arcs[i].y);
      buffer.encodeCARD16(request.arcs[i].width);
      buffer.encodeCARD16(request.arcs[i].height);
      buffer.encodeINT16asInt(request.arcs[i].angle1);
      buffer.encodeINT16asInt(request.arcs[i].angle2);
    }
  }

  public PolyFillArcRequestEnvelope(RawPolyFillArcRequest request) {
    super(request);
  }

  @Override
  public int getSize() {
    return PolyFillArcRequestEnvelope.getSize(request);
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves only the body: getSize counts the 4-byte header, which the static writeBody does
    // not write.
    int size = PolyFillArcRequestEnvelope.getSize(request) - 4;
    XByteBuffer buffer = output.need(size);
    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    PolyFillArcRequestEnvelope.encode(request, clientCache, requestCache, buffer);
  }

  /**
   * Captures every field of the request, so a match on this set lets decode rebuild the request
   * with nothing read from the buffer.
   */
  public static final class FieldSet1 implements RequestFieldSet<RawPolyFillArcRequest> {
    private final int length;
    private final RawDRAWABLE did;
    private final RawGCONTEXT gcid;
    private final RawARC[] arcs;

    public FieldSet1(XRequestEnvelope<RawPolyFillArcRequest> envelope) {
      RawPolyFillArcRequest request = envelope.getRequest();
      // Stored in 4-byte units. It takes part in equality alongside the arc contents.
      length = envelope.getSize() >> 2;
      did = request.did;
      gcid = request.gcid;
      arcs = request.arcs;
    }

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.POLY_FILL_ARC;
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
    public void encode(XRequestEnvelope<RawPolyFillArcRequest> envelope, ForwarderClientState clientCache,
                       SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
      // no encoding necessary since decode rebuilds the request from the stored fields
    }

    @Override
    public XRequestEnvelope<RawPolyFillArcRequest> decode(long sequenceNumber, ForwarderClientState clientCache,
                                                          SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
      // Ignores the buffer and reuses the stored drawable, GC and arcs array. Only the sequence
      // number and client index are fresh.
      RawPolyFillArcRequest request = new RawPolyFillArcRequest(clientCache.index, sequenceNumber, did, gcid, arcs);
      return new PolyFillArcRequestEnvelope(request);
    }

    @Override
    public int hashCode() {
      // Mixes the constant opcode ordinal with the same fields equals compares, with arcs hashed
      // by content, so equal sets hash alike.
      int result = getMajorOpCode().ordinal();
      result = 31 * result + length;
      result = 31 * result + did.hashCode();
      result = 31 * result + gcid.hashCode();
      result = 31 * result + Arrays.hashCode(arcs);
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      // The exact class check keeps a FieldSet1 from ever equaling a FieldSet2, even if their
      // shared fields match.
      if (obj == null || getClass() != obj.getClass()) return false;

      FieldSet1 that = (FieldSet1) obj;

      if (length != that.length) return false;
      if (!did.equals(that.did)) return false;
      if (!gcid.equals(that.gcid)) return false;
      // Arcs are compared element by element, which relies on RawARC's own equals.
      if (!Arrays.equals(arcs, that.arcs)) return false;

      return true;
    }

    @Override
    public String toString() {
      return "PolyFillArcRequestEnvelope.FieldSet1[did, gcid, arcs]";
    }
  }

  /**
   * Captures only the drawable and GC. The length and arcs still pass through the buffer, so equal
   * sets can carry different arc lists.
   */
  public static final class FieldSet2 implements RequestFieldSet<RawPolyFillArcRequest> {
    private final RawDRAWABLE did;
    private final RawGCONTEXT gcid;

    public FieldSet2(XRequestEnvelope<RawPolyFillArcRequest> envelope) {
      RawPolyFillArcRequest request = envelope.getRequest();
      did = request.did;
      gcid = request.gcid;
    }

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.POLY_FILL_ARC;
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
    public void encode(XRequestEnvelope<RawPolyFillArcRequest> envelope, ForwarderClientState clientCache,
                       SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
      // Writes the length from the envelope's current size, then each arc in the same field order
      // decode reads.
      int length = envelope.getSize() >> 2;
      // Encode header
      buffer.encodeLength(length);

      RawPolyFillArcRequest request = envelope.getRequest();
      for (int i = 0; i < request.arcs.length; ++i) {
        buffer.encodeINT16asInt(request.arcs[i].x);
        buffer.encodeINT16asInt(request.arcs[i].y);
        buffer.encodeCARD16(request.arcs[i].width);
        buffer.encodeCARD16(request.arcs[i].height);
        buffer.encodeINT16asInt(request.arcs[i].angle1);
        buffer.encodeINT16asInt(request.arcs[i].angle2);
      }
    }

    @Override
    public XRequestEnvelope<RawPolyFillArcRequest> decode(long sequenceNumber, ForwarderClientState clientCache,
                                                          SequenceNumberQueueEntry requestCache, XDecodeBuffer buffer) {
      // The length must be read before the arcs, since it alone fixes how many arcs follow.
      int length = buffer.decodeLength();
      RawARC[] arcs = new RawARC[arcCount(length)];
      int i, x, y, width, height, angle1, angle2;
      for (i = 0; i < arcs.length; ++i) {
        x = buffer.decodeINT16asInt();
        y = buffer.decodeINT16asInt();
        width = buffer.decodeCARD16();
        height = buffer.decodeCARD16();
        angle1 = buffer.decodeINT16asInt();
        angle2 = buffer.decodeINT16asInt();

        arcs[i] = new RawARC(x, y, width, height, angle1, angle2);
      }

      // Pairs the stored drawable and GC with the arcs just decoded.
      RawPolyFillArcRequest request = new RawPolyFillArcRequest(clientCache.index, sequenceNumber, did, gcid, arcs);
      return new PolyFillArcRequestEnvelope(request);
    }

    @Override
    public int hashCode() {
      // Hashes the opcode ordinal, drawable and GC, which are the same fields equals compares.
      int result = getMajorOpCode().ordinal();
      result = 31 * result + did.hashCode();
      result = 31 * result + gcid.hashCode();
      return result;
    }

    @Override
    public boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null || getClass() != obj.getClass()) return false;

      FieldSet2 that = (FieldSet2) obj;

      if (!did.equals(that.did)) return false;
      if (!gcid.equals(that.gcid)) return false;

      return true;
    }

    @Override
    public String toString() {
      return "PolyFillArcRequestEnvelope.FieldSet2[did, gcid]";
    }
  }

  @Override
  public RequestFieldSet[] getFieldSets() {
    // Builds both sets fresh from this envelope, listed with the full FieldSet1 before the partial
    // FieldSet2.
    return new RequestFieldSet[] {
        new FieldSet1(this),
        new FieldSet2(this),
    };
  }
}
