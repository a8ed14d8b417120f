/*
 * Converts one GLX reply carrying a program string between three forms: the raw X wire form read
 * or written through XByteBuffer, the compressed form carried through XDecodeBuffer/XEncodeBuffer,
 * and a RawGLGetProgramStringNVReply held inside this envelope. The static readBody/writeBody and
 * decode/encode pairs do the work, and the instance overrides and the shared factory only forward
 * to them. getSize is the one size rule that both writeBody and encode use, so the wire length and
 * the compressed length always agree.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetProgramStringNVReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetProgramStringNVReplyEnvelope
    extends XReplyEnvelope<RawGLGetProgramStringNVReply>
{
  /**
   * Total reply size is a 32-byte fixed part plus the string padded to four bytes; for a 10-byte
   * string pad adds 2, giving 44.
   */
  public static int getSize(RawGLGetProgramStringNVReply response)
  {
    return 32 +
           response.bytes.length +
           XByteBuffer.pad(response.bytes.length); // bytes
  }

  public static GLGetProgramStringNVReplyEnvelope create(int commandIndex, int sequenceIndex, long sequenceNumber, byte[] bytes)
  {
    RawGLGetProgramStringNVReply response = new RawGLGetProgramStringNVReply(sequenceIndex,
                                                                             sequenceNumber,
                                                                             bytes);
    return new GLGetProgramStringNVReplyEnvelope(response, commandIndex);
  }

  /**
   * The length argument counts four-byte units after the fixed 32 bytes, so the array built here
   * holds the padded string. A length of 3 reads 12 bytes, pad bytes included.
   */
  public static GLGetProgramStringNVReplyEnvelope readBody(int commandIndex, int sequenceIndex, long sequenceNumber, int length, XByteBuffer sBuf)
  {
    // Skips the rest of the fixed part; 24 here plus the 8 header bytes outside this method make
    // up 32.
    sBuf.skipPAD8(24); // unused, pad
    byte[] bytes = new byte[length << 2];
    sBuf.getLISTofCARD8asByte(bytes, true); // string
    RawGLGetProgramStringNVReply response = new RawGLGetProgramStringNVReply(sequenceIndex,
                                                                             sequenceNumber,
                                                                             bytes);
    return new GLGetProgramStringNVReplyEnvelope(response, commandIndex);
  }

  /**
   * Writes only the part after the first 8 bytes: 24 pad bytes, then the string and its padding.
   * For a 10-byte string that is 24 + 10 + 2 = 36, which matches getSize() - 8.
   */
  public static void writeBody(RawGLGetProgramStringNVReply reply, XByteBuffer sBuf)
  {
    sBuf.putPAD8(24); // unused, pad
    sBuf.putLISTofCARD8asByte(reply.bytes, true); // string
  }

  /**
   * Mirrors encode: it reads the word count, then that many words of string bytes. The sequence
   * index comes from clientCache.index and the sequence number from sData rather than from the
   * stream, so neither is carried in the compressed form.
   */
  public static GLGetProgramStringNVReplyEnvelope decode(int commandIndex, SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XDecodeBuffer dBuf)
  {
    int length = dBuf.decodeLength();
    // Because encode sends the padded word count, a 10-byte string comes back as 12 bytes, the
    // same padded length that readBody produces.
    byte[] bytes = dBuf.decodeLISTofCARD8asByte(length << 2); // string
    RawGLGetProgramStringNVReply response = new RawGLGetProgramStringNVReply(clientCache.index,
                                                                             sData.sequenceNumber,
                                                                             bytes);
    return new GLGetProgramStringNVReplyEnvelope(response, commandIndex);
  }

  /**
   * Sends only the word count and the string bytes; the 24 pad bytes are not sent, and decode does
   * not expect them.
   */
  public static void encode(RawGLGetProgramStringNVReply response, SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XEncodeBuffer eBuf)
  {
    int size = getSize(response);
    // Strips the fixed 32 bytes and divides by four: (44 - 32) >> 2 = 3 for a 10-byte string.
    int length = (size - 32) >> 2;
    eBuf.encodeLength(length);
    eBuf.encodeLISTofCARD8asByte(response.bytes); // string
  }

  /**
   * Registers this envelope under the GLX major opcode and the GetProgramStringNV minor opcode,
   * and routes reads and decodes to the static methods above.
   */
  public static final IReplyFactory<RawGLGetProgramStringNVReply> factory = new IReplyFactory<RawGLGetProgramStringNVReply>()
  {
    @Override
    public OpCode getMajorOpCode()
    {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode()
    {
      return GLXOpCode.X_GLsop_GetProgramStringNV;
    }

    @Override
    public GLGetProgramStringNVReplyEnvelope create(int commandIndex, RawGLGetProgramStringNVReply response)
    {
      return new GLGetProgramStringNVReplyEnvelope(response, commandIndex);
    }

    @Override
    public GLGetProgramStringNVReplyEnvelope readBody(int commandIndex, int sequenceIndex, byte data, long sequenceNumber, int length, XByteBuffer sBuf)
    {
      // The data byte from the reply header is not used by this reply.
      return GLGetProgramStringNVReplyEnvelope.readBody(commandIndex, sequenceIndex, sequenceNumber, length, sBuf);
    }

    @Override
    public GLGetProgramStringNVReplyEnvelope decode(int commandIndex, SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XDecodeBuffer dBuf)
    {
      return GLGetProgramStringNVReplyEnvelope.decode(commandIndex, sData, clientCache, dBuf);
    }

  };

  public GLGetProgramStringNVReplyEnvelope(RawGLGetProgramStringNVReply response, int commandIndex)
  {
    super(response, commandIndex);
  }

  @Override
  public int getSize()
  { return GLGetProgramStringNVReplyEnvelope.getSize(this.response); }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> oBuf)
  {
    // The size asked for excludes the 8 bytes that the static writeBody does not write.
    XByteBuffer sBuf = oBuf.need(getSize() - 8);
    GLGetProgramStringNVReplyEnvelope.writeBody(this.response, sBuf);
  }

  @Override
  public void encode(SequenceNumberQueueEntry sData, ForwarderClientState clientCache, XEncodeBuffer eBuf)
  {
    GLGetProgramStringNVReplyEnvelope.encode(this.response, sData, clientCache, eBuf);
  }
}
