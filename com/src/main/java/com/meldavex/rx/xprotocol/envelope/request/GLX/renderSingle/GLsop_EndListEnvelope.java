/*
 * Wraps a GLX EndList single request whose whole body is one 32-bit context tag. It converts that
 * request between client bytes (readBody), server bytes (writeBody), the compressed forwarder
 * stream (decode and encode) and a replayed copy (translate). Callers reach it through the static
 * factory, keyed by major and minor opcode, and both the factory and the instance methods forward
 * to the static helpers. The factory reports the request as not synchronous. The envelope does not
 * override isSynchronous, so its instance answer comes from XRequestEnvelope.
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
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_EndList;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

// RequestOpCode: GLX
// RequestMinorOpCode: X_GLsop_EndList
// DefaultSize: 8
// Synchronous: false
public final class GLsop_EndListEnvelope extends XRequestEnvelope<RawGLsop_EndList> {
  /**
   * Stateless descriptor. It reports a sequence number for this request even though it does not
   * mark the request synchronous.
   */
  public static final IRequestFactory<RawGLsop_EndList> factory = new IRequestFactory<RawGLsop_EndList>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode() {
      return GLXOpCode.X_GLsop_EndList;
    }

    @Override
    public boolean hasSequenceNumber() {
      return true;
    }

    @Override
    public boolean isSynchronous() {
      return false;
    }

    @Override
    public GLsop_EndListEnvelope create(RawGLsop_EndList request) {
      return new GLsop_EndListEnvelope(request);
    }

    @Override
    public GLsop_EndListEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return GLsop_EndListEnvelope.readBody(clientIndex, sequenceNumber, buffer);
    }

    @Override
    public GLsop_EndListEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return GLsop_EndListEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    @Override
    public RawGLsop_EndList translate(RawGLsop_EndList request, ITranslator translator) {
      // Only the tag is carried over. The client index and sequence number are replaced by the
      // translator's, so the replayed request fits the playback session's numbering.
      return new RawGLsop_EndList(translator.getClientIndex(), translator.getSequenceNumber(), request.tag);
    }
    };

  /**
   * Builds an envelope from a tag alone, without reading any buffer.
   */
  public static GLsop_EndListEnvelope create(int clientIndex, long sequenceNumber, int tag) {
    RawGLsop_EndList request = null;
    {
      request = new RawGLsop_EndList(clientIndex, sequenceNumber, tag);
    }

    return new GLsop_EndListEnvelope(request);
  }

  public static GLsop_EndListEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    RawGLsop_EndList request = null;
    {
      // The tag is the only body field; nothing else is read after it.
      int tag = buffer.getCARD32asInt();
      request = new RawGLsop_EndList(clientIndex, sequenceNumber, tag);
    }

    return new GLsop_EndListEnvelope(request);
  }

  public static void writeBody(RawGLsop_EndList request, XByteBuffer buffer) {
    // Writes the single tag word, which matches the single read in readBody.
    buffer.putCARD32asInt(request.tag);
  }

  public static GLsop_EndListEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    RawGLsop_EndList request = null;
    {
      // Reads the one CARD32 that encode writes. The client index is taken from clientCache.index.
      int tag = buffer.decodeCARD32asInt();
      request = new RawGLsop_EndList(clientCache.index, sequenceNumber, tag);
    }

    return new GLsop_EndListEnvelope(request);
  }

  public static void encode(RawGLsop_EndList request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    // Must stay the exact mirror of decode, or the compressed stream falls out of step.
    buffer.encodeCARD32asInt(request.tag);
  }

  public GLsop_EndListEnvelope(RawGLsop_EndList request) {
    super(request);
  }

  @Override
  public int getSize() {
    // 8 bytes in total: the 4-byte tag body plus 4 bytes that this class does not write.
    return 8;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves exactly the 4 tag bytes before the static writeBody fills them.
    XByteBuffer buffer = output.need(4);
    GLsop_EndListEnvelope.writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    GLsop_EndListEnvelope.encode(request, clientCache, requestCache, buffer);
  }
}
