/*
 * Handles the GLX reply to GetProgramivNV, whose layout depends on the count n inside a
 * RawGLXNewSingleInteger. When n is 1 the single value sits inline in the fixed part as param. For
 * any other n (zero included), the fixed part is pad and n integers follow as a list. getSize,
 * readBody, writeBody, decode and encode all branch on n == 1 in the same way, so the wire and
 * compressed forms describe the same fields in the same order. Instance methods and the factory
 * forward to the static ones.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramivNVReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetProgramivNVReplyEnvelope
    extends XReplyEnvelope<RawGLGetProgramivNVReply>
{
  /**
   * With n == 1 the size is 16 + 4 + 12 = 32. Otherwise it is 16 + 16 plus four bytes per list
   * entry, so three entries give 44. The list length is taken from params, not from n.
   */
  public static int getSize(RawGLGetProgramivNVReply response)
  {
    int size = 16;
    if(response.single.n == 1)
    {
      size += 4; // param
    }
    if(response.single.n == 1)
    {
      size += 12; // unused, pad
    }
    if(!(response.single.n == 1))
    {
      size += 16; // unused, pad
    }
    if(!(response.single.n == 1))
    {
      size += 4 * response.single.params.length; // params
    }
    return size;
  }

  public static GLGetProgramivNVReplyEnvelope create(int commandIndex, int sequenceIndex, long sequenceNumber, RawGLXNewSingleInteger single)
  {
    RawGLGetProgramivNVReply response = new RawGLGetProgramivNVReply(sequenceIndex,
                                                                     sequenceNumber,
                                                                     single);
    return new GLGetProgramivNVReplyEnvelope(response, commandIndex);
  }

  /**
   * Builds a single with param set and params null when n is 1. For any other n it builds one with
   * param 0 and exactly n entries in params.
   */
  public static GLGetProgramivNVReplyEnvelope readBody(int commandIndex, int sequenceIndex, long sequenceNumber, int length, XByteBuffer sBuf)
  {
    sBuf.skipPAD8(4); // unused
    // A CARD32 above Integer.MAX_VALUE arrives here as a negative int, and the bounds check below
    // relies on that.
    int n = sBuf.getCARD32asInt(); // n
    int param = n==1 ? sBuf.getINT32() : 0; // param
    if(n==1)
    {
      sBuf.skipPAD8(12); // unused, pad
    }
    if(!(n==1))
    {
      sBuf.skipPAD8(16); // unused, pad
    }
    int[] params = null;
    if(!(n==1))
    {
      // The length argument counts four-byte words after the fixed 32 bytes, and each list entry
      // takes one word. A count that is negative or larger than length throws before any array is
      // allocated; for example n = 5 with length 3 is rejected.
      if(n < 0 || n > length)
      {
        // The mask prints n as the unsigned value that was on the wire rather than as a negative
        // int.
        throw new IllegalArgumentException("GetProgramivNV reply count " + (n & 0xFFFFFFFFL) + " exceeds reply length " + length);
      }
      params = new int[n];
      sBuf.getLISTofINT32(params); // params
    }
    RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n,
                                                    param,
                                                    params);
    RawGLGetProgramivNVReply response = new RawGLGetProgramivNVReply(sequenceIndex,
                                                                     sequenceNumber,
                                                                     single);
    return new GLGetProgramivNVReplyEnvelope(response, commandIndex);
  }

  /**
   * The field order must match readBody: 4 pad bytes, n, then either param plus 12 pad bytes, or
   * 16 pad bytes plus the list. Either way the total is getSize() - 8.
   */
  public static void writeBody(RawGLGetProgramivNVReply reply, XByteBuffer sBuf)
  {
    sBuf.putPAD8(4); // unused
    sBuf.putCARD32asInt(reply.single.n); // n
    if(reply.single.n==1)
    {
      sBuf.putINT32(reply.single.param); // param
    }
    if(reply.single.n==1)
    {
      sBuf.putPAD8(12); // unused, pad
    }
    if(!(reply.single.n==1))
    {
      sBuf.putPAD8(16); // unused, pad
    }
    if(!(reply.single.n==1))
    {
      // Writes every entry of params, so params must not be null whenever n is not 1.
      sBuf.putLISTofINT32(reply.single.params); // params
    }
  }

  /**
   * Uses the same n == 1 branch as encode; the sequence index and number come from clientCache and
   * sData, not from the stream.
   */
  public static GLGetProgramivNVReplyEnvelope decode(int commandIndex, SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XDecodeBuffer dBuf)
  {
    int n = dBuf.decodeCARD32asInt(); // n
    int param = n==1 ? dBuf.decodeINT32() : 0; // param
    int[] params = null;
    if(!(n==1))
    {
      // Reads n list entries. When n is 0 this produces an empty array rather than null.
      params = dBuf.decodeLISTofINT32(n);
    }
    RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n,
                                                    param,
                                                    params);
    RawGLGetProgramivNVReply response = new RawGLGetProgramivNVReply(clientCache.index,
                                                                     sData.sequenceNumber,
                                                                     single);
    return new GLGetProgramivNVReplyEnvelope(response, commandIndex);
  }

  /**
   * Pad bytes are not sent, only n followed by either the inline param or the list.
   */
  public static void encode(RawGLGetProgramivNVReply response, SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XEncodeBuffer eBuf)
  {
    eBuf.encodeCARD32asInt(response.single.n); // n
    if(response.single.n==1)
    {
      eBuf.encodeINT32(response.single.param); // param
    }
    if(!(response.single.n==1))
    {
      eBuf.encodeLISTofINT32(response.single.params); // params
    }
  }

  /**
   * Registers under the GLX major opcode and the X_GLsop_GetProgramivNV minor opcode.
   */
  public static final IReplyFactory<RawGLGetProgramivNVReply> factory = new IReplyFactory<RawGLGetProgramivNVReply>()
  {
    @Override
    public OpCode getMajorOpCode()
    {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode()
    {
      return GLXOpCode.X_GLsop_GetProgramivNV;
    }

    @Override
    public GLGetProgramivNVReplyEnvelope create(int commandIndex, RawGLGetProgramivNVReply response)
    {
      return new GLGetProgramivNVReplyEnvelope(response, commandIndex);
    }

    @Override
    public GLGetProgramivNVReplyEnvelope readBody(int commandIndex, int sequenceIndex, byte data, long sequenceNumber, int length, XByteBuffer sBuf)
    {
      // The data byte is ignored, but length is passed on because readBody bounds the list count
      // against it.
      return GLGetProgramivNVReplyEnvelope.readBody(commandIndex, sequenceIndex, sequenceNumber, length, sBuf);
    }

    @Override
    public GLGetProgramivNVReplyEnvelope decode(int commandIndex, SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XDecodeBuffer dBuf)
    {
      return GLGetProgramivNVReplyEnvelope.decode(commandIndex, sData, clientCache, dBuf);
    }

  };

  public GLGetProgramivNVReplyEnvelope(RawGLGetProgramivNVReply response, int commandIndex)
  {
    super(response, commandIndex);
  }

  @Override
  public int getSize()
  { return GLGetProgramivNVReplyEnvelope.getSize(this.response); }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> oBuf)
  {
    // Reserves the body size from getSize() less the 8 header bytes; for three entries that is 44
    // - 8 = 36.
    XByteBuffer sBuf = oBuf.need(getSize() - 8);
    GLGetProgramivNVReplyEnvelope.writeBody(this.response, sBuf);
  }

  @Override
  public void encode(SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XEncodeBuffer eBuf)
  {
    GLGetProgramivNVReplyEnvelope.encode(this.response, sData, clientCache, eBuf);
  }
}
