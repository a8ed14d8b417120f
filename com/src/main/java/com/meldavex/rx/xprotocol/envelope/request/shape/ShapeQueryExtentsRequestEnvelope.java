/*
 * Carries a SHAPE QueryExtents request, whose only field is a window ID, between the wire body,
 * the compressed stream and the raw request object the envelope wraps. The static factory exposes
 * the opcodes and flags and forwards reading and decoding to the static methods, and its translate
 * maps the window ID. Unlike the Mask and Offset envelopes, it is marked synchronous both in the
 * factory and on the envelope itself.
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
import com.meldavex.rx.xserver.clientconnector.request.shape.RawShapeQueryExtentsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ShapeQueryExtentsRequestEnvelope extends XRequestEnvelope<RawShapeQueryExtentsRequest>
{
  /**
   * Reports a sequence number and synchronous handling. readBody and decode delegate to the static
   * methods, so any change to the body layout is made there.
   */
  public static final IRequestFactory<RawShapeQueryExtentsRequest> factory = new IRequestFactory<RawShapeQueryExtentsRequest>()
  {
    @Override
    public OpCode getMajorOpCode()
    {
      return OpCode.SHAPE;
    }

    @Override
    public Enum getMinorOpCode()
    {
      return ShapeOpCode.SHAPEQueryExtents;
    }

    @Override
    public boolean hasSequenceNumber()
    {
      return true;
    }

    @Override
    public boolean isSynchronous()
    {
      return true;
    }

    @Override
    public ShapeQueryExtentsRequestEnvelope create(RawShapeQueryExtentsRequest raw)
    {
      return new ShapeQueryExtentsRequestEnvelope(raw);
    }

    @Override
    public ShapeQueryExtentsRequestEnvelope readBody(int clientIndex, long sequenceNumber,
        byte detail, int length, XByteBuffer in) throws ErrorException
    {
      // detail and length are ignored, because the body is always the single 4-byte window ID.
      return ShapeQueryExtentsRequestEnvelope.readBody(clientIndex, sequenceNumber, in);
    }

    @Override
    public ShapeQueryExtentsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
        ForwarderClientState clientCache, XDecodeBuffer in)
    {
      return ShapeQueryExtentsRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, in);
    }

    @Override
    public RawShapeQueryExtentsRequest translate(RawShapeQueryExtentsRequest in, ITranslator translator)
    {
      RawWINDOW windowId = new RawWINDOW(translator.translateXID(in.windowId.xid));
      return new RawShapeQueryExtentsRequest(translator.getClientIndex(), translator.getSequenceNumber(),windowId);
    }
  };

  public static ShapeQueryExtentsRequestEnvelope create(int clientIndex, long sequenceNumber, RawWINDOW windowId)
  {
    RawShapeQueryExtentsRequest request = new RawShapeQueryExtentsRequest(clientIndex, sequenceNumber, windowId);
    return new ShapeQueryExtentsRequestEnvelope(request);
  }

  /**
   * The whole body is the window ID, with no pad bytes before or after it.
   */
  public static ShapeQueryExtentsRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer in)
      throws ErrorException
  {
    RawWINDOW windowId = new RawWINDOW(in.getCARD32asInt());
    RawShapeQueryExtentsRequest request = new RawShapeQueryExtentsRequest(clientIndex, sequenceNumber, windowId);
    return new ShapeQueryExtentsRequestEnvelope(request);
  }

  /**
   * Writes the 4-byte window ID that readBody reads back.
   */
  public static void writeBody(RawShapeQueryExtentsRequest request, XByteBuffer out)
  {
    out.putCARD32asInt(request.windowId.xid);
  }

  /**
   * The compressed form is a one-bit width flag followed by the window ID, coded against the
   * per-client window cache. The client index comes from clientCache.index.
   */
  public static ShapeQueryExtentsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache,
      ForwarderClientState clientCache, XDecodeBuffer in)
  {
    int xid;
    // Flag 1 means the ID was sent with all 32 bits. Flag 0 means only the low 29 bits were sent,
    // which covers IDs up to 0x1FFFFFFF.
    if (in.readLowOrderNBits(1) == 1)
    {
      xid = in.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
    }
    else
    {
      xid = in.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
    }
    RawWINDOW windowId = new RawWINDOW(xid);
    RawShapeQueryExtentsRequest request = new RawShapeQueryExtentsRequest(clientCache.index, sequenceNumber, windowId);
    return new ShapeQueryExtentsRequestEnvelope(request);
  }

  /**
   * Must write exactly what decode reads: the flag first, then the ID, using the same window
   * cache.
   */
  public static void encode(RawShapeQueryExtentsRequest request, ForwarderClientState clientCache,
      SequenceNumberQueueEntry requestCache, XEncodeBuffer out)
  {
    // 0xE0000000 tests bits 29 to 31. Window 0x04000010 leaves them clear and takes the 29-bit
    // path, while 0x80000000 sets bit 31 and forces 32 bits.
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
  }

  public ShapeQueryExtentsRequestEnvelope(RawShapeQueryExtentsRequest request)
  {
    super(request);
  }

  /**
   * Gives the same answer as the factory, so the envelope and the factory agree that the request
   * is synchronous.
   */
  @Override
  public boolean isSynchronous()
  {
    return true;
  }

  @Override
  public int getSize()
  {
    // The 4-byte header plus the 4-byte body.
    return 8;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> out)
  {
    // Reserves exactly the body's 4 bytes.
    XByteBuffer buffer = out.need(4);

    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientCache,
      SequenceNumberQueueEntry requestCache, XEncodeBuffer out)
  {
    ShapeQueryExtentsRequestEnvelope.encode(request, clientCache, requestCache, out);
  }
}
