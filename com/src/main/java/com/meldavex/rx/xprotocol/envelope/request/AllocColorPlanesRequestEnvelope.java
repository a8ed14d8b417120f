/*
 * Converts the X AllocColorPlanes request between its raw wire body, a bit-packed compressed
 * stream, and the RawAllocColorPlanesRequest object it wraps. The factory reports the opcode and
 * flags, passes reading and decoding to the static methods, and translates the colormap XID for
 * playback. The static encode and decode must handle contiguous, a width flag bit, the colormap
 * XID (through the per-client colormap cache) and four counts in the same order. The single field
 * set holds only contiguous and encodes everything else.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawAllocColorPlanesRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps one RawAllocColorPlanesRequest. The instance reports the request as synchronous.
 */
public final class AllocColorPlanesRequestEnvelope extends XRequestEnvelope<RawAllocColorPlanesRequest> {

  public static final IRequestFactory<RawAllocColorPlanesRequest> factory = new IRequestFactory<RawAllocColorPlanesRequest>() {

    public OpCode getMajorOpCode() {
      return OpCode.ALLOC_COLOR_PLANES;
    }

    public Enum getMinorOpCode() {
      return null;
    }

    public boolean hasSequenceNumber() {
      return true;
    }

    public boolean isSynchronous() {
      return true;
    }

    public AllocColorPlanesRequestEnvelope create(final RawAllocColorPlanesRequest request) {
      return new AllocColorPlanesRequestEnvelope(request);
    }

    public AllocColorPlanesRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) throws ErrorException {
      return AllocColorPlanesRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, buffer);
    }

    public AllocColorPlanesRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
      return AllocColorPlanesRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    // Builds a new request and leaves the given one unchanged. Only the colormap XID is remapped,
    // and the client index and sequence number come from the translator. contiguous, colors, reds,
    // greens and blues are copied as they are.
    public RawAllocColorPlanesRequest translate(final RawAllocColorPlanesRequest request, final ITranslator translator) {
      final int xid = translator.translateXID(request.colormap.xid);
      final RawCOLORMAP colormap = new RawCOLORMAP(xid);

      return new RawAllocColorPlanesRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.contiguous, colormap, request.colors, request.reds, request.greens, request.blues);
    }

  };

  public static AllocColorPlanesRequestEnvelope create(final int clientIndex, final long sequenceNumber, final int contiguous, final RawCOLORMAP colormap, final int colors, final int reds, final int greens, final int blues) {
    final RawAllocColorPlanesRequest request = new RawAllocColorPlanesRequest(clientIndex, sequenceNumber, contiguous, colormap, colors, reds, greens, blues);

    return new AllocColorPlanesRequestEnvelope(request);
  }

  /**
   * Reads the 12-byte body in wire order: colormap (4 bytes), then colors, reds, greens and blues
   * (2 bytes each). contiguous comes from the header's detail byte rather than from the body.
   */
  public static AllocColorPlanesRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final XByteBuffer buffer) throws ErrorException {
    // Masking with 0xFF reads the byte as unsigned, so a detail of (byte)-1 becomes 255.
    final int contiguous = detail & 0xFF;
    final int xid = buffer.getCARD32asInt();
    final RawCOLORMAP colormap = new RawCOLORMAP(xid);
    final int colors = buffer.getCARD16();
    final int reds = buffer.getCARD16();
    final int greens = buffer.getCARD16();
    final int blues = buffer.getCARD16();

    final RawAllocColorPlanesRequest request = new RawAllocColorPlanesRequest(clientIndex, sequenceNumber, contiguous, colormap, colors, reds, greens, blues);

    return new AllocColorPlanesRequestEnvelope(request);
  }

  /**
   * Writes the same 12 bytes in the order readBody reads them. contiguous is left out because it
   * travels in the detail byte.
   */
  public static void writeBody(final RawAllocColorPlanesRequest request, final XByteBuffer buffer) {
    buffer.putCARD32asInt(request.colormap.xid);
    buffer.putCARD16(request.colors);
    buffer.putCARD16(request.reds);
    buffer.putCARD16(request.greens);
    buffer.putCARD16(request.blues);
  }

  /**
   * Must mirror encode field by field. Any change to the order or width of one side has to be made
   * on the other side too, or the bit stream misaligns.
   */
  public static AllocColorPlanesRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
    final int contiguous = buffer.decodeENUMasInt(XBoolean.class);

    final int xid;

    // A flag of 1 means the XID was sent with all 32 bits, and 0 means it was sent with only the
    // low 29.
    if (buffer.readLowOrderNBits(1) == 1) {
      xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32);
    }
    else {
      xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
    }

    final RawCOLORMAP colormap = new RawCOLORMAP(xid);
    final int colors = buffer.decodeCARD16();
    final int reds = buffer.decodeCARD16();
    final int greens = buffer.decodeCARD16();
    final int blues = buffer.decodeCARD16();

    final RawAllocColorPlanesRequest request = new RawAllocColorPlanesRequest(clientCache.index, sequenceNumber, contiguous, colormap, colors, reds, greens, blues);

    return new AllocColorPlanesRequestEnvelope(request);
  }

  /**
   * Writes contiguous as an XBoolean enum. It then writes the width flag and XID against
   * clientCache.requestCache.colormapCache, followed by the four CARD16 counts.
   */
  public static void encode(final RawAllocColorPlanesRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
    buffer.encodeENUMasInt(request.contiguous, XBoolean.class);

    // Any bit set among the top three selects 32 bits. For example, 0x40000010 masks to 0x40000000
    // and takes the 32-bit path, while 0x00C00010 masks to 0 and goes as 29 bits.
    if ((request.colormap.xid & 0xE0000000) != 0) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.colormap.xid, clientCache.requestCache.colormapCache, 32);
    }
    else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.colormap.xid, clientCache.requestCache.colormapCache, 29);
    }

    buffer.encodeCARD16(request.colors);
    buffer.encodeCARD16(request.reds);
    buffer.encodeCARD16(request.greens);
    buffer.encodeCARD16(request.blues);
  }

  public AllocColorPlanesRequestEnvelope(final RawAllocColorPlanesRequest _request) {
    super(_request);
  }

  public boolean isSynchronous() {
    return true;
  }

  /**
   * The 4-byte request header plus the 12-byte body.
   */
  public int getSize() {
    return 16;
  }

  public void writeBody(final OutputBuffer<XByteBuffer> obuffer) {
    // Reserves exactly the 12 bytes that the static writeBody fills.
    final XByteBuffer buffer = obuffer.need(12);
    writeBody(request, buffer);
  }

  public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }

  /**
   * Captures only contiguous, so requests with the same flag give equal sets. This envelope has no
   * set that holds all of its fields.
   */
  public static final class FieldSet1 implements RequestFieldSet<RawAllocColorPlanesRequest> {

    private final int contiguous;

    public FieldSet1(final XRequestEnvelope<RawAllocColorPlanesRequest> envelope) {
      final RawAllocColorPlanesRequest request = envelope.getRequest();

      this.contiguous = request.contiguous;
    }

    public OpCode getMajorOpCode() {
      return OpCode.ALLOC_COLOR_PLANES;
    }

    public Enum getMinorOpCode() {
      return null;
    }

    public boolean hasSequenceNumber() {
      return true;
    }

    public boolean isSynchronous() {
      return true;
    }

    /**
     * Same sequence as the static encode without its first step: the flag bit, the XID, then
     * colors, reds, greens and blues.
     */
    public void encode(final XRequestEnvelope<RawAllocColorPlanesRequest> _envelope, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
      final RawAllocColorPlanesRequest request = _envelope.getRequest();

      if ((request.colormap.xid & 0xE0000000) != 0) {
        buffer.writeLowOrderNBits(1, 1);
        buffer.encodeCARD32asInt(request.colormap.xid, clientCache.requestCache.colormapCache, 32);
      }
      else {
        buffer.writeLowOrderNBits(0, 1);
        buffer.encodeCARD32asInt(request.colormap.xid, clientCache.requestCache.colormapCache, 29);
      }

      buffer.encodeCARD16(request.colors);
      buffer.encodeCARD16(request.reds);
      buffer.encodeCARD16(request.greens);
      buffer.encodeCARD16(request.blues);
    }

    /**
     * Reads back what encode above wrote, in the same order, and takes contiguous from this set
     * instead of from the stream.
     */
    public XRequestEnvelope<RawAllocColorPlanesRequest> decode(final long sequenceNumber, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XDecodeBuffer buffer) {
      final int xid;

      if (buffer.readLowOrderNBits(1) == 1) {
        xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32);
      }
      else {
        xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
      }

      final RawCOLORMAP colormap = new RawCOLORMAP(xid);
      final int colors = buffer.decodeCARD16();
      final int reds = buffer.decodeCARD16();
      final int greens = buffer.decodeCARD16();
      final int blues = buffer.decodeCARD16();

      final RawAllocColorPlanesRequest request = new RawAllocColorPlanesRequest(clientCache.index, sequenceNumber, contiguous, colormap, colors, reds, greens, blues);

      return new AllocColorPlanesRequestEnvelope(request);
    }

    @Override
    public int hashCode() {
      // Opcode ordinal times 31 plus contiguous. With ordinal k and contiguous 1, the result is
      // 31k + 1.
      int result = getMajorOpCode().ordinal();

      result = 31 * result + contiguous;

      return result;
    }

    @Override
    public boolean equals(final Object obj) {
      if (this == obj)
        return true;

      if (obj == null || getClass() != obj.getClass())
        return false;

      final FieldSet1 that = (FieldSet1)obj;

      if (this.contiguous != that.contiguous)
        return false;

      return true;
    }

    @Override
    public String toString() {
      return "AllocColorPlanesRequestEnvelope.FieldSet1[contiguous]";
    }
  }

  /**
   * Returns a new one-element array on each call, holding a set built from this envelope.
   */
  public RequestFieldSet[] getFieldSets() {
    return new RequestFieldSet[] { new FieldSet1(this) };
  }

}
