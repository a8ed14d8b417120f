/*
 * Carries a SHAPE Offset request, which names a destination kind, a window and a signed x/y
 * offset, between the wire body, the compressed stream and the raw request object the envelope
 * wraps. readBody and writeBody handle the plain 12-byte body, and decode and encode handle the
 * compressed form. The static factory exposes these to dispatch code along with the opcodes and
 * flags, and its translate maps the window ID. Unlike the wire body, the compressed stream has no
 * pad bytes and puts a width flag before the window ID.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeOffsetRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ShapeOffsetRequestEnvelope extends XRequestEnvelope<RawShapeOffsetRequest>
{
  /**
   * Registered under major opcode SHAPE and minor SHAPEOffset. It reports a sequence number and
   * non-synchronous handling, and it forwards to the static readers.
   */
  public static final IRequestFactory<RawShapeOffsetRequest> factory = new IRequestFactory<RawShapeOffsetRequest>()
  {
    @Override
    public OpCode getMajorOpCode()
    {
      return OpCode.SHAPE;
    }

    @Override
    public Enum getMinorOpCode()
    {
      return ShapeOpCode.SHAPEOffset;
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
    public ShapeOffsetRequestEnvelope create(RawShapeOffsetRequest raw)
    {
      return new ShapeOffsetRequestEnvelope(raw);
    }

    @Override
    public ShapeOffsetRequestEnvelope readBody(int clientIndex, long sequenceNumber,
        byte detail, int length, XByteBuffer in) throws ErrorException
    {
      // The fixed 12-byte body makes detail and length unnecessary here.
      return ShapeOffsetRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
    }

    @Override
    public ShapeOffsetRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache, XDecodeBuffer in)
    {
      return ShapeOffsetRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, in);
    }

    @Override
    public RawShapeOffsetRequest translate(RawShapeOffsetRequest in, ITranslator translator)
    {
      RawWINDOW windowId = new RawWINDOW(translator.translateXID(in.windowId.xid));
      return new RawShapeOffsetRequest(translator.getClientIndex(), translator.getSequenceNumber(),
                                       in.dstKind, windowId, in.xoffset,in.yoffset);
    }
  };

  public static ShapeOffsetRequestEnvelope create(int clientIndex, long sequenceNumber,
                                                  int dstKind, RawWINDOW windowId, int xoffset, int yoffset)
  {
    RawShapeOffsetRequest request = new RawShapeOffsetRequest(clientIndex, sequenceNumber, dstKind, windowId, xoffset, yoffset);
    return new ShapeOffsetRequestEnvelope(request);
  }

  /**
   * Body layout: the dstKind byte, three pad bytes, the window ID, then x and y as signed 16-bit
   * values, 12 bytes in all.
   */
  public static ShapeOffsetRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in)
      throws ErrorException
  {
    int dstKind = in.getCARD8asInt();

    // Three pad bytes follow the single dstKind byte, and skipping them puts the read position at
    // the window ID.
    in.skipPAD8(3);
    RawWINDOW windowId = new RawWINDOW(in.getCARD32asInt());
    int xoffset = in.getINT16asInt();
    int yoffset = in.getINT16asInt();
    RawShapeOffsetRequest request = new RawShapeOffsetRequest(clientIndex, sequenceNumber,
                                                              dstKind, windowId, xoffset, yoffset);
    return new ShapeOffsetRequestEnvelope(request);
  }

  /**
   * Mirror of readBody. It writes 12 bytes, which writeBody(OutputBuffer) reserves before calling
   * this method.
   */
  public static void writeBody(RawShapeOffsetRequest request, XByteBuffer out)
  {
    out.putCARD8asInt(request.dstKind);

    out.putPAD8(3);
    out.putCARD32asInt(request.windowId.xid);
    out.putINT16asInt(request.xoffset);
    out.putINT16asInt(request.yoffset);
  }

  /**
   * Reads fields in encode's order: dstKind, the width flag and window ID, then x and y. The
   * client index comes from clientCache, not from the stream.
   */
  public static ShapeOffsetRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
      ForwarderClientState clientCache, XDecodeBuffer in)
  {
    int dstKind = in.decodeCARD8asInt();
    int xid;
    // Flag 1 means encode sent 32 bits because one of the top three bits was set. Flag 0 means
    // only 29 bits were sent, which is enough for any ID up to 0x1FFFFFFF.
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
    RawShapeOffsetRequest request = new RawShapeOffsetRequest(clientCache.index, sequenceNumber,
                                                              dstKind, windowId, xoffset, yoffset);
    return new ShapeOffsetRequestEnvelope(request);
  }

  /**
   * Must stay in step with decode. The window ID is coded against the same per-client window cache
   * that decode reads from.
   */
  public static void encode(RawShapeOffsetRequest request, ForwarderClientState clientCache,
      SequenceNumberQueueEntry requestCache, XEncodeBuffer out)
  {
    out.encodeCARD8asInt(request.dstKind);

    // Example: window 0x20000000 has bit 29 set, so it takes flag 1 and the 32-bit path.
    // 0x1FFFFFFF has the top three bits clear, so it takes flag 0 and 29 bits.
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
  }

  public ShapeOffsetRequestEnvelope(RawShapeOffsetRequest request)
  {
    super(request);
  }

  /**
   * The 4-byte request header plus the 12-byte body.
   */
  @Override
  public int getSize()
  {
    return 16;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> out)
  {
    // Reserves the 12 body bytes that the static writeBody fills.
    XByteBuffer buffer = out.need(12);

    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientCache,
      SequenceNumberQueueEntry requestCache, XEncodeBuffer out)
  {
    ShapeOffsetRequestEnvelope.encode(request, clientCache, requestCache, out);
  }
}
