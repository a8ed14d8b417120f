/*
 * Wraps a create-client pseudo request, made of a client index plus a host (protocol family,
 * address length and address bytes). It converts the request between the raw byte layout, the
 * compressed stream and the factory used to dispatch incoming pseudo requests. The client index is
 * never carried in either encoded form. readBody takes it from its caller, decode takes it from
 * the forwarder's client state, and translate replaces it with the translator's. Instance methods
 * forward to the static ones with the wrapped request.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawHOST;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateClientRequest;
import com.meldavex.rx.xserver.dix.ProtocolFamilyEnum;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

final public class CreateClientRequestEnvelope extends XRequestEnvelope<RawCreateClientRequest> {

  /**
   * Size is 8 fixed bytes plus the address bytes plus their padding; for a 4-byte address this is
   * 8 + 4 + pad(4). It is measured from address.length, while writeBody emits addrLen. The two
   * must match for the buffer sized in writeBody(output) to be filled exactly.
   */
  public static int getSize(RawCreateClientRequest request) {
    int size = 8;
    size += request.host.address.length;
    size += XByteBuffer.pad(request.host.address.length);
    return size;
  }

  public static CreateClientRequestEnvelope create(int clientIndex, RawHOST host) {
    RawCreateClientRequest request = new RawCreateClientRequest(clientIndex, host);
    return new CreateClientRequestEnvelope(request);
  }

  public static CreateClientRequestEnvelope readBody(int clientIndex, int length, XByteBuffer buffer) throws ErrorException {
    int family = buffer.getCARD8asInt();
    buffer.skipPAD8(1);
    int addrLen = buffer.getCARD16();
    // The array is sized from the length field on the wire, so the number of bytes consumed
    // follows the stream rather than the length argument.
    byte[] address = new byte[addrLen];
    buffer.getLISTofINT8(address, true);
    RawHOST host = new RawHOST(family, addrLen, address);
    RawCreateClientRequest request = new RawCreateClientRequest(clientIndex, host);
    return new CreateClientRequestEnvelope(request);
  }

  public static void writeBody(RawCreateClientRequest request, XByteBuffer buffer) {
    buffer.putCARD8asInt(request.host.family);
    buffer.putPAD8(1);
    buffer.putCARD16(request.host.addrLen);
    buffer.putLISTofINT8(request.host.address, true);
  }

  public static CreateClientRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer) {
    // The family is decoded as an index into ProtocolFamilyEnum, and the order (family, length,
    // bytes) matches encode. Unlike the raw form, there is no pad byte between the family and the
    // length.
    int family = buffer.decodeENUMasInt(ProtocolFamilyEnum.class);
    int addrLen = buffer.decodeCARD16();
    byte[] address = buffer.decodeLISTofINT8(addrLen);
    RawHOST host = new RawHOST(family, addrLen, address);
    // The client index comes from the state of the client whose stream is being decoded, since
    // encode never writes it.
    RawCreateClientRequest request = new RawCreateClientRequest(clientCache.index, host);
    return new CreateClientRequestEnvelope(request);
  }

  public static void encode(RawCreateClientRequest request, ForwarderClientState clientCache,
                            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    buffer.encodeENUMasInt(request.host.family, ProtocolFamilyEnum.class);
    buffer.encodeCARD16(request.host.addrLen);
    buffer.encodeLISTofINT8(request.host.address);
  }

  public CreateClientRequestEnvelope(RawCreateClientRequest request) {
    super(request);
  }

  public boolean hasSequenceNumber() {
    return false;
  }

  public int getSize() {
    return getSize(request);
  }

  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Excludes 4 of getSize's fixed bytes. The rest is the body: the family, one pad byte, the
    // CARD16 length and the padded address.
    int size = getSize(request) - 4;
    XByteBuffer buffer = output.need(size);
    writeBody(request, buffer);
  }

  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }

  @SuppressWarnings({"Convert2Anonymous"})
  public static final IRequestFactory<RawCreateClientRequest> factory = new IRequestFactory<RawCreateClientRequest>() {

    public OpCode getMajorOpCode() {
      return OpCode.PSEUDO_REQUEST;
    }

    @SuppressWarnings({"EnumSwitchStatementWhichMissesCases"})
    public Enum getMinorOpCode() {
      return PseudoRequestsOpCode.PSEUDOCreateClient;
    }

    public boolean hasSequenceNumber() {
      return false;
    }

    public boolean isSynchronous() {
      return false;
    }

    public CreateClientRequestEnvelope create(RawCreateClientRequest request) {
      return new CreateClientRequestEnvelope(request);
    }

    public CreateClientRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return CreateClientRequestEnvelope.readBody(clientIndex, length, buffer);
    }

    public CreateClientRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return CreateClientRequestEnvelope.decode(clientCache, buffer);
    }

    public RawCreateClientRequest translate(RawCreateClientRequest request, ITranslator translator) {
      // Rebuilds the request so that the client index comes from the translator, while the same
      // host object is passed through.
      return new RawCreateClientRequest(translator.getClientIndex(), request.host);
    }
  };
}
