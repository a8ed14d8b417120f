/*
 * Wraps a GLX FeedbackBuffer single request carrying a context tag, a size and a type. It converts
 * the request between client bytes, server bytes, the compressed forwarder stream and a replayed
 * copy. The static factory, looked up by major and minor opcode, forwards parsing and decoding to
 * static helpers. The instance methods forward writing and encoding to the matching helpers,
 * passing the wrapped request. Size is handled as a signed INT32 on every path, while tag and type
 * use CARD32 accessors. Each reader must match its writer in both field order and accessor kind.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_FeedbackBuffer;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

// RequestOpCode: GLX
// RequestMinorOpCode: X_GLsop_FeedbackBuffer
// DefaultSize: 16
// Synchronous: true
public final class GLsop_FeedbackBufferEnvelope extends XRequestEnvelope<RawGLsop_FeedbackBuffer> {
  /**
   * Stateless descriptor. It reports a sequence number and synchronous handling, which agrees with
   * the instance's isSynchronous override.
   */
  public static final IRequestFactory<RawGLsop_FeedbackBuffer> factory = new IRequestFactory<RawGLsop_FeedbackBuffer>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode() {
      return GLXOpCode.X_GLsop_FeedbackBuffer;
    }

    @Override
    public boolean hasSequenceNumber() {
      return true;
    }

    @Override
    public boolean isSynchronous() {
      return true;
    }

    @Override
    public GLsop_FeedbackBufferEnvelope create(RawGLsop_FeedbackBuffer request) {
      return new GLsop_FeedbackBufferEnvelope(request);
    }

    @Override
    public GLsop_FeedbackBufferEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return GLsop_FeedbackBufferEnvelope.readBody(clientIndex, sequenceNumber, buffer);
    }

    @Override
    public GLsop_FeedbackBufferEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return GLsop_FeedbackBufferEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    @Override
    public RawGLsop_FeedbackBuffer translate(RawGLsop_FeedbackBuffer request, ITranslator translator) {
      // Copies tag, size and type unchanged. Only the client index and sequence number come from
      // the translator.
      return new RawGLsop_FeedbackBuffer(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.size, request.type);
    }
    };

  /**
   * Builds an envelope from field values, without reading any buffer.
   */
  public static GLsop_FeedbackBufferEnvelope create(int clientIndex, long sequenceNumber, int tag, int size, int type) {
    RawGLsop_FeedbackBuffer request = null;
    {
      request = new RawGLsop_FeedbackBuffer(clientIndex, sequenceNumber, tag, size, type);
    }

    return new GLsop_FeedbackBufferEnvelope(request);
  }

  public static GLsop_FeedbackBufferEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    RawGLsop_FeedbackBuffer request = null;
    {
      int tag = buffer.getCARD32asInt();
      // Size is read with the signed INT32 accessor, unlike tag and type. writeBody, decode and
      // encode all use the signed kind for it too, so a negative size survives every path.
      int size = buffer.getINT32();
      int type = buffer.getCARD32asInt();
      request = new RawGLsop_FeedbackBuffer(clientIndex, sequenceNumber, tag, size, type);
    }

    return new GLsop_FeedbackBufferEnvelope(request);
  }

  public static void writeBody(RawGLsop_FeedbackBuffer request, XByteBuffer buffer) {
    // Same order and accessor kinds as readBody: CARD32 tag, INT32 size, CARD32 type.
    buffer.putCARD32asInt(request.tag);
    buffer.putINT32(request.size);
    buffer.putCARD32asInt(request.type);
  }

  public static GLsop_FeedbackBufferEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    RawGLsop_FeedbackBuffer request = null;
    {
      // Must match encode in both order and signedness. The client index is taken from
      // clientCache.index.
      int tag = buffer.decodeCARD32asInt();
      int size = buffer.decodeINT32();
      int type = buffer.decodeCARD32asInt();
      request = new RawGLsop_FeedbackBuffer(clientCache.index, sequenceNumber, tag, size, type);
    }

    return new GLsop_FeedbackBufferEnvelope(request);
  }

  public static void encode(RawGLsop_FeedbackBuffer request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    // Exact mirror of decode: encodeCARD32asInt, then encodeINT32, then encodeCARD32asInt.
    buffer.encodeCARD32asInt(request.tag);
    buffer.encodeINT32(request.size);
    buffer.encodeCARD32asInt(request.type);
  }

  public GLsop_FeedbackBufferEnvelope(RawGLsop_FeedbackBuffer request) {
    super(request);
  }

  @Override
  public boolean isSynchronous() {
    return true;
  }

  @Override
  public int getSize() {
    // 16 bytes in total: a 12-byte body (tag, size and type at 4 bytes each) plus 4 bytes that
    // this class does not write.
    return 16;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves exactly the three body words before the static writeBody fills them.
    XByteBuffer buffer = output.need(12);
    GLsop_FeedbackBufferEnvelope.writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    GLsop_FeedbackBufferEnvelope.encode(request, clientCache, requestCache, buffer);
  }
}
