/*
 * Converts the GLX CheckFramebufferStatus reply, whose body carries one status value, between
 * RawGLCheckFramebufferStatusReply and both the plain XByteBuffer layout and the compressed
 * XDecodeBuffer/XEncodeBuffer form. The status travels as a CARD32 held in an int. It is wrapped
 * in RawGLConstant when read or decoded and unwrapped through its value field when written or
 * encoded. The static methods do the conversion, while the instance overrides and the factory
 * delegate to them. The factory is keyed on the GLX major opcode and the CheckFramebufferStatus
 * minor opcode. Because the body has a fixed size, no length checks are needed.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLConstant;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLCheckFramebufferStatusReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * This is a fixed-size envelope: every instance reports 32 bytes whatever the status value.
 */
public final class GLCheckFramebufferStatusReplyEnvelope extends XReplyEnvelope<RawGLCheckFramebufferStatusReply> {
  /**
   * Creates a RawGLCheckFramebufferStatusReply reply and returns the associated GLCheckFramebufferStatusReplyEnvelope
   * instance that wraps it.
   *
   * @param serverIndex    The server index to set in the returned XReplyEnvelope instance.
   * @param clientIndex    Sets the clientIndex in the RawGLCheckFramebufferStatusReply reply.
   * @param sequenceNumber Sets the sequenceNumber in the RawGLCheckFramebufferStatusReply reply.
   */
  public static GLCheckFramebufferStatusReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLConstant status) {
    RawGLCheckFramebufferStatusReply reply = new RawGLCheckFramebufferStatusReply(clientIndex, sequenceNumber, status);
    return new GLCheckFramebufferStatusReplyEnvelope(reply, serverIndex);
  }

  /**
   * Creates a RawGLCheckFramebufferStatusReply reply and returns the associated GLCheckFramebufferStatusReplyEnvelope
   * instance that wraps it.
   *
   * @param serverIndex    The server index to set in the returned XReplyEnvelope instance.
   * @param clientIndex    Sets the clientIndex in the RawGLCheckFramebufferStatusReply reply.
   * @param sequenceNumber Sets the sequenceNumber in the RawGLCheckFramebufferStatusReply reply.
   * @param buffer         The buffer to read the reply body from.
   */
  public static GLCheckFramebufferStatusReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
    // The status fills the first 4 body bytes; the 20 padding bytes after it bring the body to 24.
    int value = buffer.getCARD32asInt();
    RawGLConstant status = new RawGLConstant(value);

    // unused padding
    buffer.skipPAD8(20);

    // The reply header is not read here; the client index and sequence number come from the
    // caller.
    RawGLCheckFramebufferStatusReply reply = new RawGLCheckFramebufferStatusReply(clientIndex, sequenceNumber, status);
    return new GLCheckFramebufferStatusReplyEnvelope(reply, serverIndex);
  }

  /**
   * Writes the RawGLCheckFramebufferStatusReply body to the provided buffer.  Note: this does not write the reply header.
   */
  public static void writeBody(RawGLCheckFramebufferStatusReply response, XByteBuffer buffer) {
    // This writes 4 + 20 = 24 bytes, exactly the 24 the instance writeBody reserves.
    buffer.putCARD32asInt(response.status.value);
    buffer.putPAD8(20);
  }

  /**
   * Decodes the reply from the specified XDecodeBuffer.  Note: this does not decode the reply header.
   */
  public static GLCheckFramebufferStatusReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                                                             XDecodeBuffer buffer) {
    // Only the status is decoded, because the compressed form leaves out the 20 padding bytes.
    int value = buffer.decodeCARD32asInt();
    RawGLConstant status = new RawGLConstant(value);

    // The client index and sequence number are taken from the client state and the request entry
    // rather than from the stream.
    RawGLCheckFramebufferStatusReply reply = new RawGLCheckFramebufferStatusReply(clientCache.index,
        requestCache.sequenceNumber, status);
    return new GLCheckFramebufferStatusReplyEnvelope(reply, serverIndex);
  }

  /**
   * Encodes the reply to the specified XEncodeBuffer.  Note: this does not encode the reply header.
   */
  public static void encode(RawGLCheckFramebufferStatusReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                            XEncodeBuffer buffer) {
    // This encodes only the status value, the single field decode reads back.
    buffer.encodeCARD32asInt(response.status.value);
  }

  /**
   * The factory ties the GLX major opcode and the CheckFramebufferStatus minor opcode to this
   * envelope for both the plain and the compressed path.
   */
  public static final IReplyFactory<RawGLCheckFramebufferStatusReply> factory = new IReplyFactory<RawGLCheckFramebufferStatusReply>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode() {
      return GLXOpCode.X_GLsop_CheckFramebufferStatus;
    }

    @Override
    public GLCheckFramebufferStatusReplyEnvelope create(int serverIndex, RawGLCheckFramebufferStatusReply reply) {
      return new GLCheckFramebufferStatusReplyEnvelope(reply, serverIndex);
    }

    @Override
    public GLCheckFramebufferStatusReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length,
                                                          XByteBuffer buffer) {
      // Detail and length are both dropped, since the body size is fixed and readBody has nothing
      // to bound.
      return GLCheckFramebufferStatusReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
    }

    @Override
    public GLCheckFramebufferStatusReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                                                        XDecodeBuffer buffer) {
      return GLCheckFramebufferStatusReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
    }
  };

  public GLCheckFramebufferStatusReplyEnvelope(RawGLCheckFramebufferStatusReply reply, int serverIndex) {
    super(reply, serverIndex);
  }

  @Override
  public int getSize() {
    // The total is 8 header bytes, which writeBody does not write, plus 24 body bytes: the 4-byte
    // status and 20 padding bytes.
    return 32;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // This reserves the body only, getSize minus the 8 header bytes; it must change together with
    // the static writeBody if fields are added.
    XByteBuffer buffer = output.need(24);
    writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    encode(response, requestCache, clientCache, buffer);
  }
}
