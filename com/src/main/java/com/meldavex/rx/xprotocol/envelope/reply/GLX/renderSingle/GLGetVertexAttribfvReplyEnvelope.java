/*
 * Handles a GetVertexAttribfv reply carrying 32-bit floats, converting it between the X wire body,
 * the compact encoder stream, and the RawGLGetVertexAttribfvReply the envelope wraps. When n is 1,
 * the float is stored in the fixed 16-byte part, followed by 12 pad bytes. Any other n leaves 16
 * bytes of padding and appends n floats. The five static methods share this rule, so a layout
 * change in one must be repeated in the others.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleFloat;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetVertexAttribfvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetVertexAttribfvReplyEnvelope extends XReplyEnvelope<RawGLGetVertexAttribfvReply> {
  /**
   * The base 16 counts the 8 bytes the caller writes, plus 4 pad bytes and the count. n = 1 gives
   * 16 + 4 + 12 = 32. n = 5 gives 16 + 16 + 4 * 5 = 52. The list term reads params.length, which
   * therefore must be set and equal n when n is not 1.
   */
  public static int getSize(RawGLGetVertexAttribfvReply reply) {
    int size = 16;
    if (reply.single.n == 1) size += 4;
    if (reply.single.n == 1) size += 12;
    if (reply.single.n != 1) size += 16;
    if (reply.single.n != 1) size += 4 * reply.single.params.length;
    return size;
  }


  public static GLGetVertexAttribfvReplyEnvelope create(
    int minSeqCurrServ,
    int clientIndex,
    long seqNumSubt,
    RawGLXNewSingleFloat single
  ) {
    RawGLGetVertexAttribfvReply reply = new RawGLGetVertexAttribfvReply(
      clientIndex,
      seqNumSubt,
      single
    );
    return new GLGetVertexAttribfvReplyEnvelope(reply, minSeqCurrServ);
  }

  public static GLGetVertexAttribfvReplyEnvelope readBody(
    int minSeqCurrServ,
    int clientIndex,
    long seqNumSubt,
    int dataLength,
    XByteBuffer buffer
  ) {
    buffer.skipPAD8(4);
    int n = buffer.getCARD32asInt();
    // The single-value case needs no bound. For other counts, a negative value or one above
    // dataLength throws IllegalArgumentException before any float array is created, while n = 0
    // gives an empty array.
    if (n != 1 && (n < 0 || n > dataLength)) {
      throw new IllegalArgumentException("Element count " + n + " exceeds reply length " + dataLength);
    }
    // With n = 1 the float and 12 pad bytes fill the fixed part. Otherwise param is 0 and all 16
    // bytes are skipped as padding before the list.
    float param = (n == 1) ? buffer.getFLOAT32() : 0;
    if(n == 1) buffer.skipPAD8(12);
    if(n != 1) buffer.skipPAD8(16);
    float[] params = (n != 1) ? new float[n] : null;
    // The list fills the freshly allocated array in place, so the read consumes exactly 4 * n
    // bytes.
    if(n != 1) buffer.getLISTofFLOAT32(params);
    RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
    RawGLGetVertexAttribfvReply reply = new RawGLGetVertexAttribfvReply(
      clientIndex,
      seqNumSubt,
      single
    );
    return new GLGetVertexAttribfvReplyEnvelope(reply, minSeqCurrServ);
  }

  public static void writeBody(RawGLGetVertexAttribfvReply response, XByteBuffer buffer) {
    buffer.putPAD8(4);
    buffer.putCARD32asInt(response.single.n);
    if (response.single.n == 1) buffer.putFLOAT32(response.single.param);
    if (response.single.n == 1) buffer.putPAD8(12);
    if (response.single.n != 1) buffer.putPAD8(16);
    if (response.single.n != 1) buffer.putLISTofFLOAT32(response.single.params);
  }

  /**
   * Registers this reply under major opcode GLX and minor X_GLsop_GetVertexAttribfv. The data byte
   * from the header is not passed on to readBody.
   */
  public static final IReplyFactory<RawGLGetVertexAttribfvReply> factory = new IReplyFactory<RawGLGetVertexAttribfvReply>() {
    @Override public final OpCode getMajorOpCode() { return OpCode.GLX; }
    @Override public final Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetVertexAttribfv; }
    @Override public GLGetVertexAttribfvReplyEnvelope create(int minSeqCurrServ, RawGLGetVertexAttribfvReply reply) { return new GLGetVertexAttribfvReplyEnvelope(reply, minSeqCurrServ); }
    @Override public GLGetVertexAttribfvReplyEnvelope readBody(int minSeqCurrServ, int clientIndex, byte data, long seqNumSubt, int dataLength, XByteBuffer buffer) { return GLGetVertexAttribfvReplyEnvelope.readBody(minSeqCurrServ, clientIndex, seqNumSubt, dataLength, buffer); }
    @Override public GLGetVertexAttribfvReplyEnvelope decode(int minSeqCurrServ, SequenceNumberQueueEntry multiReply, ForwarderClientState client, XDecodeBuffer buffer) { return GLGetVertexAttribfvReplyEnvelope.decode(minSeqCurrServ, multiReply, client, buffer); }
  };

  public static GLGetVertexAttribfvReplyEnvelope decode(
    int minSeqCurrServ,
    SequenceNumberQueueEntry multiReply,
    ForwarderClientState client,
    XDecodeBuffer buffer
  ){
    // Only n and the value or values cross the compact stream; no pad bytes are carried. The
    // sequence number comes from the multiReply queue entry and the client index from the
    // forwarder state.
    int n = buffer.decodeCARD32asInt();
    float param = (n == 1) ? buffer.decodeFLOAT32() : 0;
    float[] params = (n != 1) ? buffer.decodeLISTofFLOAT32(n) : null;
    RawGLXNewSingleFloat single = new RawGLXNewSingleFloat(n, param, params);
    RawGLGetVertexAttribfvReply reply = new RawGLGetVertexAttribfvReply(
      client.index,
      multiReply.sequenceNumber,
      single
    );
    return new GLGetVertexAttribfvReplyEnvelope(reply, minSeqCurrServ);
  }

  public static void encode(
    RawGLGetVertexAttribfvReply response,
    SequenceNumberQueueEntry multiReply,
    ForwarderClientState client,
    XEncodeBuffer buffer
  ){
    // Writes the same sequence decode reads: the count, then one float or the list, chosen by the
    // same n == 1 test.
    buffer.encodeCARD32asInt(response.single.n);
    if (response.single.n == 1) buffer.encodeFLOAT32(response.single.param);
    if (response.single.n != 1) buffer.encodeLISTofFLOAT32(response.single.params);
  }

  public GLGetVertexAttribfvReplyEnvelope(RawGLGetVertexAttribfvReply response, int minSeqCurrServ) {
    super(response, minSeqCurrServ);
  }

  @Override public final int getSize() {
    return getSize(this.response);
  }

  @Override public final void writeBody(OutputBuffer<XByteBuffer> destination) {
    // The buffer is sized to getSize() - 8 because writeBody writes only the part after the first
    // 8 bytes; for n = 5 that is 44 bytes.
    XByteBuffer buffer = destination.need(getSize()-8);
    writeBody(this.response, buffer);
  }

  @Override public void encode(SequenceNumberQueueEntry multiReply, ForwarderClientState client, XEncodeBuffer buffer) {
    encode(this.response, multiReply, client, buffer);
  }
}
