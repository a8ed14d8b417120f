/*
 * Converts the X AllocColorCells request between three forms: its raw wire body, a bit-packed
 * compressed stream, and the RawAllocColorCellsRequest object it wraps. The factory reports the
 * opcode and flags and hands reading and decoding to the static methods here. Its translate method
 * builds a copy with a remapped colormap XID. The static encode and decode must handle the same
 * fields in the same order, because both work through the per-client colormap cache. The two
 * nested field sets each capture some of a request's fields, and their encode writes only the
 * fields they do not hold.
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
import com.meldavex.rx.xserver.clientconnector.request.RawAllocColorCellsRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps one RawAllocColorCellsRequest. Both the factory and the instance report the request as
 * synchronous, and the factory says it carries a sequence number.
 */
public final class AllocColorCellsRequestEnvelope extends XRequestEnvelope<RawAllocColorCellsRequest> {

  /**
   * Factory for ALLOC_COLOR_CELLS with no minor opcode. Its readBody drops the length argument
   * because the static readBody reads fixed fields. Its decode passes straight through to the
   * static decode.
   */
  public static final IRequestFactory<RawAllocColorCellsRequest> factory = new IRequestFactory<RawAllocColorCellsRequest>() {

    public OpCode getMajorOpCode() {
      return OpCode.ALLOC_COLOR_CELLS;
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

    public AllocColorCellsRequestEnvelope create(final RawAllocColorCellsRequest request) {
      return new AllocColorCellsRequestEnvelope(request);
    }

    public AllocColorCellsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final int length, final XByteBuffer buffer) throws ErrorException {
      return AllocColorCellsRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, buffer);
    }

    public AllocColorCellsRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
      return AllocColorCellsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    // Builds a new request and leaves the given one unchanged. The colormap XID goes through
    // translator.translateXID, and the client index and sequence number come from the translator.
    // contiguous, ncolors and nplanes are copied as they are.
    public RawAllocColorCellsRequest translate(final RawAllocColorCellsRequest request, final ITranslator translator) {
      final int xid = translator.translateXID(request.colormap.xid);
      final RawCOLORMAP colormap = new RawCOLORMAP(xid);

      return new RawAllocColorCellsRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.contiguous, colormap, request.ncolors, request.nplanes);
    }

  };

  /**
   * The caller supplies the client index and sequence number directly, rather than having them
   * come from a stream or a client state.
   */
  public static AllocColorCellsRequestEnvelope create(final int clientIndex, final long sequenceNumber, final int contiguous, final RawCOLORMAP colormap, final int ncolors, final int nplanes) {
    final RawAllocColorCellsRequest request = new RawAllocColorCellsRequest(clientIndex, sequenceNumber, contiguous, colormap, ncolors, nplanes);

    return new AllocColorCellsRequestEnvelope(request);
  }

  /**
   * Reads the 8-byte body that follows the request header, in wire order: colormap (4 bytes),
   * ncolors (2), nplanes (2). The contiguous flag is not in the body; it comes from the header's
   * detail byte, which is passed in separately.
   */
  public static AllocColorCellsRequestEnvelope readBody(final int clientIndex, final long sequenceNumber, final byte detail, final XByteBuffer buffer) throws ErrorException {
    // Masking with 0xFF treats the byte as unsigned, so a detail of (byte)-1 becomes 255 rather
    // than -1.
    final int contiguous = detail & 0xFF;
    final int xid = buffer.getCARD32asInt();
    final RawCOLORMAP colormap = new RawCOLORMAP(xid);
    final int ncolors = buffer.getCARD16();
    final int nplanes = buffer.getCARD16();

    final RawAllocColorCellsRequest request = new RawAllocColorCellsRequest(clientIndex, sequenceNumber, contiguous, colormap, ncolors, nplanes);

    return new AllocColorCellsRequestEnvelope(request);
  }

  /**
   * Writes the same 8 bytes in the same order that readBody reads them. contiguous is left out
   * because readBody takes it from the detail byte.
   */
  public static void writeBody(final RawAllocColorCellsRequest request, final XByteBuffer buffer) {
    buffer.putCARD32asInt(request.colormap.xid);
    buffer.putCARD16(request.ncolors);
    buffer.putCARD16(request.nplanes);
  }

  /**
   * Must read fields in exactly the order encode writes them: contiguous, one width flag bit, the
   * colormap XID through the colormap cache, then ncolors and nplanes. Reading them in any other
   * order would misalign the bit stream.
   */
  public static AllocColorCellsRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer buffer) {
    final int contiguous = buffer.decodeENUMasInt(XBoolean.class);

    final int xid;

    // The flag bit chooses the XID width: 1 means all 32 bits were encoded, 0 means only the low
    // 29.
    if (buffer.readLowOrderNBits(1) == 1) {
      xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32);
    }
    else {
      xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
    }

    final RawCOLORMAP colormap = new RawCOLORMAP(xid);
    final int ncolors = buffer.decodeCARD16();
    final int nplanes = buffer.decodeCARD16();

    // The client index comes from the client state, not from the stream.
    final RawAllocColorCellsRequest request = new RawAllocColorCellsRequest(clientCache.index, sequenceNumber, contiguous, colormap, ncolors, nplanes);

    return new AllocColorCellsRequestEnvelope(request);
  }

  /**
   * Mirror of decode. The colormap cache in clientCache.requestCache is passed to
   * encodeCARD32asInt here and to decodeCARD32asInt on the reading side, so both sides must make
   * the same calls in the same order.
   */
  public static void encode(final RawAllocColorCellsRequest request, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
    buffer.encodeENUMasInt(request.contiguous, XBoolean.class);

    // If any of the top three bits is set, the XID needs all 32 bits; otherwise 29 bits are
    // enough. For example, 0x04A00001 & 0xE0000000 is 0, so that XID is sent as 29 bits after a 0
    // flag. 0x20000001 gives 0x20000000 and takes the 32-bit path.
    if ((request.colormap.xid & 0xE0000000) != 0) {
      buffer.writeLowOrderNBits(1, 1);
      buffer.encodeCARD32asInt(request.colormap.xid, clientCache.requestCache.colormapCache, 32);
    }
    else {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.colormap.xid, clientCache.requestCache.colormapCache, 29);
    }

    buffer.encodeCARD16(request.ncolors);
    buffer.encodeCARD16(request.nplanes);
  }

  public AllocColorCellsRequestEnvelope(final RawAllocColorCellsRequest _request) {
    super(_request);
  }

  public boolean isSynchronous() {
    return true;
  }

  /**
   * Full request length in bytes: the 4-byte request header plus the 8-byte body that writeBody
   * produces.
   */
  public int getSize() {
    return 12;
  }

  public void writeBody(final OutputBuffer<XByteBuffer> obuffer) {
    // Reserves exactly the 8 body bytes that the static writeBody fills.
    final XByteBuffer buffer = obuffer.need(8);
    writeBody(request, buffer);
  }

  public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }

  /**
   * Captures every request field except the client index and sequence number. Two sets are equal
   * only when contiguous, colormap, ncolors and nplanes all match, so its encode has nothing left
   * to write.
   */
  public static final class FieldSet1 implements RequestFieldSet<RawAllocColorCellsRequest> {

    private final int contiguous;
    private final RawCOLORMAP colormap;
    private final int ncolors;
    private final int nplanes;

    public FieldSet1(final XRequestEnvelope<RawAllocColorCellsRequest> envelope) {
      final RawAllocColorCellsRequest request = envelope.getRequest();

      this.contiguous = request.contiguous;
      this.colormap = request.colormap;
      this.ncolors = request.ncolors;
      this.nplanes = request.nplanes;
    }

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.ALLOC_COLOR_CELLS;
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
    public void encode(final XRequestEnvelope<RawAllocColorCellsRequest> _envelope, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
      // every field is held by this field set, so nothing is written
    }

    @Override
    public XRequestEnvelope<RawAllocColorCellsRequest> decode(final long sequenceNumber, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XDecodeBuffer buffer) {
      // Rebuilds the request entirely from the captured fields and reads nothing from the buffer.
      // Only the sequence number and the client index from clientCache are new.
      final RawAllocColorCellsRequest request = new RawAllocColorCellsRequest(clientCache.index, sequenceNumber, contiguous, colormap, ncolors, nplanes);

      return new AllocColorCellsRequestEnvelope(request);
    }

    @Override
    public int hashCode() {
      // Starts from the opcode ordinal and folds in each field with factor 31. With ordinal k,
      // contiguous 1, a colormap hash of 0, ncolors 2 and nplanes 0, the result is k*923521 +
      // 29791 + 62.
      int result = getMajorOpCode().ordinal();

      result = 31 * result + contiguous;
      result = 31 * result + colormap.hashCode();
      result = 31 * result + ncolors;
      result = 31 * result + nplanes;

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

      // Colormaps are compared with RawCOLORMAP.equals, which matches the colormap.hashCode used
      // in hashCode.
      if (!this.colormap.equals(that.colormap))
        return false;

      if (this.ncolors != that.ncolors)
        return false;

      if (this.nplanes != that.nplanes)
        return false;

      return true;
    }

    @Override
    public String toString() {
      return "AllocColorCellsRequestEnvelope.FieldSet1[contiguous, colormap, ncolors, nplanes]";
    }

  }

  /**
   * Captures only contiguous, so any two requests with the same flag give equal sets. Its encode
   * writes the remaining fields, and its decode fills contiguous from the stored copy.
   */
  public static final class FieldSet2 implements RequestFieldSet<RawAllocColorCellsRequest> {

    private final int contiguous;

    public FieldSet2(final XRequestEnvelope<RawAllocColorCellsRequest> envelope) {
      final RawAllocColorCellsRequest request = envelope.getRequest();

      this.contiguous = request.contiguous;
    }

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.ALLOC_COLOR_CELLS;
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

    /**
     * Writes what the envelope's static encode writes, in the same order, except contiguous: the
     * flag bit, the XID, ncolors, then nplanes.
     */
    @Override
    public void encode(final XRequestEnvelope<RawAllocColorCellsRequest> _envelope, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer buffer) {
      final RawAllocColorCellsRequest request = _envelope.getRequest();

      if ((request.colormap.xid & 0xE0000000) != 0) {
        buffer.writeLowOrderNBits(1, 1);
        buffer.encodeCARD32asInt(request.colormap.xid, clientCache.requestCache.colormapCache, 32);
      }
      else {
        buffer.writeLowOrderNBits(0, 1);
        buffer.encodeCARD32asInt(request.colormap.xid, clientCache.requestCache.colormapCache, 29);
      }

      buffer.encodeCARD16(request.ncolors);
      buffer.encodeCARD16(request.nplanes);
    }

    @Override
    public XRequestEnvelope<RawAllocColorCellsRequest> decode(final long sequenceNumber, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XDecodeBuffer buffer) {
      final int xid;

      if (buffer.readLowOrderNBits(1) == 1) {
        xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32);
      }
      else {
        xid = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
      }

      final RawCOLORMAP colormap = new RawCOLORMAP(xid);
      final int ncolors = buffer.decodeCARD16();
      final int nplanes = buffer.decodeCARD16();

      final RawAllocColorCellsRequest request = new RawAllocColorCellsRequest(clientCache.index, sequenceNumber, contiguous, colormap, ncolors, nplanes);

      return new AllocColorCellsRequestEnvelope(request);
    }

    @Override
    public int hashCode() {
      // Folds in only contiguous after the opcode ordinal, so hashCode stays consistent with
      // equals.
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

      final FieldSet2 that = (FieldSet2)obj;

      if (this.contiguous != that.contiguous)
        return false;

      return true;
    }

    @Override
    public String toString() {
      return "AllocColorCellsRequestEnvelope.FieldSet2[contiguous]";
    }
  }

  /**
   * Returns a new pair on each call: the set holding every field first, then the contiguous-only
   * set. Both copy their fields from this envelope when they are built.
   */
  public RequestFieldSet[] getFieldSets() {
    return new RequestFieldSet[] { new FieldSet1(this), new FieldSet2(this) };
  }

}
