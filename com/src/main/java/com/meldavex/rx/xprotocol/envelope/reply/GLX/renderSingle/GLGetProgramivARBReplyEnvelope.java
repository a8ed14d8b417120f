/*
 * Handles the fixed-size GLX reply to GetProgramivARB, which carries two 32-bit integers, size and
 * param. The envelope wraps a RawGLGetProgramivARBReply and moves it between the X wire form and
 * the compressed form. Because the reply never varies in size, getSize is a constant and readBody
 * ignores the length field. The compressed form keeps only the two integers and drops all padding.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramivARBReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetProgramivARBReplyEnvelope
    extends XReplyEnvelope<RawGLGetProgramivARBReply>
{
  public static GLGetProgramivARBReplyEnvelope create(int commandIndex, int sequenceIndex, long sequenceNumber, int size, int param)
  {
    RawGLGetProgramivARBReply response = new RawGLGetProgramivARBReply(sequenceIndex,
                                                                       sequenceNumber,
                                                                       size,
                                                                       param);
    return new GLGetProgramivARBReplyEnvelope(response, commandIndex);
  }

  /**
   * The reply body has no variable part, so no length is needed; the fields sit at fixed offsets
   * after the 8 header bytes.
   */
  public static GLGetProgramivARBReplyEnvelope readBody(int commandIndex, int sequenceIndex, long sequenceNumber, XByteBuffer sBuf)
  {
    // Skips the 4 unused bytes that come before the size field.
    sBuf.skipPAD8(4); // unused
    int size = sBuf.getINT32(); // size
    int param = sBuf.getINT32(); // param
    // Brings the body to 24 bytes: 4 unused + 4 size + 4 param + 12 pad.
    sBuf.skipPAD8(12); // unused, pad
    RawGLGetProgramivARBReply response = new RawGLGetProgramivARBReply(sequenceIndex,
                                                                       sequenceNumber,
                                                                       size,
                                                                       param);
    return new GLGetProgramivARBReplyEnvelope(response, commandIndex);
  }

  /**
   * Must stay byte-for-byte in step with readBody: 4 pad bytes, size, param, then 12 pad bytes, 24
   * bytes in all.
   */
  public static void writeBody(RawGLGetProgramivARBReply reply, XByteBuffer sBuf)
  {
    sBuf.putPAD8(4); // unused
    sBuf.putINT32(reply.size); // size
    sBuf.putINT32(reply.param); // param
    sBuf.putPAD8(12); // unused, pad
  }

  /**
   * Reads size then param in the same order that encode writes them; the sequence index and number
   * come from clientCache and sData.
   */
  public static GLGetProgramivARBReplyEnvelope decode(int commandIndex, SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XDecodeBuffer dBuf)
  {
    int size = dBuf.decodeINT32(); // size
    int param = dBuf.decodeINT32(); // param
    RawGLGetProgramivARBReply response = new RawGLGetProgramivARBReply(clientCache.index,
                                                                       sData.sequenceNumber,
                                                                       size,
                                                                       param);
    return new GLGetProgramivARBReplyEnvelope(response, commandIndex);
  }

  /**
   * Only the two integers are sent; the 16 pad bytes of the wire form are rebuilt as zeros by
   * writeBody.
   */
  public static void encode(RawGLGetProgramivARBReply response, SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XEncodeBuffer eBuf)
  {
    eBuf.encodeINT32(response.size); // size
    eBuf.encodeINT32(response.param); // param
  }

  /**
   * Registers under the GLX major opcode and the X_GLsop_GetProgramivARB minor opcode.
   */
  public static final IReplyFactory<RawGLGetProgramivARBReply> factory = new IReplyFactory<RawGLGetProgramivARBReply>()
  {
    @Override
    public OpCode getMajorOpCode()
    {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode()
    {
      return GLXOpCode.X_GLsop_GetProgramivARB;
    }

    @Override
    public GLGetProgramivARBReplyEnvelope create(int commandIndex, RawGLGetProgramivARBReply response)
    {
      return new GLGetProgramivARBReplyEnvelope(response, commandIndex);
    }

    @Override
    public GLGetProgramivARBReplyEnvelope readBody(int commandIndex, int sequenceIndex, byte data, long sequenceNumber, int length, XByteBuffer sBuf)
    {
      // The data byte and the length are both dropped because the reply layout is fixed.
      return GLGetProgramivARBReplyEnvelope.readBody(commandIndex, sequenceIndex, sequenceNumber, sBuf);
    }

    @Override
    public GLGetProgramivARBReplyEnvelope decode(int commandIndex, SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XDecodeBuffer dBuf)
    {
      return GLGetProgramivARBReplyEnvelope.decode(commandIndex, sData, clientCache, dBuf);
    }

  };

  public GLGetProgramivARBReplyEnvelope(RawGLGetProgramivARBReply response, int commandIndex)
  {
    super(response, commandIndex);
  }

  @Override
  public int getSize()
  { return 32; }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> oBuf)
  {
    // 24 is getSize() minus the 8 header bytes, the exact count the static writeBody writes.
    XByteBuffer sBuf = oBuf.need(24);
    GLGetProgramivARBReplyEnvelope.writeBody(this.response, sBuf);
  }

  @Override
  public void encode(SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XEncodeBuffer eBuf)
  {
    GLGetProgramivARBReplyEnvelope.encode(this.response, sData, clientCache, eBuf);
  }
}
