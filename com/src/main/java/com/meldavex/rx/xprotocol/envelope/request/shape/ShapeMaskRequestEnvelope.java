/*
 * Carries a SHAPE Mask request between three forms: the plain wire body (read by readBody, written
 * by writeBody), the compressed stream (handled by decode and encode), and the raw request object
 * that the envelope wraps. The request names a window, a pixmap, an operation code, a kind and a
 * signed x/y offset. Dispatch code sees the static factory, which reports the opcodes and flags
 * and forwards to the static readers. Its translate method rewrites the resource IDs. decode must
 * mirror encode field for field, so a change to the order in one has to be made in the other.
 */
package com.meldavex.rx.xprotocol.envelope.request.shape;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeMaskRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ShapeMaskRequestEnvelope extends XRequestEnvelope<RawShapeMaskRequest>
{
  /**
   * Registered under major opcode SHAPE and minor SHAPEMask. It reports that the request carries a
   * sequence number and is not synchronous, and it hands reading and decoding to the static
   * methods below.
   */
  public static final IRequestFactory<RawShapeMaskRequest> factory = new IRequestFactory<RawShapeMaskRequest>()
  {
    @Override
    public OpCode getMajorOpCode()
    {
      return OpCode.SHAPE;
    }

    @Override
    public Enum getMinorOpCode()
    {
      return ShapeOpCode.SHAPEMask;
    }

    @Override
    public boolean hasSequenceNumber()
    {
      return true;
    }

    @Override
    public boolean isSynchronous()
    {
      return false;
    }

    @Override
    public ShapeMaskRequestEnvelope create(RawShapeMaskRequest raw)
    {
      return new ShapeMaskRequestEnvelope(raw);
    }

    @Override
    public ShapeMaskRequestEnvelope readBody(int clientIndex, long sequenceNumber,
        byte detail, int length, XByteBuffer in) throws ErrorException
    {
      // detail and length are not consulted, because the body has a fixed 16-byte layout.
      return ShapeMaskRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
    }

    @Override
    public ShapeMaskRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache, XDecodeBuffer in)
    {
      return ShapeMaskRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, in);
    }

    // Builds a new request with both the window and the pixmap XIDs mapped through the translator,
    // and with the client index and sequence number taken from the translator. op, kind and both
    // offsets are copied unchanged.
    @Override
    public RawShapeMaskRequest translate(RawShapeMaskRequest in, ITranslator translator)
    {
      RawWINDOW windowId = new RawWINDOW(translator.translateXID(in.windowId.xid));
      RawPIXMAP pid = new RawPIXMAP(translator.translateXID(in.pid.xid));
      return new RawShapeMaskRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                                     in.op, in.kind, windowId, in.xoffset,in.yoffset,pid);
    }
  };

  public static ShapeMaskRequestEnvelope create(int clientIndex, long sequenceNumber,
                                                int op, int kind, RawWINDOW windowId, int xoffset, int yoffset, RawPIXMAP pid)
  {
    RawShapeMaskRequest request = new RawShapeMaskRequest(clientIndex, sequenceNumber, op, kind, windowId, xoffset, yoffset, pid);
    return new ShapeMaskRequestEnvelope(request);
  }

  /**
   * Reads the 16 body bytes in wire order: op and kind as one byte each, two pad bytes, the window
   * ID, two signed 16-bit offsets, then the pixmap ID.
   */
  public static ShapeMaskRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in)
      throws ErrorException
  {
    int op = in.getCARD8asInt();
    int kind = in.getCARD8asInt();

    // Two unused bytes sit between kind and the window ID, and skipping them puts the read
    // position at the window field.
    in.skipPAD8(2);
    RawWINDOW windowId = new RawWINDOW(in.getCARD32asInt());
    // Offsets are read as signed 16-bit values, so they range from -32768 to 32767.
    int xoffset = in.getINT16asInt();
    int yoffset = in.getINT16asInt();
    RawPIXMAP pid = new RawPIXMAP(in.getCARD32asInt());
    RawShapeMaskRequest request = new RawShapeMaskRequest(clientIndex, sequenceNumber,
                                                              op, kind, windowId, xoffset, yoffset, pid);
    return new ShapeMaskRequestEnvelope(request);
  }

  /**
   * Writes exactly the layout that readBody reads, pad bytes included, 16 bytes in all. The caller
   * must supply a buffer with that much room.
   */
  public static void writeBody(RawShapeMaskRequest request, XByteBuffer out)
  {
    out.putCARD8asInt(request.op);
    out.putCARD8asInt(request.kind);
    out.putPAD8(2);
    out.putCARD32asInt(request.windowId.xid);
    out.putINT16asInt(request.xoffset);
    out.putINT16asInt(request.yoffset);
    out.putCARD32asInt(request.pid.xid);
  }

  /**
   * Rebuilds the request in the order encode wrote it: op, kind, a one-bit width flag with the
   * window ID, both offsets, then a flag with the pixmap ID. Pad bytes are not part of this
   * stream, and the client index comes from clientCache rather than from the stream.
   */
  public static ShapeMaskRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
      ForwarderClientState clientCache, XDecodeBuffer in)
  {
    int op = in.decodeCARD8asInt();
    int kind = in.decodeCARD8asInt();

    int xid;
    // A flag of 1 means encode found one of the top three bits set and sent all 32 bits. A flag of
    // 0 means only the low 29 bits were sent. The window ID is decoded against the per-client
    // window cache.
    if (in.readLowOrderNBits(1) == 1)
    {
      xid = in.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
    }
    else
    {
      xid = in.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
    }
    RawWINDOW windowId = new RawWINDOW(xid);

    int xoffset = in.decodeINT16asInt();
    int yoffset = in.decodeINT16asInt();

    // The pixmap ID is decoded against the drawable cache, matching the cache encode used for it.
    if (in.readLowOrderNBits(1) == 1)
    {
      xid = in.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
    }
    else
    {
      xid = in.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
    }
    RawPIXMAP pid = new RawPIXMAP(xid);
    RawShapeMaskRequest request = new RawShapeMaskRequest(clientCache.index, sequenceNumber,
                                                          op, kind, windowId, xoffset, yoffset, pid);
    return new ShapeMaskRequestEnvelope(request);
  }

  /**
   * Writes the compressed form. The field order and the cache chosen for each ID must match decode
   * exactly, or every later field is misread.
   */
  public static void encode(RawShapeMaskRequest request, ForwarderClientState clientCache,
      SequenceNumberQueueEntry requestCache, XEncodeBuffer out)
  {
    out.encodeCARD8asInt(request.op);
    out.encodeCARD8asInt(request.kind);

    // 0xE0000000 selects bits 29 to 31. For ID 0x00400001 those bits are all clear, so the flag is
    // 0 and 29 bits are enough. For 0xE0000001 the test is nonzero, so the full 32 bits are sent.
    if ((request.windowId.xid & 0xE0000000) != 0)
    {
      out.writeLowOrderNBits(1, 1);
      out.encodeCARD32asInt(request.windowId.xid, clientCache.requestCache.windowCache, 32);
    }
    else
    {
      out.writeLowOrderNBits(0, 1);
      out.encodeCARD32asInt(request.windowId.xid, clientCache.requestCache.windowCache, 29);
    }

    out.encodeINT16asInt(request.xoffset);
    out.encodeINT16asInt(request.yoffset);

    if ((request.pid.xid & 0xE0000000) != 0)
    {
      out.writeLowOrderNBits(1, 1);
      out.encodeCARD32asInt(request.pid.xid, clientCache.requestCache.drawableCache, 32);
    }
    else
    {
      out.writeLowOrderNBits(0, 1);
      out.encodeCARD32asInt(request.pid.xid, clientCache.requestCache.drawableCache, 29);
    }
  }

  public ShapeMaskRequestEnvelope(RawShapeMaskRequest request)
  {
    super(request);
  }

  /**
   * Total request length in bytes: the 4-byte request header plus the 16-byte body.
   */
  @Override
  public int getSize()
  {
    return  20;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> out)
  {
    // Reserves the body's 16 bytes; getSize accounts for the other 4.
    XByteBuffer buffer = out.need(16);

    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientCache,
      SequenceNumberQueueEntry requestCache, XEncodeBuffer out)
  {
    ShapeMaskRequestEnvelope.encode(request, clientCache, requestCache, out);
  }
}
