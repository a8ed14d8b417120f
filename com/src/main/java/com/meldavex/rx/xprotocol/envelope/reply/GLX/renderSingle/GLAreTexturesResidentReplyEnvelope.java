/*
 * Converts the GLX AreTexturesResident reply between RawGLAreTexturesResidentReply and either the
 * plain XByteBuffer layout or the compressed XDecodeBuffer/XEncodeBuffer form. The body is a ret
 * value, a count, 16 bytes of padding and a list of one-byte values, so its size varies with the
 * list. The static methods do the conversion. The instance overrides and the factory delegate to
 * them, with the factory keyed on the GLX major opcode and the AreTexturesResident minor opcode.
 * The reply header is outside every method here.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLAreTexturesResidentReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The envelope holds one reply plus the server index passed to the superclass.
 */
public final class GLAreTexturesResidentReplyEnvelope extends XReplyEnvelope<RawGLAreTexturesResidentReply> {

  /**
   * The size is 32 bytes for the header portion and the fixed fields, plus the length of the
   * values array, plus what XByteBuffer.pad returns for that length. The 32 splits into 8 header
   * bytes that writeBody does not write and 24 body bytes: 4 for ret, 4 for n and 16 for padding.
   */
  public static int getSize(RawGLAreTexturesResidentReply reply) {
    int size = 32;

    size += reply.values.length;
    size += XByteBuffer.pad(reply.values.length);

    return size;
  }

  /**
   * Creates a RawGLAreTexturesResidentReply reply and returns the associated GLAreTexturesResidentReplyEnvelope
   * instance that wraps it.
   *
   * @param serverIndex    The server index to set in the returned XReplyEnvelope instance.
   * @param clientIndex    Sets the clientIndex in the RawGLAreTexturesResidentReply reply.
   * @param sequenceNumber Sets the sequenceNumber in the RawGLAreTexturesResidentReply reply.
   */
  public static GLAreTexturesResidentReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int ret, int n, byte[] values) {
    RawGLAreTexturesResidentReply reply = new RawGLAreTexturesResidentReply(clientIndex, sequenceNumber, ret, n, values);
    return new GLAreTexturesResidentReplyEnvelope(reply, serverIndex);
  }

  /**
   * Creates a RawGLAreTexturesResidentReply reply and returns the associated GLAreTexturesResidentReplyEnvelope
   * instance that wraps it.
   *
   * @param serverIndex    The server index to set in the returned XReplyEnvelope instance.
   * @param clientIndex    Sets the clientIndex in the RawGLAreTexturesResidentReply reply.
   * @param sequenceNumber Sets the sequenceNumber in the RawGLAreTexturesResidentReply reply.
   * @param length         The length of the reply body.
   * @param buffer         The buffer to read the reply body from.
   */
  public static GLAreTexturesResidentReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
    // This reads ret and the count first; the padding and the list follow in the steps below.
    int ret = buffer.getINT32();
    int n = buffer.getINT32();
    // The count is checked against the reply length before any allocation. Length is taken as
    // unsigned and scaled by 4 in long arithmetic. For example, length 5 permits n up to 20, while
    // n = -1 or n = 21 throws. A negative n would otherwise fail at the allocation, and an
    // oversized n would allocate far more than the body holds.
    if (n < 0 || n > ((length & 0xFFFFFFFFL) << 2)) {
      throw new IllegalArgumentException("Invalid value count " + n + " for reply length " + length);
    }
    // unused padding
    buffer.skipPAD8(16);
    // The list is read into an array of exactly n bytes, matching the count just validated.
    byte[] values = new byte[n];
    buffer.getLISTofCARD8asByte(values, true);

    RawGLAreTexturesResidentReply reply = new RawGLAreTexturesResidentReply(clientIndex, sequenceNumber, ret, n, values);
    return new GLAreTexturesResidentReplyEnvelope(reply, serverIndex);
  }

  /**
   * Writes the RawGLAreTexturesResidentReply body to the provided buffer.  Note: this does not write the reply header.
   */
  public static void writeBody(RawGLAreTexturesResidentReply response, XByteBuffer buffer) {
    // The write order ret, n, padding, list mirrors readBody, so a written body reads back to the
    // same fields.
    buffer.putINT32(response.ret);
    buffer.putINT32(response.n);
    buffer.putPAD8(16);
    buffer.putLISTofCARD8asByte(response.values, true);
  }

  /**
   * Decodes the reply from the specified XDecodeBuffer.  Note: this does not decode the reply header.
   */
  public static GLAreTexturesResidentReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                                                          XDecodeBuffer buffer) {
    // Unlike readBody, no padding is consumed here, because the compressed stream holds only the
    // fields; the decoded n decides how many values follow.
    int ret = buffer.decodeINT32();
    int n = buffer.decodeINT32();
    byte[] values = buffer.decodeLISTofCARD8asByte(n);

    // The client index and sequence number are filled from the caller's client state and request
    // entry, not from the stream.
    RawGLAreTexturesResidentReply reply = new RawGLAreTexturesResidentReply(clientCache.index,
        requestCache.sequenceNumber, ret, n, values);
    return new GLAreTexturesResidentReplyEnvelope(reply, serverIndex);
  }

  /**
   * Encodes the reply to the specified XEncodeBuffer.  Note: this does not encode the reply header.
   */
  public static void encode(RawGLAreTexturesResidentReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                            XEncodeBuffer buffer) {
    // This encodes the same three fields in the same order decode expects; any change here must be
    // matched in decode.
    buffer.encodeINT32(response.ret);
    buffer.encodeINT32(response.n);
    buffer.encodeLISTofCARD8asByte(response.values);
  }

  /**
   * The factory links the GLX major opcode and the AreTexturesResident minor opcode to this
   * envelope for reading, decoding and wrapping existing replies.
   */
  public static final IReplyFactory<RawGLAreTexturesResidentReply> factory = new IReplyFactory<RawGLAreTexturesResidentReply>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode() {
      return GLXOpCode.X_GLsop_AreTexturesResident;
    }

    @Override
    public GLAreTexturesResidentReplyEnvelope create(int serverIndex, RawGLAreTexturesResidentReply reply) {
      return new GLAreTexturesResidentReplyEnvelope(reply, serverIndex);
    }

    @Override
    public GLAreTexturesResidentReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length,
                                                       XByteBuffer buffer) {
      // The detail byte is dropped; length is forwarded so readBody can bound the value count.
      return GLAreTexturesResidentReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
    }

    @Override
    public GLAreTexturesResidentReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                                                     XDecodeBuffer buffer) {
      return GLAreTexturesResidentReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
    }
  };

  public GLAreTexturesResidentReplyEnvelope(RawGLAreTexturesResidentReply reply, int serverIndex) {
    super(reply, serverIndex);
  }

  @Override
  public int getSize() {
    return getSize(response);
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // This requests only the body bytes: getSize less the 8 header bytes, which is 24 fixed bytes
    // plus the list and its padding.
    XByteBuffer buffer = output.need(getSize() - 8);
    writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    encode(response, requestCache, clientCache, buffer);
  }
}
