/*
 * Converts an XInput CloseDevice request, whose only field is the device id byte, between its raw
 * form, the plain wire body, the compressed stream and a replay copy. The plain body is the id
 * followed by three pad bytes, four bytes in all. The compressed stream carries just the id. The
 * static factory supplies the XINPUT major and CloseDevice minor opcodes and marks the request as
 * sequenced but not synchronous. The instance methods reuse the static helpers on the wrapped
 * request.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputCloseDeviceRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputCloseDeviceRequestEnvelope extends XRequestEnvelope<RawXInputCloseDeviceRequest> {
  /**
   * Wraps a request built from the given client index, sequence number and device id.
   */
  public static XInputCloseDeviceRequestEnvelope create(
    final int aClientIndex,
    final long aClientSequence,
    final byte id) {
    final RawXInputCloseDeviceRequest request = new RawXInputCloseDeviceRequest(aClientIndex, aClientSequence, id );
    return new XInputCloseDeviceRequestEnvelope(request );
  }

  public static XInputCloseDeviceRequestEnvelope readBody(
    final int aClientIndex,
    final long aClientSequence,
    final XByteBuffer aInput ) throws ErrorException {
    // Runs once and returns on the first pass. It reads the id at byte 0 and skips bytes 1..3, so
    // it consumes 4 bytes.
    do {
      final byte id = aInput.getCARD8asByte();
      aInput.skipPAD8(3 );

      final RawXInputCloseDeviceRequest request = new RawXInputCloseDeviceRequest(aClientIndex, aClientSequence, id );
      return new XInputCloseDeviceRequestEnvelope(request );
    } while( false );
  }

  public static void writeBody(
    final RawXInputCloseDeviceRequest aRequest,
    final XByteBuffer aOutput ) {
    // Must stay the mirror of readBody: one id byte, then three pad bytes.
    do {
      aOutput.putCARD8asByte(aRequest.id );
      aOutput.putPAD8(3 );
    } while( false );
  }

  public static XInputCloseDeviceRequestEnvelope decode(
    final long aClientSequence,
    final SequenceNumberQueueEntry aRequestCache,
    final ForwarderClientState aCxSideChannel,
    final XDecodeBuffer aInput ) {
    // Only the id travels in the compressed form. The client index comes from the side-channel
    // state.
    final byte id = aInput.decodeCARD8asByte();
    final RawXInputCloseDeviceRequest request = new RawXInputCloseDeviceRequest(aCxSideChannel.index, aClientSequence, id );
    return new XInputCloseDeviceRequestEnvelope(request );
  }

  public static void encode(
    final RawXInputCloseDeviceRequest aRequest,
    final ForwarderClientState aCxSideChannel,
    final SequenceNumberQueueEntry aRequestCache,
    final XEncodeBuffer aOutput ) {
    aOutput.encodeCARD8asByte(aRequest.id );
  }

  public final static IRequestFactory<RawXInputCloseDeviceRequest> factory = new IRequestFactory<RawXInputCloseDeviceRequest>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.XINPUT;
    }

    @Override
    public Enum getMinorOpCode() {
      return XInputOpCode.XInputCloseDevice;
    }

    @Override
    public boolean hasSequenceNumber() {
      return true;
    }

    @Override
    public boolean isSynchronous() {
      // Not synchronous. This envelope has no isSynchronous override of its own, so any value on
      // the envelope comes from the base class.
      return false;
    }

    @Override
    public XInputCloseDeviceRequestEnvelope create(
      final RawXInputCloseDeviceRequest aRequest )
    {
      return new XInputCloseDeviceRequestEnvelope(aRequest);
    }

    @Override
    public XInputCloseDeviceRequestEnvelope readBody(
      final int aClientIndex,
      final long aClientSequence,
      final byte aDetail,
      final int aSize,
      final XByteBuffer aInput)
      throws ErrorException {
      return XInputCloseDeviceRequestEnvelope.readBody(
        aClientIndex,
        aClientSequence,
        aInput );
    }

    @Override
    public XInputCloseDeviceRequestEnvelope decode(
      final long aClientSequence,
      final SequenceNumberQueueEntry aRequestCache,
      final ForwarderClientState aCxSideChannel,
      final XDecodeBuffer aInput )
    {
      return XInputCloseDeviceRequestEnvelope.decode(
        aClientSequence,
        aRequestCache,
        aCxSideChannel,
        aInput );
    }

    @Override
    public RawXInputCloseDeviceRequest translate(final RawXInputCloseDeviceRequest aRequest, final ITranslator aTranslator) {
      // For replay, takes the client index and sequence number from the translator and copies the
      // id unchanged.
      return new RawXInputCloseDeviceRequest(
        aTranslator.getClientIndex(), aTranslator.getSequenceNumber(),
        aRequest.id);
    }

  };

  public XInputCloseDeviceRequestEnvelope(RawXInputCloseDeviceRequest pRequest) {
    super(pRequest);
  }

  @Override
  public int getSize() {
    // Total size of 8 bytes, of which writeBody fills the 4-byte body.
    return 8;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> aOutput) {
    // Reserves exactly the 4 bytes that the static writeBody emits.
    final XByteBuffer body = aOutput.need(4);
    writeBody(request, body);
  }

  @Override
  public void encode(final ForwarderClientState aCxSideChannel, SequenceNumberQueueEntry aRequestCache, final XEncodeBuffer aOutput) {
    encode(request, aCxSideChannel, aRequestCache, aOutput);
  }

}
