/*
 * Converts the GLX CreateProgramObjectARB reply, whose body carries one program value, between
 * RawGLCreateProgramObjectReply and both the plain XByteBuffer layout and the compressed
 * XDecodeBuffer/XEncodeBuffer form. The program is read and written as a CARD32 held in a Java
 * int. The static methods do the conversion, and the instance overrides and the factory forward to
 * them. The factory is keyed on the GLX major opcode and the CreateProgramObjectARB minor opcode.
 * The body is always 24 bytes, so the size is constant.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLCreateProgramObjectReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Every instance of this envelope has the same 32-byte size, because the reply carries only the
 * program value.
 */
public final class GLCreateProgramObjectReplyEnvelope extends XReplyEnvelope<RawGLCreateProgramObjectReply> {
  /**
   * Creates a RawGLCreateProgramObjectReply reply and returns the associated GLCreateProgramObjectReplyEnvelope
   * instance that wraps it.
   *
   * @param serverIndex    The server index to set in the returned XReplyEnvelope instance.
   * @param clientIndex    Sets the clientIndex in the RawGLCreateProgramObjectReply reply.
   * @param sequenceNumber Sets the sequenceNumber in the RawGLCreateProgramObjectReply reply.
   */
  public static GLCreateProgramObjectReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, int program) {
    RawGLCreateProgramObjectReply reply = new RawGLCreateProgramObjectReply(clientIndex, sequenceNumber, program);
    return new GLCreateProgramObjectReplyEnvelope(reply, serverIndex);
  }

  /**
   * Creates a RawGLCreateProgramObjectReply reply and returns the associated GLCreateProgramObjectReplyEnvelope
   * instance that wraps it.
   *
   * @param serverIndex    The server index to set in the returned XReplyEnvelope instance.
   * @param clientIndex    Sets the clientIndex in the RawGLCreateProgramObjectReply reply.
   * @param sequenceNumber Sets the sequenceNumber in the RawGLCreateProgramObjectReply reply.
   * @param buffer         The buffer to read the reply body from.
   */
  public static GLCreateProgramObjectReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer) {
    // The program occupies the first 4 body bytes, followed by 20 padding bytes that are skipped.
    int program = buffer.getCARD32asInt();

    // unused padding
    buffer.skipPAD8(20);

    // The header fields come from the caller's arguments, not from this buffer.
    RawGLCreateProgramObjectReply reply = new RawGLCreateProgramObjectReply(clientIndex, sequenceNumber, program);
    return new GLCreateProgramObjectReplyEnvelope(reply, serverIndex);
  }

  /**
   * Writes the RawGLCreateProgramObjectReply body to the provided buffer.  Note: this does not write the reply header.
   */
  public static void writeBody(RawGLCreateProgramObjectReply response, XByteBuffer buffer) {
    // This writes 4 bytes for the program and 20 for padding, which together fill the 24 bytes the
    // instance writeBody reserves.
    buffer.putCARD32asInt(response.program);
    buffer.putPAD8(20);
  }

  /**
   * Decodes the reply from the specified XDecodeBuffer.  Note: this does not decode the reply header.
   */
  public static GLCreateProgramObjectReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                                                          XDecodeBuffer buffer) {
    // The compressed form holds only the program, so no padding is decoded.
    int program = buffer.decodeCARD32asInt();

    // The client index and sequence number come from the client state and the queued request
    // entry.
    RawGLCreateProgramObjectReply reply = new RawGLCreateProgramObjectReply(clientCache.index,
        requestCache.sequenceNumber, program);
    return new GLCreateProgramObjectReplyEnvelope(reply, serverIndex);
  }

  /**
   * Encodes the reply to the specified XEncodeBuffer.  Note: this does not encode the reply header.
   */
  public static void encode(RawGLCreateProgramObjectReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                            XEncodeBuffer buffer) {
    // This encodes just the program field, mirroring decode; adding a field requires the same
    // change in both.
    buffer.encodeCARD32asInt(response.program);
  }

  /**
   * The factory links the GLX major opcode and the CreateProgramObjectARB minor opcode to this
   * envelope for reading, decoding and wrapping replies.
   */
  public static final IReplyFactory<RawGLCreateProgramObjectReply> factory = new IReplyFactory<RawGLCreateProgramObjectReply>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode() {
      return GLXOpCode.X_GLsop_CreateProgramObjectARB;
    }

    @Override
    public GLCreateProgramObjectReplyEnvelope create(int serverIndex, RawGLCreateProgramObjectReply reply) {
      return new GLCreateProgramObjectReplyEnvelope(reply, serverIndex);
    }

    @Override
    public GLCreateProgramObjectReplyEnvelope readBody(int serverIndex, int clientIndex, byte detail, long sequenceNumber, int length,
                                                       XByteBuffer buffer) {
      // Detail and length are ignored because the body never varies in size.
      return GLCreateProgramObjectReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
    }

    @Override
    public GLCreateProgramObjectReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,
                                                     XDecodeBuffer buffer) {
      return GLCreateProgramObjectReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
    }
  };

  public GLCreateProgramObjectReplyEnvelope(RawGLCreateProgramObjectReply reply, int serverIndex) {
    super(reply, serverIndex);
  }

  @Override
  public int getSize() {
    // The 32 bytes are the 8-byte header portion plus the 24-byte body of program and padding.
    return 32;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // This reserves only the 24 body bytes, leaving out the 8 header bytes that getSize includes.
    XByteBuffer buffer = output.need(24);
    writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    encode(response, requestCache, clientCache, buffer);
  }
}
