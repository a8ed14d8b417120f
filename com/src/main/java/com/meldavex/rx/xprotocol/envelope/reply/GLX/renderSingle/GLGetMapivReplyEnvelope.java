/*
 * Converts the reply to a GLX GetMapiv request between the raw wire layout and a padding-free
 * compressed form. readBody and writeBody cover the wire layout, and decode and encode cover the
 * compressed stream. Each works on a RawGLGetMapivReply holding a count n and either one signed
 * 32-bit integer (n == 1) or an array of n integers. The factory pairs the GLX major opcode with
 * the GetMapiv minor opcode and forwards to the static methods. getSize, readBody and writeBody
 * share one layout that writeBody sizes through getSize.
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
import com.meldavex.rx.xserver.clientconnector.reply.GLX.renderSingle.RawGLGetMapivReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLGetMapivReplyEnvelope extends XReplyEnvelope<RawGLGetMapivReply> {

  public static final IReplyFactory<RawGLGetMapivReply> factory = new IReplyFactory<RawGLGetMapivReply>() {

     @Override
     public OpCode getMajorOpCode() {
       return OpCode.GLX;
     }

     @Override
     public Enum getMinorOpCode() {
       return GLXOpCode.X_GLsop_GetMapiv;
     }

     @Override
     public GLGetMapivReplyEnvelope create(int serverIndex, RawGLGetMapivReply response) {
       return new GLGetMapivReplyEnvelope(response, serverIndex);
     }

     @Override
     public GLGetMapivReplyEnvelope readBody(int serverIndex, int clientIndex, byte data, long sequenceNumber, int length, XByteBuffer body) {
       return GLGetMapivReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, length, body);
     }

     @Override
     public GLGetMapivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
       return GLGetMapivReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
     }

  };

  public GLGetMapivReplyEnvelope(RawGLGetMapivReply response, int serverIndex) {
     super(response, serverIndex);
  }

    /**
     * Includes 16 bytes ahead of the variable part. One value gives 16 + 4 + 12 = 32, and n = 2
     * gives 16 + 16 + 2 * 4 = 40. When n != 1, params must be non-null because its length sets the
     * size.
     */
    public static int getSize(RawGLGetMapivReply response) {
      int size = 16;
        size += response.single.n == 1 ? 4 : 0; // field
        size += response.single.n == 1 ? 12 : 0; // pad
        size += response.single.n != 1 ? 16 : 0; // pad
        size += response.single.n != 1 ? 4 * response.single.params.length : 0; // field
      return size;
    }

  public static GLGetMapivReplyEnvelope create(int serverIndex, int clientIndex, long sequenceNumber, RawGLXNewSingleInteger single) {
    RawGLGetMapivReply response = new RawGLGetMapivReply(clientIndex, sequenceNumber, single);
    return new GLGetMapivReplyEnvelope(response, serverIndex);
  }

  /**
   * The count is read as CARD32 and the values as INT32. The order is pad, count, then either the
   * value and 12 pad bytes, or 16 pad bytes and the list.
   */
  public static GLGetMapivReplyEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, int data, XByteBuffer buffer) {
    buffer.skipPAD8(4);
    int n = buffer.getCARD32asInt();
    int param = n == 1 ? buffer.getINT32() : 0;
    if (n == 1){ buffer.skipPAD8(12);}
    if (n != 1){ buffer.skipPAD8(16);}
    // The list count must lie between 0 and the passed length, or the read ends before allocation.
    // A single value bypasses the check, and n == 0 gives an empty array.
    if (n != 1 && (n < 0 || n > data)){ throw new IllegalArgumentException("GetMapiv reply count " + n + " exceeds reply length " + data);}
    // When n == 1, params stays null; when n != 1, param stays 0.
    int[] params = n != 1 ? new int[n] : null;
    if (n != 1){ buffer.getLISTofINT32(params);}
    RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
    RawGLGetMapivReply response = new RawGLGetMapivReply(clientIndex, sequenceNumber, single);
    return new GLGetMapivReplyEnvelope(response, serverIndex);
  }

  /**
   * Writes getSize(response) - 8 bytes: 24 for one value, and 4 + 4 + 16 + 8 = 32 for n = 2.
   */
  public static void writeBody(RawGLGetMapivReply response, XByteBuffer buffer) {
    buffer.putPAD8(4);
    buffer.putCARD32asInt(response.single.n);
    if (response.single.n == 1){ buffer.putINT32(response.single.param);}
    if (response.single.n == 1){ buffer.putPAD8(12);}
    if (response.single.n != 1){ buffer.putPAD8(16);}
    if (response.single.n != 1){ buffer.putLISTofINT32(response.single.params);}
  }

  /**
   * The compressed stream holds the count and the values without padding; the client index and
   * sequence number come from clientCache and requestCache.
   */
  public static GLGetMapivReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    int n = buffer.decodeCARD32asInt();
    int param = n == 1 ? buffer.decodeINT32() : 0;
    // Uses n as the list length, so encode must have sent a params array of n integers.
    int[] params = n != 1 ? buffer.decodeLISTofINT32(n) : null;
    RawGLXNewSingleInteger single = new RawGLXNewSingleInteger(n, param, params);
    RawGLGetMapivReply response = new RawGLGetMapivReply(clientCache.index, requestCache.sequenceNumber, single);
    return new GLGetMapivReplyEnvelope(response, serverIndex);
  }

  /**
   * Keeps decode's order: count first, then the single value or the list under the same n == 1
   * test.
   */
  public static void encode(RawGLGetMapivReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    buffer.encodeCARD32asInt(response.single.n);
    if (response.single.n == 1){ buffer.encodeINT32(response.single.param);}
    if (response.single.n != 1){ buffer.encodeLISTofINT32(response.single.params);}
  }

  @Override
  public int getSize() {
    return getSize(response);
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves getSize minus 8 bytes, which is exactly what the static writeBody fills.
    XByteBuffer buffer = output.need(getSize()-8);
    writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
    encode(response, requestCache, clientCache, buffer);
  }


}
