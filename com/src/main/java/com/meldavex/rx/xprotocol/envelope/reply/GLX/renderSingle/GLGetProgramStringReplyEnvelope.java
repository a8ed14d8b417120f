/*
 * Handles the GLX reply that returns a program string, registered under the GetProgramStringARB
 * minor opcode. The envelope holds a RawGLGetProgramStringReply and converts it to and from the X
 * wire form (XByteBuffer) and the compressed form (XDecodeBuffer/XEncodeBuffer). The static
 * methods do the work and the instance methods and the factory forward to them. getSize sets the
 * padded string size used by both writeBody and encode, so the two paths stay consistent.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramStringReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetProgramStringReplyEnvelope
    extends XReplyEnvelope<RawGLGetProgramStringReply>
{
  /**
   * Adds the 32-byte fixed part to the string rounded up to four bytes; a 5-byte string gives 32 +
   * 5 + 3 = 40.
   */
  public static int getSize(RawGLGetProgramStringReply response)
  {
    return 32 +
           response.bytes.length +
           XByteBuffer.pad(response.bytes.length); // bytes
  }

  public static GLGetProgramStringReplyEnvelope create(int commandIndex, int sequenceIndex, long sequenceNumber, byte[] bytes)
  {
    RawGLGetProgramStringReply response = new RawGLGetProgramStringReply(sequenceIndex,
                                                                         sequenceNumber,
                                                                         bytes);
    return new GLGetProgramStringReplyEnvelope(response, commandIndex);
  }

  /**
   * length is in four-byte words, so the array holds the string with its trailing pad. length 2
   * reads 8 bytes even if the string is shorter.
   */
  public static GLGetProgramStringReplyEnvelope readBody(int commandIndex, int sequenceIndex, long sequenceNumber, int length, XByteBuffer sBuf)
  {
    // These 24 bytes together with the 8 header bytes not handled here form the 32-byte fixed
    // part.
    sBuf.skipPAD8(24); // unused, pad
    byte[] bytes = new byte[length << 2];
    sBuf.getLISTofCARD8asByte(bytes, true); // string
    RawGLGetProgramStringReply response = new RawGLGetProgramStringReply(sequenceIndex,
                                                                         sequenceNumber,
                                                                         bytes);
    return new GLGetProgramStringReplyEnvelope(response, commandIndex);
  }

  /**
   * Emits getSize() - 8 bytes: 24 pad bytes followed by the padded string, or 32 bytes for a
   * 5-byte string.
   */
  public static void writeBody(RawGLGetProgramStringReply reply, XByteBuffer sBuf)
  {
    sBuf.putPAD8(24); // unused, pad
    sBuf.putLISTofCARD8asByte(reply.bytes, true); // string
  }

  /**
   * The sequence index and number are taken from clientCache and sData, not from the stream, and
   * the array length is the decoded word count times four.
   */
  public static GLGetProgramStringReplyEnvelope decode(int commandIndex, SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XDecodeBuffer dBuf)
  {
    int length = dBuf.decodeLength();
    byte[] bytes = dBuf.decodeLISTofCARD8asByte(length << 2); // string
    RawGLGetProgramStringReply response = new RawGLGetProgramStringReply(clientCache.index,
                                                                         sData.sequenceNumber,
                                                                         bytes);
    return new GLGetProgramStringReplyEnvelope(response, commandIndex);
  }

  /**
   * The compressed form holds only the word count and the string bytes; the fixed pad is not sent.
   */
  public static void encode(RawGLGetProgramStringReply response, SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XEncodeBuffer eBuf)
  {
    int size = getSize(response);
    // A 5-byte string has size 40, so (40 - 32) >> 2 = 2 words; decode then rebuilds an 8-byte
    // array.
    int length = (size - 32) >> 2;
    eBuf.encodeLength(length);
    eBuf.encodeLISTofCARD8asByte(response.bytes); // string
  }

  /**
   * Ties this envelope to the GLX major opcode and the X_GLsop_GetProgramStringARB minor opcode.
   */
  public static final IReplyFactory<RawGLGetProgramStringReply> factory = new IReplyFactory<RawGLGetProgramStringReply>()
  {
    @Override
    public OpCode getMajorOpCode()
    {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode()
    {
      return GLXOpCode.X_GLsop_GetProgramStringARB;
    }

    @Override
    public GLGetProgramStringReplyEnvelope create(int commandIndex, RawGLGetProgramStringReply response)
    {
      return new GLGetProgramStringReplyEnvelope(response, commandIndex);
    }

    @Override
    public GLGetProgramStringReplyEnvelope readBody(int commandIndex, int sequenceIndex, byte data, long sequenceNumber, int length, XByteBuffer sBuf)
    {
      // The header data byte is ignored for this reply.
      return GLGetProgramStringReplyEnvelope.readBody(commandIndex, sequenceIndex, sequenceNumber, length, sBuf);
    }

    @Override
    public GLGetProgramStringReplyEnvelope decode(int commandIndex, SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XDecodeBuffer dBuf)
    {
      return GLGetProgramStringReplyEnvelope.decode(commandIndex, sData, clientCache, dBuf);
    }

  };

  public GLGetProgramStringReplyEnvelope(RawGLGetProgramStringReply response, int commandIndex)
  {
    super(response, commandIndex);
  }

  @Override
  public int getSize()
  { return GLGetProgramStringReplyEnvelope.getSize(this.response); }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> oBuf)
  {
    // Reserves exactly the bytes the static writeBody writes, leaving out the first 8.
    XByteBuffer sBuf = oBuf.need(getSize() - 8);
    GLGetProgramStringReplyEnvelope.writeBody(this.response, sBuf);
  }

  @Override
  public void encode(SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XEncodeBuffer eBuf)
  {
    GLGetProgramStringReplyEnvelope.encode(this.response, sData, clientCache, eBuf);
  }
}
