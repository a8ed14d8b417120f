/*
 * Moves a GetVertexAttribdv reply, whose values are 64-bit doubles, between the X wire body, the
 * compact encoder stream, and a RawGLGetVertexAttribdvReply inside the envelope. A count of 1 puts
 * the single double in the fixed 16-byte part. Any other count leaves that part as padding and
 * appends n doubles. getSize, readBody, writeBody, encode and decode all branch on n == 1 the same
 * way and must stay in step.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleDouble;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetVertexAttribdvReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetVertexAttribdvReplyEnvelope extends XReplyEnvelope<RawGLGetVertexAttribdvReply> {
  /**
   * The base 16 is the 8 bytes left to the caller, plus 4 pad bytes and the 4-byte count. For n =
   * 1 the size is 16 + 8 + 8 = 32. For n = 2 it is 16 + 16 + 8 * 2 = 48, since each list entry
   * takes 8 bytes. params must be non-null when n is not 1.
   */
  public static int getSize(RawGLGetVertexAttribdvReply reply) {
    int size = 16;
    if (reply.single.n == 1) size += 8;
    if (reply.single.n == 1) size += 8;
    if (reply.single.n != 1) size += 16;
    if (reply.single.n != 1) size += 8 * reply.single.params.length;
    return size;
  }


  public static GLGetVertexAttribdvReplyEnvelope create(
    int minSeqCurrServ,
    int clientIndex,
    long seqNumSubt,
    RawGLXNewSingleDouble single
  ) {
    RawGLGetVertexAttribdvReply reply = new RawGLGetVertexAttribdvReply(
      clientIndex,
      seqNumSubt,
      single
    );
    return new GLGetVertexAttribdvReplyEnvelope(reply, minSeqCurrServ);
  }

  public static GLGetVertexAttribdvReplyEnvelope readBody(
    int minSeqCurrServ,
    int clientIndex,
    long seqNumSubt,
    int dataLength,
    XByteBuffer buffer
  ) {
    buffer.skipPAD8(4);
    int n = buffer.getCARD32asInt();
    // Only counts other than 1 are checked. They must be between 0 and dataLength before the
    // double array is allocated, so a negative or larger count throws IllegalArgumentException.
    // The check compares raw n with dataLength and does not scale by element size.
    if (n != 1 && (n < 0 || n > dataLength)) {
      throw new IllegalArgumentException("Element count " + n + " exceeds reply length " + dataLength);
    }
    // The inline double is followed by 8 pad bytes rather than 12. Either branch therefore still
    // consumes 16 bytes ahead of the list.
    double param = (n == 1) ? buffer.getFLOAT64() : 0;
    if(n == 1) buffer.skipPAD8(8);
    if(n != 1) buffer.skipPAD8(16);
    // params is null exactly when n is 1, and param stays 0 when n is not 1. writeBody, encode and
    // getSize depend on this pairing.
    double[] params = (n != 1) ? new double[n] : null;
    if(n != 1) buffer.getLISTofFLOAT64(params);
    RawGLXNewSingleDouble single = new RawGLXNewSingleDouble(n, param, params);
    RawGLGetVertexAttribdvReply reply = new RawGLGetVertexAttribdvReply(
      clientIndex,
      seqNumSubt,
      single
    );
    return new GLGetVertexAttribdvReplyEnvelope(reply, minSeqCurrServ);
  }

  public static void writeBody(RawGLGetVertexAttribdvReply response, XByteBuffer buffer) {
    buffer.putPAD8(4);
    buffer.putCARD32asInt(response.single.n);
    if (response.single.n == 1) buffer.putFLOAT64(response.single.param);
    if (response.single.n == 1) buffer.putPAD8(8);
    if (response.single.n != 1) buffer.putPAD8(16);
    if (response.single.n != 1) buffer.putLISTofFLOAT64(response.single.params);
  }

  /**
   * Registers this reply under major opcode GLX and minor X_GLsop_GetVertexAttribdv. readBody
   * forwards everything except the header data byte.
   */
  public static final IReplyFactory<RawGLGetVertexAttribdvReply> factory = new IReplyFactory<RawGLGetVertexAttribdvReply>() {
    @Override public final OpCode getMajorOpCode() { return OpCode.GLX; }
    @Override public final Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetVertexAttribdv; }
    @Override public GLGetVertexAttribdvReplyEnvelope create(int minSeqCurrServ, RawGLGetVertexAttribdvReply reply) { return new GLGetVertexAttribdvReplyEnvelope(reply, minSeqCurrServ); }
    @Override public GLGetVertexAttribdvReplyEnvelope readBody(int minSeqCurrServ, int clientIndex, byte data, long seqNumSubt, int dataLength, XByteBuffer buffer) { return GLGetVertexAttribdvReplyEnvelope.readBody(minSeqCurrServ, clientIndex, seqNumSubt, dataLength, buffer); }
    @Override public GLGetVertexAttribdvReplyEnvelope decode(int minSeqCurrServ, SequenceNumberQueueEntry multiReply, ForwarderClientState client, XDecodeBuffer buffer) { return GLGetVertexAttribdvReplyEnvelope.decode(minSeqCurrServ, multiReply, client, buffer); }
  };

  public static GLGetVertexAttribdvReplyEnvelope decode(
    int minSeqCurrServ,
    SequenceNumberQueueEntry multiReply,
    ForwarderClientState client,
    XDecodeBuffer buffer
  ){
    // The compact form drops all padding and sends n followed by either one FLOAT64 or a list of
    // n. Any reordering here must be matched in encode, or the stream falls out of step.
    int n = buffer.decodeCARD32asInt();
    double param = (n == 1) ? buffer.decodeFLOAT64() : 0;
    double[] params = (n != 1) ? buffer.decodeLISTofFLOAT64(n) : null;
    RawGLXNewSingleDouble single = new RawGLXNewSingleDouble(n, param, params);
    RawGLGetVertexAttribdvReply reply = new RawGLGetVertexAttribdvReply(
      client.index,
      multiReply.sequenceNumber,
      single
    );
    return new GLGetVertexAttribdvReplyEnvelope(reply, minSeqCurrServ);
  }

  public static void encode(
    RawGLGetVertexAttribdvReply response,
    SequenceNumberQueueEntry multiReply,
    ForwarderClientState client,
    XEncodeBuffer buffer
  ){
    buffer.encodeCARD32asInt(response.single.n);
    if (response.single.n == 1) buffer.encodeFLOAT64(response.single.param);
    if (response.single.n != 1) buffer.encodeLISTofFLOAT64(response.single.params);
  }

  public GLGetVertexAttribdvReplyEnvelope(RawGLGetVertexAttribdvReply response, int minSeqCurrServ) {
    super(response, minSeqCurrServ);
  }

  @Override public final int getSize() {
    return getSize(this.response);
  }

  @Override public final void writeBody(OutputBuffer<XByteBuffer> destination) {
    // Reserves getSize() - 8 bytes, which is 24 for n = 1 and 40 for n = 2, exactly what writeBody
    // then puts.
    XByteBuffer buffer = destination.need(getSize()-8);
    writeBody(this.response, buffer);
  }

  @Override public void encode(SequenceNumberQueueEntry multiReply, ForwarderClientState client, XEncodeBuffer buffer) {
    encode(this.response, multiReply, client, buffer);
  }
}
