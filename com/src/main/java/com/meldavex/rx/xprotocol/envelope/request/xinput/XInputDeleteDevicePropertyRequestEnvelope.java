/*
 * Converts an XInput DeleteDeviceProperty request between its raw form, the plain wire body, the
 * compressed stream and a replay copy. The request holds a property atom and a device id byte. The
 * plain body is the 32-bit atom value, the id and three pad bytes, eight bytes in all. The
 * compressed path codes the atom through an integer cache fetched from the client's request cache
 * under a fixed key, so encode and decode must fetch it the same way. The factory supplies the
 * opcodes, marks the request sequenced and not synchronous, and maps the atom for replay.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputDeleteDevicePropertyRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInputDeleteDevicePropertyRequestEnvelope extends XRequestEnvelope<RawXInputDeleteDevicePropertyRequest> {
  /**
   * Wraps a raw request. The id argument fills the constructor slot that translate fills from
   * deviceId.
   */
  public static XInputDeleteDevicePropertyRequestEnvelope create(
    final int aClientIndex,
    final long aClientSequence,
    final RawATOM propertyID,
    final byte id) {
    final RawXInputDeleteDevicePropertyRequest request = new RawXInputDeleteDevicePropertyRequest(aClientIndex, aClientSequence, propertyID, id );
    return new XInputDeleteDevicePropertyRequestEnvelope(request );
  }

  public static XInputDeleteDevicePropertyRequestEnvelope readBody(
    final int aClientIndex,
    final long aClientSequence,
    final XByteBuffer aInput ) throws ErrorException {
    // Single-pass block. It reads the atom as CARD32 from bytes 0..3 and the id at byte 4, then
    // skips bytes 5..7, consuming 8 bytes.
    do {
      final int propertyID_value = aInput.getCARD32asInt();
      final RawATOM propertyID = new RawATOM(propertyID_value);
      final byte id = aInput.getCARD8asByte();
      aInput.skipPAD8(3 );

      final RawXInputDeleteDevicePropertyRequest request = new RawXInputDeleteDevicePropertyRequest(aClientIndex, aClientSequence, propertyID, id );
      return new XInputDeleteDevicePropertyRequestEnvelope(request );
    } while( false );
  }

  public static void writeBody(
    final RawXInputDeleteDevicePropertyRequest aRequest,
    final XByteBuffer aOutput ) {
    // Writes the same 8-byte layout that readBody expects, with the atom sent as its raw value.
    do {
      aOutput.putCARD32asInt(aRequest.propertyID.value );
      aOutput.putCARD8asByte(aRequest.deviceId );
      aOutput.putPAD8(3 );
    } while( false );
  }

  public static XInputDeleteDevicePropertyRequestEnvelope decode(
    final long aClientSequence,
    final SequenceNumberQueueEntry aRequestCache,
    final ForwarderClientState aCxSideChannel,
    final XDecodeBuffer aInput ) {
    // Looks up the cache with exactly the key and arguments that encode uses. A change to the key
    // or the numbers must be made on both sides, or the decoder reads the atom from a different
    // cache than the one the encoder filled.
    final int propertyID_value = aInput.decodeCARD32asInt(
          aCxSideChannel.requestCache.getIntCache("RawXInputDeleteDevicePropertyRequest.propertyID.value", 0, 7), 32, 7
          );
    final RawATOM propertyID = new RawATOM(propertyID_value);
    // The id comes after the atom, matching encode's order.
    final byte id = aInput.decodeCARD8asByte();
    final RawXInputDeleteDevicePropertyRequest request = new RawXInputDeleteDevicePropertyRequest(aCxSideChannel.index, aClientSequence, propertyID, id );
    return new XInputDeleteDevicePropertyRequestEnvelope(request );
  }

  public static void encode(
    final RawXInputDeleteDevicePropertyRequest aRequest,
    final ForwarderClientState aCxSideChannel,
    final SequenceNumberQueueEntry aRequestCache,
    final XEncodeBuffer aOutput ) {
    // Uses the same cache key and arguments as decode. The id follows the atom with no pad.
    aOutput.encodeCARD32asInt(aRequest.propertyID.value,
          aCxSideChannel.requestCache.getIntCache("RawXInputDeleteDevicePropertyRequest.propertyID.value", 0, 7), 32, 7);
    aOutput.encodeCARD8asByte(aRequest.deviceId );
  }

  public final static IRequestFactory<RawXInputDeleteDevicePropertyRequest> factory = new IRequestFactory<RawXInputDeleteDevicePropertyRequest>() {
    @Override
    public OpCode getMajorOpCode() {
      return OpCode.XINPUT;
    }

    @Override
    public Enum getMinorOpCode() {
      return XInputOpCode.XInputDeleteDeviceProperty;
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
    public XInputDeleteDevicePropertyRequestEnvelope create(
      final RawXInputDeleteDevicePropertyRequest aRequest )
    {
      return new XInputDeleteDevicePropertyRequestEnvelope(aRequest);
    }

    @Override
    public XInputDeleteDevicePropertyRequestEnvelope readBody(
      final int aClientIndex,
      final long aClientSequence,
      final byte aDetail,
      final int aSize,
      final XByteBuffer aInput)
      throws ErrorException {
      return XInputDeleteDevicePropertyRequestEnvelope.readBody(
        aClientIndex,
        aClientSequence,
        aInput );
    }

    @Override
    public XInputDeleteDevicePropertyRequestEnvelope decode(
      final long aClientSequence,
      final SequenceNumberQueueEntry aRequestCache,
      final ForwarderClientState aCxSideChannel,
      final XDecodeBuffer aInput )
    {
      return XInputDeleteDevicePropertyRequestEnvelope.decode(
        aClientSequence,
        aRequestCache,
        aCxSideChannel,
        aInput );
    }

    @Override
    public RawXInputDeleteDevicePropertyRequest translate(final RawXInputDeleteDevicePropertyRequest aRequest, final ITranslator aTranslator) {
      // For replay, maps the atom value through translateAtom and wraps it in a new RawATOM, and
      // copies the device id unchanged. The client index and sequence number come from the
      // translator.
      return new RawXInputDeleteDevicePropertyRequest(
        aTranslator.getClientIndex(), aTranslator.getSequenceNumber(),
        new RawATOM(aTranslator.translateAtom(aRequest.propertyID.value)),
        aRequest.deviceId);
    }

  };

  public XInputDeleteDevicePropertyRequestEnvelope(RawXInputDeleteDevicePropertyRequest pRequest) {
    super(pRequest);
  }

  @Override
  public int getSize() {
    // Total size of 12 bytes, of which writeBody reserves the 8-byte body.
    return 12;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> aOutput) {
    // need(8) covers the atom, the id and the three pad bytes written by the static writeBody.
    final XByteBuffer body = aOutput.need(8);
    writeBody(request, body);
  }

  @Override
  public void encode(final ForwarderClientState aCxSideChannel, SequenceNumberQueueEntry aRequestCache, final XEncodeBuffer aOutput) {
    encode(request, aCxSideChannel, aRequestCache, aOutput);
  }

}
