/*
 * Wraps an X resource query-version request, holding a CARD16 major and a CARD16 minor version, so
 * it can be read from and written to the raw wire format, decoded from and encoded into the
 * compressed stream, and rebuilt for playback. The static factory reports the request's opcodes
 * and builds envelopes from each of these sources, while the instance methods pass the wrapped
 * request to the static helpers. readBody and writeBody must keep the same field order, and so
 * must decode and encode, because each reads back exactly what its partner wrote.
 */
package com.meldavex.rx.xprotocol.envelope.request.xresource;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xresource.RawXResourceQueryVersionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xresource.protocol.XResourceOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XResourceQueryVersionRequestEnvelope extends XRequestEnvelope<RawXResourceQueryVersionRequest> {

  /**
   * Matched by its major and minor opcode pair, this factory is how envelopes for this request are
   * built from raw, compressed or translated input.
   */
  public static final IRequestFactory<RawXResourceQueryVersionRequest> factory = new IRequestFactory<RawXResourceQueryVersionRequest>() {

    @Override
    public OpCode getMajorOpCode() {
      return OpCode.X_RESOURCE;
    }

    @Override
    public Enum getMinorOpCode() {
      return XResourceOpCode.XResourceQueryVersion;
    }

    @Override
    public boolean isSynchronous() {
      return true;
    }

    @Override
    public XResourceQueryVersionRequestEnvelope create(RawXResourceQueryVersionRequest request) {
      return new XResourceQueryVersionRequestEnvelope(request);
    }

    @Override
    public XResourceQueryVersionRequestEnvelope readBody(int index, long sequenceNumber, byte info, int length, XByteBuffer buffer) throws ErrorException {
      return XResourceQueryVersionRequestEnvelope.readBody(index, sequenceNumber, buffer);
    }

    @Override
    public XResourceQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry out, ForwarderClientState client, XDecodeBuffer decoder) {
      return XResourceQueryVersionRequestEnvelope.decode(sequenceNumber, out, client, decoder);
    }

    @Override
    public boolean hasSequenceNumber() {
      return true;
    }

    @Override
    public RawXResourceQueryVersionRequest translate(RawXResourceQueryVersionRequest request, ITranslator translator) {
      // The version numbers hold no resource ids, so they are copied unchanged and only the client
      // index and sequence number come from the translator.
      return new RawXResourceQueryVersionRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.major, request.minor);
    }

  };

  public static XResourceQueryVersionRequestEnvelope create(int index, long sequenceNumber, int major, int minor) {
    RawXResourceQueryVersionRequest request = new RawXResourceQueryVersionRequest(index, sequenceNumber, major, minor);
    return new XResourceQueryVersionRequestEnvelope(request);
  }

  /**
   * Reads major and then minor as CARD16 values, the same order writeBody puts them in, so a body
   * written here parses back to equal fields.
   */
  public static XResourceQueryVersionRequestEnvelope readBody(int index, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    // CARD16 major
    int major = buffer.getCARD16();

    // CARD16 minor
    int minor = buffer.getCARD16();

    RawXResourceQueryVersionRequest request = new RawXResourceQueryVersionRequest(index, sequenceNumber, major, minor);
    return new XResourceQueryVersionRequestEnvelope(request);
  }

  public static void writeBody(RawXResourceQueryVersionRequest request, XByteBuffer buffer) {
    // Major must come before minor to match the order readBody and decode expect.
    buffer.putCARD16(request.major);
    buffer.putCARD16(request.minor);
  }

  /**
   * The client index comes from the forwarder's client state rather than from a parameter, because
   * the compressed stream carries no index.
   */
  public static XResourceQueryVersionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry out, ForwarderClientState client, XDecodeBuffer decoder) {
    // CARD16 major
    int major = decoder.decodeCARD16();

    // CARD16 minor
    int minor = decoder.decodeCARD16();

    RawXResourceQueryVersionRequest request = new RawXResourceQueryVersionRequest(client.index, sequenceNumber, major, minor);
    return new XResourceQueryVersionRequestEnvelope(request);
  }

  /**
   * Writes the two versions in the same order decode reads them; no per-client cache is involved
   * for these fields.
   */
  public static void encode(RawXResourceQueryVersionRequest request, ForwarderClientState client, SequenceNumberQueueEntry out, XEncodeBuffer encoder) {
    // CARD16 major
    encoder.encodeCARD16(request.major);

    // CARD16 minor
    encoder.encodeCARD16(request.minor);
  }

  public XResourceQueryVersionRequestEnvelope(RawXResourceQueryVersionRequest request) {
    super(request);
  }

  @Override
  public boolean isSynchronous() {
    return true;
  }

  /**
   * Eight bytes are the 4-byte request header plus the 4-byte body of two CARD16 fields.
   */
  @Override
  public int getSize() {
    return 8;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Reserves exactly the 4 body bytes that the static writeBody fills.
    XByteBuffer buffer = output.need(4);
    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState client, SequenceNumberQueueEntry out, XEncodeBuffer encoder) {
    encode(request, client, out, encoder);
  }

}
