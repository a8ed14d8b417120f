/*
 * Converts a GetUniformivARB reply between the X wire body, the compact stream of
 * XEncodeBuffer/XDecodeBuffer, and the RawGLGetUniformivReply the envelope holds. The count n
 * picks the layout everywhere: when n is 1, the single int sits in the fixed part of the reply.
 * Otherwise that fixed part is padding and n ints follow as a list. readBody must mirror writeBody
 * and decode must mirror encode, and getSize must match what writeBody emits.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.reply.RawGLXNewSingleInteger;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetUniformivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetUniformivReplyEnvelope extends XReplyEnvelope<RawGLGetUniformivReply> {
  /**
   * The base 16 covers the 8 leading bytes writeBody does not produce, plus its 4 pad bytes and
   * 4-byte count. With n = 1 the total is 16 + 4 + 12 = 32. With n = 3 it is 16 + 16 + 4 * 3 = 44.
   * The list term uses params.length, so params must be non-null and hold n entries whenever n is
   * not 1.
   */
  public static int getSize(RawGLGetUniformivReply reply) {
    int size = 16;
    if (reply.single.n == 1) size += 4;
    if (reply.single.n == 1) size += 12;
    if (reply.single.n != 1) size += 16;
    if (reply.single.n != 1) size += 4 * reply.single.params.length;
    return size;
  }


  public static GLGetUniformivReplyEnvelope create(
    int minSeqCurrServ,
    int clientIndex,
    long seqNumSubt,
    RawGLXNewSingleInteger single
  ) {
    RawGLGetUniformivReply reply = new RawGLGetUniformivReply(
      clientIndex,
      seqNumSubt,
      single
    );
    return new GLGetUniformivReplyEnvelope(reply, minSeqCurrServ);
  }

  public static GLGetUniformivReplyEnvelope readBody(
    int minSeqCurrServ,
    int clientIndex,
    long seqNumSubt,
    int dataLength,
    XByteBuffer buffer
  ) {
    buffer.skipPAD8(4);
    int n = buffer.getCARD32asInt();
    // A count of 1 is exempt because its value is inline. Any other count must lie in
    // 0..dataLength before it sizes the array, or an IllegalArgumentException is thrown. n = 0
    // passes and yields an empty array.
    if (n != 1 && (n < 0 || n > dataLength)) {
      throw new IllegalArgumentException("Element count " + n + " exceeds reply length " + dataLength);
    }
    // Both branches consume 16 bytes before any list: a value plus 12 pad bytes, or 16 pad bytes
    // with param left at 0 and params set later.
    int param = (n == 1) ? buffer.getINT32() : 0;
    if(n == 1) buffer.skipPAD8(12);
    if(n != 1) buffer.skipPAD8(16);
    int[] params = (n != 1) ? new int[n] : null;
    if(n != 1) buffer.getLISTofINT32(params);
    RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
    RawGLGetUniformivReply reply = new RawGLGetUniformivReply(
      clientIndex,
      seqNumSubt,
      single
    );
    return new GLGetUniformivReplyEnvelope(reply, minSeqCurrServ);
  }

  public static void writeBody(RawGLGetUniformivReply response, XByteBuffer buffer) {
    buffer.putPAD8(4);
    buffer.putCARD32asInt(response.single.n);
    if (response.single.n == 1) buffer.putINT32(response.single.param);
    if (response.single.n == 1) buffer.putPAD8(12);
    if (response.single.n != 1) buffer.putPAD8(16);
    if (response.single.n != 1) buffer.putLISTofINT32(response.single.params);
  }

  /**
   * Registers this reply under major opcode GLX and minor X_GLsop_GetUniformivARB. The header data
   * byte passed to readBody is dropped because this layout never uses it.
   */
  public static final IReplyFactory<RawGLGetUniformivReply> factory = new IReplyFactory<RawGLGetUniformivReply>() {
    @Override public final OpCode getMajorOpCode() { return OpCode.GLX; }
    @Override public final Enum getMinorOpCode() { return GLXOpCode.X_GLsop_GetUniformivARB; }
    @Override public GLGetUniformivReplyEnvelope create(int minSeqCurrServ, RawGLGetUniformivReply reply) { return new GLGetUniformivReplyEnvelope(reply, minSeqCurrServ); }
    @Override public GLGetUniformivReplyEnvelope readBody(int minSeqCurrServ, int clientIndex, byte data, long seqNumSubt, int dataLength, XByteBuffer buffer) { return GLGetUniformivReplyEnvelope.readBody(minSeqCurrServ, clientIndex, seqNumSubt, dataLength, buffer); }
    @Override public GLGetUniformivReplyEnvelope decode(int minSeqCurrServ, SequenceNumberQueueEntry multiReply, ForwarderClientState client, XDecodeBuffer buffer) { return GLGetUniformivReplyEnvelope.decode(minSeqCurrServ, multiReply, client, buffer); }
  };

  public static GLGetUniformivReplyEnvelope decode(
    int minSeqCurrServ,
    SequenceNumberQueueEntry multiReply,
    ForwarderClientState client,
    XDecodeBuffer buffer
  ){
    // The compact stream carries only n and then either the one value or n list entries, with no
    // padding, in exactly the order encode writes them. The client index and sequence number come
    // from the caller's state, not from the stream.
    int n = buffer.decodeCARD32asInt();
    int param = (n == 1) ? buffer.decodeINT32() : 0;
    int[] params = (n != 1) ? buffer.decodeLISTofINT32(n) : null;
    RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
    RawGLGetUniformivReply reply = new RawGLGetUniformivReply(
      client.index,
      multiReply.sequenceNumber,
      single
    );
    return new GLGetUniformivReplyEnvelope(reply, minSeqCurrServ);
  }

  public static void encode(
    RawGLGetUniformivReply response,
    SequenceNumberQueueEntry multiReply,
    ForwarderClientState client,
    XEncodeBuffer buffer
  ){
    buffer.encodeCARD32asInt(response.single.n);
    if (response.single.n == 1) buffer.encodeINT32(response.single.param);
    if (response.single.n != 1) buffer.encodeLISTofINT32(response.single.params);
  }

  public GLGetUniformivReplyEnvelope(RawGLGetUniformivReply response, int minSeqCurrServ) {
    super(response, minSeqCurrServ);
  }

  @Override public final int getSize() {
    return getSize(this.response);
  }

  @Override public final void writeBody(OutputBuffer<XByteBuffer> destination) {
    // writeBody emits everything after the first 8 bytes of the reply, so it needs getSize() - 8
    // bytes, which is 24 when n is 1.
    XByteBuffer buffer = destination.need(getSize()-8);
    writeBody(this.response, buffer);
  }

  @Override public void encode(SequenceNumberQueueEntry multiReply, ForwarderClientState client, XEncodeBuffer buffer) {
    encode(this.response, multiReply, client, buffer);
  }
}
