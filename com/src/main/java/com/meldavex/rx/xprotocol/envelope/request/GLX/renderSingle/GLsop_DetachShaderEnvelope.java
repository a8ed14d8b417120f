/*
 * Wraps a GLX DetachShader single request (a context tag plus a program and shader pair) and
 * converts it between four forms: bytes from a client (readBody), bytes to a server (writeBody),
 * the compressed forwarder stream (decode and encode), and a replayed copy with new numbering
 * (translate). Callers reach it through the static factory, which is looked up by major and minor
 * opcode and forwards to the static helpers of the same name. The instance methods also forward to
 * those helpers, passing the wrapped request. Every path keeps the body order tag, program,
 * shader, so each reader must stay in step with its writer.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_DetachShaderNV;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_DetachShader;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

// RequestOpCode: GLX
// RequestMinorOpCode: X_GLsop_DetachShader
// DefaultSize: 16
// Synchronous: true
public final class GLsop_DetachShaderEnvelope extends XRequestEnvelope<RawGLsop_DetachShader> {
  /**
   * Stateless descriptor for this request type. It reports that the request takes a sequence
   * number and is synchronous, which agrees with the instance's own isSynchronous.
   */
  public static final IRequestFactory<RawGLsop_DetachShader> factory = new IRequestFactory<RawGLsop_DetachShader>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.GLX;
    }

    @Override
    public Enum getMinorOpCode() {
      return GLXOpCode.X_GLsop_DetachShader;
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
    public GLsop_DetachShaderEnvelope create(RawGLsop_DetachShader request) {
      return new GLsop_DetachShaderEnvelope(request);
    }

    @Override
    public GLsop_DetachShaderEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      // The detail and length arguments are dropped here because the body is read as a fixed
      // layout of three 32-bit words.
      return GLsop_DetachShaderEnvelope.readBody(clientIndex, sequenceNumber, buffer);
    }

    @Override
    public GLsop_DetachShaderEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return GLsop_DetachShaderEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    @Override
    public RawGLsop_DetachShader translate(RawGLsop_DetachShader request, ITranslator translator) {
      // Keeps the tag and the very same RawGL_DetachShaderNV object, and swaps in only the
      // translator's client index and sequence number, so a recorded request is replayed under the
      // playback numbering.
      return new RawGLsop_DetachShader(translator.getClientIndex(), translator.getSequenceNumber(), request.tag, request.data);
    }
    };

  /**
   * Builds an envelope straight from field values, without reading any buffer.
   */
  public static GLsop_DetachShaderEnvelope create(int clientIndex, long sequenceNumber, int tag, RawGL_DetachShaderNV data) {
    RawGLsop_DetachShader request = null;
    {
      request = new RawGLsop_DetachShader(clientIndex, sequenceNumber, tag, data);
    }

    return new GLsop_DetachShaderEnvelope(request);
  }

  public static GLsop_DetachShaderEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    RawGLsop_DetachShader request = null;
    {
      // Reads in wire order: context tag, then program, then shader, each as a CARD32 held in a
      // Java int.
      int tag = buffer.getCARD32asInt();
      int program = buffer.getCARD32asInt();
      int shader = buffer.getCARD32asInt();
      RawGL_DetachShaderNV data = new RawGL_DetachShaderNV(program, shader);
      request = new RawGLsop_DetachShader(clientIndex, sequenceNumber, tag, data);
    }

    return new GLsop_DetachShaderEnvelope(request);
  }

  /**
   * Writes the three body words in the same order readBody reads them. The caller must already
   * have reserved 12 bytes.
   */
  public static void writeBody(RawGLsop_DetachShader request, XByteBuffer buffer) {
    buffer.putCARD32asInt(request.tag);
    buffer.putCARD32asInt(request.data.program);
    buffer.putCARD32asInt(request.data.shader);
  }

  public static GLsop_DetachShaderEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
    RawGLsop_DetachShader request = null;
    {
      // Must decode in exactly the order encode wrote; otherwise every later field of the
      // compressed stream is misread.
      int tag = buffer.decodeCARD32asInt();
      int program = buffer.decodeCARD32asInt();
      int shader = buffer.decodeCARD32asInt();
      RawGL_DetachShaderNV data = new RawGL_DetachShaderNV(program, shader);
      // The client index comes from clientCache.index, not from a parameter.
      request = new RawGLsop_DetachShader(clientCache.index, sequenceNumber, tag, data);
    }

    return new GLsop_DetachShaderEnvelope(request);
  }

  public static void encode(RawGLsop_DetachShader request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    // Mirrors decode field for field: tag, program, shader.
    buffer.encodeCARD32asInt(request.tag);
    buffer.encodeCARD32asInt(request.data.program);
    buffer.encodeCARD32asInt(request.data.shader);
  }

  public GLsop_DetachShaderEnvelope(RawGLsop_DetachShader request) {
    super(request);
  }

  @Override
  public boolean isSynchronous() {
    return true;
  }

  @Override
  public int getSize() {
    // 16 bytes in total. That is the 12-byte body (3 words × 4 bytes) plus 4 bytes that this class
    // does not write.
    return 16;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves exactly the 12 body bytes before the static writeBody fills them.
    XByteBuffer buffer = output.need(12);
    GLsop_DetachShaderEnvelope.writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    GLsop_DetachShaderEnvelope.encode(request, clientCache, requestCache, buffer);
  }
}
