/*
 * Converts the GLX GetMinmax reply, whose payload is a byte array of pixel data, between the raw X
 * wire body, a compressed stream, and the RawGLGetMinmaxReply held by the envelope. The factory
 * ties this class to the GLX major opcode and the GetMinmax minor opcode, and hands parsing to the
 * static readBody and decode. On the wire the body is 24 pad bytes followed by the pixels. In the
 * compressed stream it is a word length followed by the pixels, and encode derives that length
 * from getSize.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMinmaxReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Wraps an {@link RawGLGetMinmaxReply}
 *
 */
public final class GLGetMinmaxReplyEnvelope extends XReplyEnvelope<RawGLGetMinmaxReply>
{
  public static final IReplyFactory<RawGLGetMinmaxReply> factory = new IReplyFactory<RawGLGetMinmaxReply>()
  {
    public OpCode getMajorOpCode()
    {
      return OpCode.GLX;
    }

    public Enum getMinorOpCode()
    {
      return GLXOpCode.X_GLsop_GetMinmax;
    }

    public GLGetMinmaxReplyEnvelope create(int serverIndex, RawGLGetMinmaxReply reply)
    {
      return new GLGetMinmaxReplyEnvelope(reply, serverIndex);
    }

    public GLGetMinmaxReplyEnvelope readBody(final int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length, XByteBuffer buffer)
    {
      return GLGetMinmaxReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
    }

    public GLGetMinmaxReplyEnvelope decode(final int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
        XDecodeBuffer buffer)
    {
      return GLGetMinmaxReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
    }
  };

  /**
   * Adds 32 fixed bytes, the pixel bytes, and whatever XByteBuffer.pad returns for that count;
   * encode depends on this total to derive its word length.
   */
  public static int getSize(RawGLGetMinmaxReply reply)
  {
    int size = 32;
    size += reply.pixels.length;
    size += XByteBuffer.pad(reply.pixels.length);
    return size;
  }

  public static GLGetMinmaxReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, byte[] pixels)
  {
    RawGLGetMinmaxReply reply = new RawGLGetMinmaxReply(clientIndex, sequenceNumber, pixels);
    return new GLGetMinmaxReplyEnvelope(reply, serverIndex);
  }

  public static GLGetMinmaxReplyEnvelope readBody(final int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer)
  {
    buffer.skipPAD8(24);

    // length counts 4-byte words, so a length of 3 yields a 12-byte pixel array; an array read
    // here is therefore always a multiple of 4 bytes.
    byte[] pixels = new byte[length << 2];
    buffer.getLISTofCARD8asByte(pixels, true);

    RawGLGetMinmaxReply reply = new RawGLGetMinmaxReply(clientIndex, sequenceNumber, pixels);
    return new GLGetMinmaxReplyEnvelope(reply, serverIndex);
  }

  public static void writeBody(RawGLGetMinmaxReply response, XByteBuffer buffer)
  {
    buffer.putPAD8(24);
    buffer.putLISTofCARD8asByte(response.pixels, true);
  }

  //
  // XTRANS ENCODE/DECODE METHODS
  //

  public static GLGetMinmaxReplyEnvelope decode(final int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
  {
    // Reads the word length that encode wrote and turns it back into a byte count for the pixel
    // list.
    int length = buffer.decodeLength();
    byte[] pixels = buffer.decodeLISTofCARD8asByte(length << 2);

    RawGLGetMinmaxReply reply = new RawGLGetMinmaxReply(clientCache.index, requestCache.sequenceNumber, pixels);
    return new GLGetMinmaxReplyEnvelope(reply, serverIndex);
  }

  public static void encode(RawGLGetMinmaxReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
  {
    // Recovers the word count from the size: a getSize of 44 gives (44 - 32) >> 2 = 3, which
    // decode reads back as 3 << 2 = 12 bytes.
    int length = (GLGetMinmaxReplyEnvelope.getSize(response) - 32) >> 2;
    buffer.encodeLength(length);
    buffer.encodeLISTofCARD8asByte(response.pixels);
  }

  //
  // INSTANCE IMPLEMENTATION
  //

  public GLGetMinmaxReplyEnvelope(RawGLGetMinmaxReply reply, int serverIndex)
  {
    super(reply, serverIndex);
  }

  /**
   * @return the size of this message
   */
  public int getSize()
  {
    return GLGetMinmaxReplyEnvelope.getSize(response);
  }

  /**
   * Writes the non-header part of this message into the specified X Session Transport buffer
   *
   * @param output
   *          the buffer into which this message should be written
   */
  public void writeBody(OutputBuffer<XByteBuffer> output)
  {
    // Covers the 24 pad bytes plus the pixels and their padding; the 8 bytes subtracted are the
    // part of getSize not written here.
    XByteBuffer buffer = output.need(getSize() - 8);
    GLGetMinmaxReplyEnvelope.writeBody(response, buffer);
  }

  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
  {
    GLGetMinmaxReplyEnvelope.encode(response, requestCache, clientCache, buffer);
  }
}
