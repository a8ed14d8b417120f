/*
 * Converts the GLX GetMinmaxParameteriv reply between three forms: the raw X wire body
 * (readBody/writeBody), a compressed stream (decode/encode), and the
 * RawGLGetMinmaxParameterivReply held by the envelope. The shared factory lets a dispatcher find
 * this class by the GLX major opcode and this minor opcode, then call the static readers. The
 * count n chooses the layout: when n is 1, one int follows it with 12 pad bytes; otherwise 16 pad
 * bytes and an n-element int list follow. getSize, readBody, writeBody, decode and encode must all
 * branch on n the same way, or the byte counts drift apart.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMinmaxParameterivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps an {@link RawGLGetMinmaxParameterivReply}
 *
 */
public final class GLGetMinmaxParameterivReplyEnvelope extends XReplyEnvelope<RawGLGetMinmaxParameterivReply>
{
  /**
   * Lookup entry for this reply type: create wraps an already built reply, readBody parses wire
   * bytes and ignores the detail byte, and decode rebuilds the reply from the compressed stream;
   * all three delegate to the statics below.
   */
  public static final IReplyFactory<RawGLGetMinmaxParameterivReply> factory = new IReplyFactory<RawGLGetMinmaxParameterivReply>()
  {
    public OpCode getMajorOpCode()
    {
      return OpCode.GLX;
    }

    public Enum getMinorOpCode()
    {
      return GLXOpCode.X_GLsop_GetMinmaxParameteriv;
    }

    public GLGetMinmaxParameterivReplyEnvelope create(int serverIndex, RawGLGetMinmaxParameterivReply reply)
    {
      return new GLGetMinmaxParameterivReplyEnvelope(reply, serverIndex);
    }

    public GLGetMinmaxParameterivReplyEnvelope readBody(final int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length,
        XByteBuffer buffer)
    {
      return GLGetMinmaxParameterivReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
    }

    public GLGetMinmaxParameterivReplyEnvelope decode(final int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
        XDecodeBuffer buffer)
    {
      return GLGetMinmaxParameterivReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
    }
  };

  /**
   * Total reply size in bytes, including the 8 bytes the instance writeBody leaves out. With n ==
   * 1 it is 16 + 4 + 12 = 32; with n == 3 it is 16 + 16 + 3*4 = 44. For any n other than 1, params
   * must be non-null, because its length is read.
   */
  public static int getSize(RawGLGetMinmaxParameterivReply reply)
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

  public static GLGetMinmaxParameterivReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber,
      RawGLXNewSingleInteger single)
  {
    RawGLGetMinmaxParameterivReply reply = new RawGLGetMinmaxParameterivReply(clientIndex, sequenceNumber, single);
    return new GLGetMinmaxParameterivReplyEnvelope(reply, serverIndex);
  }

  public static GLGetMinmaxParameterivReplyEnvelope readBody(final int serverIndex, int clientIndex, long sequenceNumber, int length,
      XByteBuffer buffer)
  {
    // Leading 4 pad bytes, mirrored by putPAD8(4) in writeBody.
    buffer.skipPAD8(4);

    RawGLXNewSingleInteger single;

    int n;
    int param;
    int[] params;

    n = buffer.getCARD32asInt();
    // param is read only in the single-value case; otherwise it stays 0 and the values come from
    // the list below.
    param = n == 1 ? buffer.getINT32() : 0;

    if (n == 1)
      buffer.skipPAD8(12);

    if (n != 1)
      buffer.skipPAD8(16);

    if (n != 1)
    {
      // A count that reads as negative, or is larger than the reply length, is rejected before the
      // array is allocated; n == 0 passes and yields an empty array.
      if (n < 0 || n > length)
        throw new IllegalArgumentException("GLX reply count " + n + " exceeds reply length " + length);
      params = new int[n];
      buffer.getLISTofINT32(params);
    }
    else
    {
      // With n == 1 the value lives in param and params is null; writeBody and encode never touch
      // params in that case.
      params = null;
    }

    single = new RawGLXNewSingleInteger(n, param, params);
    RawGLGetMinmaxParameterivReply reply = new RawGLGetMinmaxParameterivReply(clientIndex, sequenceNumber, single);
    return new GLGetMinmaxParameterivReplyEnvelope(reply, serverIndex);
  }

  public static void writeBody(RawGLGetMinmaxParameterivReply response, XByteBuffer buffer)
  {
    buffer.putPAD8(4);
    buffer.putCARD32asInt(response.single.n);

    if (response.single.n == 1)
      buffer.putINT32(response.single.param);

    if (response.single.n == 1)
      buffer.putPAD8(12);

    if (response.single.n != 1)
      buffer.putPAD8(16);

    if (response.single.n != 1)
      buffer.putLISTofINT32(response.single.params);
  }

  //
  // XTRANS ENCODE/DECODE METHODS
  //

  public static GLGetMinmaxParameterivReplyEnvelope decode(final int serverIndex, SequenceNumberQueueEntry requestCache,
      ForwarderClientState clientCache, XDecodeBuffer buffer)
  {
    RawGLXNewSingleInteger single;

    int n;
    int param;
    int[] params;

    // The compressed form carries no pad bytes and no length: only n, then either param or n list
    // values, in exactly the order encode writes them.
    n = buffer.decodeCARD32asInt();
    param = n == 1 ? buffer.decodeINT32() : 0;
    if (n != 1)
      params = buffer.decodeLISTofINT32(n);
    else
      params = null;

    single = new RawGLXNewSingleInteger(n, param, params);
    // Client index and sequence number are taken from the per-client and per-request caches, not
    // from the stream.
    RawGLGetMinmaxParameterivReply reply = new RawGLGetMinmaxParameterivReply(clientCache.index, requestCache.sequenceNumber, single);
    return new GLGetMinmaxParameterivReplyEnvelope(reply, serverIndex);
  }

  public static void encode(RawGLGetMinmaxParameterivReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
      XEncodeBuffer buffer)
  {
    buffer.encodeCARD32asInt(response.single.n);

    if (response.single.n == 1)
      buffer.encodeINT32(response.single.param);

    if (response.single.n != 1)
      buffer.encodeLISTofINT32(response.single.params);
  }

  //
  // INSTANCE IMPLEMENTATION
  //

  public GLGetMinmaxParameterivReplyEnvelope(RawGLGetMinmaxParameterivReply reply, int serverIndex)
  {
    super(reply, serverIndex);
  }

  /**
   * @return the size of this message
   */
  public int getSize()
  {
    return GLGetMinmaxParameterivReplyEnvelope.getSize(response);
  }

  /**
   * Writes the non-header part of this message into the specified X Session Transport buffer
   *
   * @param output
   *          the buffer into which this message should be written
   */
  public void writeBody(OutputBuffer<XByteBuffer> output)
  {
    // Reserves getSize() - 8 bytes, which is exactly what the static writeBody emits: 4 + 4 + 4 +
    // 12 = 24 for n == 1, or 4 + 4 + 16 + 4n otherwise.
    XByteBuffer buffer = output.need(getSize() - 8);
    GLGetMinmaxParameterivReplyEnvelope.writeBody(response, buffer);
  }

  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
  {
    GLGetMinmaxParameterivReplyEnvelope.encode(response, requestCache, clientCache, buffer);
  }
}
