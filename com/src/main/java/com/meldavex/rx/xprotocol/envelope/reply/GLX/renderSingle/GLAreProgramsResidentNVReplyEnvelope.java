/*
 * Converts the GLX AreProgramsResidentNV reply between RawGLAreProgramsResidentNVReply and two
 * byte forms: the plain layout read and written through XByteBuffer, and the compressed form
 * carried by XDecodeBuffer and XEncodeBuffer. The static methods work on a bare reply. The
 * instance overrides and the factory only forward to them. The factory is keyed on the GLX major
 * opcode and this request's minor opcode, so an envelope can be built whenever a matching reply is
 * read or decoded. None of these methods read or write the reply header; they cover only the ret
 * value, the count and the variable-length list of values.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLAreProgramsResidentNVReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The envelope pairs one reply with the server index given to the superclass; its size grows with
 * the number of values.
 */
public final class GLAreProgramsResidentNVReplyEnvelope extends XReplyEnvelope<RawGLAreProgramsResidentNVReply> {
  /**
   * The result is 32 fixed bytes, then one byte per entry of the values array, then the padding
   * count XByteBuffer.pad gives for that length. The 32 covers the 8 bytes writeBody leaves for
   * the header plus 24 fixed body bytes: ret, n and 16 padding bytes. The size is taken from the
   * array actually written, not from the n field.
   */
  public static int getSize(RawGLAreProgramsResidentNVReply reply) {
    int size = 32;

    size += reply.values.length;
    size += XByteBuffer.pad(reply.values.length);

    return size;
  }

  /**
   * Creates a RawGLAreProgramsResidentNVReply reply and returns the associated GLAreProgramsResidentNVReplyEnvelope
   * instance that wraps it.
   *
   * @param serverIndex    The server index to set in the returned XReplyEnvelope instance.
   * @param clientIndex    Sets the clientIndex in the RawGLAreProgramsResidentNVReply reply.
   * @param sequenceNumber Sets the sequenceNumber in the RawGLAreProgramsResidentNVReply reply.
   */
  public static GLAreProgramsResidentNVReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int ret, int n, byte[] values) {
    RawGLAreProgramsResidentNVReply reply = new RawGLAreProgramsResidentNVReply(clientIndex, sequenceNumber, ret, n, values);
    return new GLAreProgramsResidentNVReplyEnvelope(reply, serverIndex);
  }

  /**
   * Creates a RawGLAreProgramsResidentNVReply reply and returns the associated GLAreProgramsResidentNVReplyEnvelope
   * instance that wraps it.
   *
   * @param serverIndex    The server index to set in the returned XReplyEnvelope instance.
   * @param clientIndex    Sets the clientIndex in the RawGLAreProgramsResidentNVReply reply.
   * @param sequenceNumber Sets the sequenceNumber in the RawGLAreProgramsResidentNVReply reply.
   * @param length         The length of the reply body.
   * @param buffer         The buffer to read the reply body from.
   */
  public static GLAreProgramsResidentNVReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int length, XByteBuffer buffer) {
    // Fields arrive in this order: ret, the value count, 16 padding bytes, then the values.
    int ret = buffer.getINT32();
    int n = buffer.getINT32();
    // This rejects a count that is negative or larger than the body can hold, before the array
    // below is allocated. The length is read as unsigned and multiplied by 4 in long arithmetic,
    // so the bound cannot overflow. For example, length 3 allows up to 12 values and n = 13
    // throws. Without the check, a negative n would fail with NegativeArraySizeException and a
    // huge n would force a huge allocation.
    if (n < 0 || n > ((length & 0xFFFFFFFFL) << 2)) {
      throw new IllegalArgumentException("Invalid value count " + n + " for reply length " + length);
    }
    // unused padding
    buffer.skipPAD8(16);
    // The array is sized from the checked count, so exactly n bytes are read into it.
    byte[] values = new byte[n];
    buffer.getLISTofCARD8asByte(values, true);

    RawGLAreProgramsResidentNVReply reply = new RawGLAreProgramsResidentNVReply(clientIndex, sequenceNumber, ret, n, values);
    return new GLAreProgramsResidentNVReplyEnvelope(reply, serverIndex);
  }

  /**
   * Writes the RawGLAreProgramsResidentNVReply body to the provided buffer.  Note: this does not write the reply header.
   */
  public static void writeBody(RawGLAreProgramsResidentNVReply response, XByteBuffer buffer) {
    // This writes in the same order readBody reads, so the 24 fixed bytes always come before the
    // list.
    buffer.putINT32(response.ret);
    buffer.putINT32(response.n);
    buffer.putPAD8(16);
    buffer.putLISTofCARD8asByte(response.values, true);
  }

  /**
   * Decodes the reply from the specified XDecodeBuffer.  Note: this does not decode the reply header.
   */
  public static GLAreProgramsResidentNVReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                                                            XDecodeBuffer buffer) {
    // The compressed form carries no padding, only ret, the count and the list; the decoded count
    // alone sets how many list bytes are decoded.
    int ret = buffer.decodeINT32();
    int n = buffer.decodeINT32();
    byte[] values = buffer.decodeLISTofCARD8asByte(n);

    // The client index and sequence number come from the client state and the queued request entry
    // rather than from the stream.
    RawGLAreProgramsResidentNVReply reply = new RawGLAreProgramsResidentNVReply(clientCache.index,
        requestCache.sequenceNumber, ret, n, values);
    return new GLAreProgramsResidentNVReplyEnvelope(reply, serverIndex);
  }

  /**
   * Encodes the reply to the specified XEncodeBuffer.  Note: this does not encode the reply header.
   */
  public static void encode(RawGLAreProgramsResidentNVReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                            XEncodeBuffer buffer) {
    // Fields must be emitted in exactly the order decode reads them; swapping ret and n would make
    // decode treat ret as the list length.
    buffer.encodeINT32(response.ret);
    buffer.encodeINT32(response.n);
    buffer.encodeLISTofCARD8asByte(response.values);
  }

  /**
   * The factory ties the GLX major opcode and the AreProgramsResidentNV minor opcode to this
   * envelope type for both the plain and the compressed path.
   */
  public static final IReplyFactory<RawGLAreProgramsResidentNVReply> factory = new IReplyFactory<RawGLAreProgramsResidentNVReply>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode() {
      return GLXOpCode.X_GLsop_AreProgramsResidentNV;
    }

    @Override
    public GLAreProgramsResidentNVReplyEnvelope create(int serverIndex, RawGLAreProgramsResidentNVReply reply) {
      return new GLAreProgramsResidentNVReplyEnvelope(reply, serverIndex);
    }

    @Override
    public GLAreProgramsResidentNVReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length,
                                                         XByteBuffer buffer) {
      // The detail byte is ignored; length is passed on because readBody needs it to bound the
      // value count.
      return GLAreProgramsResidentNVReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, buffer);
    }

    @Override
    public GLAreProgramsResidentNVReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                                                       XDecodeBuffer buffer) {
      return GLAreProgramsResidentNVReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
    }
  };

  public GLAreProgramsResidentNVReplyEnvelope(RawGLAreProgramsResidentNVReply reply, int serverIndex) {
    super(reply, serverIndex);
  }

  @Override
  public int getSize() {
    return getSize(response);
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // This asks for room for the body only: getSize minus the 8 header bytes, which is the 24
    // fixed bytes plus the list and its padding.
    XByteBuffer buffer = output.need(getSize() - 8);
    writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    encode(response, requestCache, clientCache, buffer);
  }
}
