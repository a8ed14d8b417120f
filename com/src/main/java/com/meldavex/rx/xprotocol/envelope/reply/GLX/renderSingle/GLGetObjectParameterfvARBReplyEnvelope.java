/*
 * Converts the GLX GetObjectParameterfvARB reply, a float result that is either a single value or
 * a list, between the raw X wire body, a compressed stream, and a
 * RawGLGetObjectParameterfvARBReply. The factory binds the class to the GLX major opcode and its
 * minor opcode, and routes readBody and decode to the statics here. The count n picks the layout:
 * n == 1 means one FLOAT32 stored inline followed by 12 pad bytes, and any other n means 16 pad
 * bytes followed by n FLOAT32 values. Every reader, writer and size calculation branches on n
 * identically, so a change to one branch must be repeated in all five.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetObjectParameterfvARBReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps an {@link RawGLGetObjectParameterfvARBReply}
 *
 */
public final class GLGetObjectParameterfvARBReplyEnvelope extends XReplyEnvelope<RawGLGetObjectParameterfvARBReply>
{
  public static final IReplyFactory<RawGLGetObjectParameterfvARBReply> factory = new IReplyFactory<RawGLGetObjectParameterfvARBReply>()
  {
    public OpCode getMajorOpCode()
    {
      return OpCode.GLX;
    }

    public Enum getMinorOpCode()
    {
      return GLXOpCode.X_GLsop_GetObjectParameterfvARB;
    }

    public GLGetObjectParameterfvARBReplyEnvelope create(int serverIndex, RawGLGetObjectParameterfvARBReply reply)
    {
      return new GLGetObjectParameterfvARBReplyEnvelope(reply, serverIndex);
    }

    public GLGetObjectParameterfvARBReplyEnvelope readBody(final int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length,
        XByteBuffer buffer)
    {
      return GLGetObjectParameterfvARBReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
    }

    public GLGetObjectParameterfvARBReplyEnvelope decode(final int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
        XDecodeBuffer buffer)
    {
      return GLGetObjectParameterfvARBReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
    }
  };

  /**
   * Whole reply size: n == 1 gives 16 + 4 + 12 = 32 bytes, and n == 2 gives 16 + 16 + 2*4 = 40.
   * When n is not 1, params must be non-null because its length is used.
   */
  public static int getSize(RawGLGetObjectParameterfvARBReply reply)
  {
    int size = 16;

    if (reply.single.n == 1)
      size += 4;

    if (reply.single.n == 1)
      size += 3 * 4; // unused PAD8 space
    if (reply.single.n != 1)
      size += 4 * 4; // unused PAD8 space
    if (reply.single.n != 1)
      size += reply.single.params.length * 4;

    return size;
  }

  public static GLGetObjectParameterfvARBReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
      RawGLXNewSingleFloat single)
  {
    RawGLGetObjectParameterfvARBReply reply = new RawGLGetObjectParameterfvARBReply(clientIndex, sequenceNumber, single);
    return new GLGetObjectParameterfvARBReplyEnvelope(reply, serverIndex);
  }

  public static GLGetObjectParameterfvARBReplyEnvelope readBody(final int serverIndex, int clientIndex, long sequenceNumber, int length,
      XByteBuffer buffer)
  {
    // Four leading pad bytes, written back by putPAD8(4) in writeBody.
    buffer.skipPAD8(4);

    RawGLXNewSingleFloat single;

    int n;
    float param;
    float[] params;

    n = buffer.getCARD32asInt();
    // Only the single-value reply stores its float inline; for lists, param is left at 0.0F.
    param = n == 1 ? buffer.getFLOAT32() : 0.0F;

    if (n == 1)
      buffer.skipPAD8(12);

    if (n != 1)
      buffer.skipPAD8(16);

    if (n != 1)
    {
      // A count that reads as negative or exceeds length is rejected before the float array is
      // allocated; n == 0 gives an empty array rather than null.
      if (n < 0 || n > length)
        throw new IllegalArgumentException("GLX reply count " + n + " exceeds reply length " + length);
      params = new float[n];
      buffer.getLISTofFLOAT32(params);
    }
    else
    {
      // null marks the single-value case; getSize, writeBody and encode read params only when n !=
      // 1.
      params = null;
    }

    single = new RawGLXNewSingleFloat(n, param, params);
    RawGLGetObjectParameterfvARBReply reply = new RawGLGetObjectParameterfvARBReply(clientIndex, sequenceNumber, single);
    return new GLGetObjectParameterfvARBReplyEnvelope(reply, serverIndex);
  }

  public static void writeBody(RawGLGetObjectParameterfvARBReply response, XByteBuffer buffer)
  {
    buffer.putPAD8(4);
    buffer.putCARD32asInt(response.single.n);

    if (response.single.n == 1)
      buffer.putFLOAT32(response.single.param);

    if (response.single.n == 1)
      buffer.putPAD8(12);

    if (response.single.n != 1)
      buffer.putPAD8(16);

    if (response.single.n != 1)
      buffer.putLISTofFLOAT32(response.single.params);
  }

  //
  // XTRANS ENCODE/DECODE METHODS
  //

  public static GLGetObjectParameterfvARBReplyEnvelope decode(final int serverIndex, SequenceNumberQueueEntry requestCache,
      ForwarderClientState clientCache, XDecodeBuffer buffer)
  {
    RawGLXNewSingleFloat single;

    int n;
    float param;
    float[] params;

    // Reads back n, then either one float or n floats, matching the order encode uses; pad bytes
    // are not part of the compressed form.
    n = buffer.decodeCARD32asInt();
    param = n == 1 ? buffer.decodeFLOAT32() : 0.0F;
    if (n != 1)
      params = buffer.decodeLISTofFLOAT32(n);
    else
      params = null;

    single = new RawGLXNewSingleFloat(n, param, params);
    // Client index and sequence number come from the caches supplied by the caller, not from the
    // stream.
    RawGLGetObjectParameterfvARBReply reply = new RawGLGetObjectParameterfvARBReply(clientCache.index, requestCache.sequenceNumber, single);
    return new GLGetObjectParameterfvARBReplyEnvelope(reply, serverIndex);
  }

  public static void encode(RawGLGetObjectParameterfvARBReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
      XEncodeBuffer buffer)
  {
    buffer.encodeCARD32asInt(response.single.n);

    if (response.single.n == 1)
      buffer.encodeFLOAT32(response.single.param);

    if (response.single.n != 1)
      buffer.encodeLISTofFLOAT32(response.single.params);
  }

  //
  // INSTANCE IMPLEMENTATION
  //

  public GLGetObjectParameterfvARBReplyEnvelope(RawGLGetObjectParameterfvARBReply reply, int serverIndex)
  {
    super(reply, serverIndex);
  }

  /**
   * @return the size of this message
   */
  public int getSize()
  {
    return GLGetObjectParameterfvARBReplyEnvelope.getSize(response);
  }

  /**
   * Writes the non-header part of this message into the specified X Session Transport buffer
   *
   * @param output
   *          the buffer into which this message should be written
   */
  public void writeBody(OutputBuffer<XByteBuffer> output)
  {
    // Reserves the body bytes that the static writeBody emits: 24 when n == 1 and 24 + 4n
    // otherwise, which is getSize minus 8.
    XByteBuffer buffer = output.need(getSize() - 8);
    GLGetObjectParameterfvARBReplyEnvelope.writeBody(response, buffer);
  }

  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
  {
    GLGetObjectParameterfvARBReplyEnvelope.encode(response, requestCache, clientCache, buffer);
  }
}
