/*
 * Wraps a create-atom pseudo request that carries a name length and a name, and moves it between
 * three forms. The first is the raw byte layout read by readBody and written by writeBody. The
 * second is the compressed stream handled by decode and encode. The third is the registered
 * factory that sends incoming pseudo requests of this minor opcode to those static readers. The
 * instance methods pass the wrapped request to the static ones, so each layout is defined once. In
 * both the raw and the compressed form, the reader must take fields in exactly the order the
 * writer puts them.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawCreateAtomRequest_4_0_188;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

@Historical
public final class CreateAtomRequestEnvelope_4_0_188 extends XRequestEnvelope<RawCreateAtomRequest_4_0_188> {

  /**
   * Gives the whole request size in bytes: 8 fixed bytes, plus the name characters, plus the
   * padding XByteBuffer.pad gives for that length. The body written by writeBody uses 4 of those
   * fixed bytes (the CARD16 length and two pad bytes), followed by the name and its padding. So
   * getSize minus 4 equals the body size.
   */
  public static int getSize(RawCreateAtomRequest_4_0_188 request) {
    int size = 8;
    size += request.name.length();
    size += XByteBuffer.pad(request.name.length());
    return size;
  }

  public static CreateAtomRequestEnvelope_4_0_188 create(int nameLength, String name) {
    RawCreateAtomRequest_4_0_188 request = new RawCreateAtomRequest_4_0_188(nameLength, name);
    return new CreateAtomRequestEnvelope_4_0_188(request);
  }

  public static CreateAtomRequestEnvelope_4_0_188 readBody(int length, XByteBuffer buffer) throws ErrorException {
    // Field order must mirror the static writeBody: the length, two pad bytes, then exactly
    // nameLength characters.
    int nameLength = buffer.getCARD16();
    buffer.skipPAD8(2);
    String name = buffer.getSTRING8(nameLength, true);
    RawCreateAtomRequest_4_0_188 request = new RawCreateAtomRequest_4_0_188(nameLength, name);
    return new CreateAtomRequestEnvelope_4_0_188(request);
  }

  public static void writeBody(RawCreateAtomRequest_4_0_188 request, XByteBuffer buffer) {
    buffer.putCARD16(request.nameLength);
    buffer.putPAD8(2);
    buffer.putSTRING8(request.name, true);
  }

  public static CreateAtomRequestEnvelope_4_0_188 decode(ForwarderClientState clientCache,
                                                         XDecodeBuffer buffer) {
    // The compressed form has no pad bytes, and the length comes before the text. The text is read
    // with the same two caches from the client's request cache that encode uses, so both sides
    // must update those caches in step.
    int nameLength = buffer.decodeCARD16();
    String name = buffer.decodeString(nameLength, clientCache.requestCache.commonCache, clientCache.requestCache.internAtomTextCompressor);
    RawCreateAtomRequest_4_0_188 request = new RawCreateAtomRequest_4_0_188(nameLength, name);
    return new CreateAtomRequestEnvelope_4_0_188(request);
  }

  public static void encode(RawCreateAtomRequest_4_0_188 request, ForwarderClientState clientCache,
                            SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {

    buffer.encodeCARD16(request.nameLength);
    buffer.encodeString(request.name, clientCache.requestCache.commonCache, clientCache.requestCache.internAtomTextCompressor);
  }

  public CreateAtomRequestEnvelope_4_0_188(RawCreateAtomRequest_4_0_188 request) {
    super(request);
  }

  public boolean hasSequenceNumber() {
    return false;
  }

  public int getSize() {
    return getSize(request);
  }

  public void writeBody(OutputBuffer<XByteBuffer> output) {
    // Subtracts the 4 fixed bytes that this body does not include, so the buffer obtained holds
    // exactly the length field, the pad and the padded name.
    int size = getSize(request) - 4;
    XByteBuffer buffer = output.need(size);
    writeBody(request, buffer);
  }

  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }

  public static final IRequestFactory<RawCreateAtomRequest_4_0_188> factory = new IRequestFactory<RawCreateAtomRequest_4_0_188>() {

    public OpCode getMajorOpCode() {
      return OpCode.PSEUDO_REQUEST;
    }

    @SuppressWarnings({"EnumSwitchStatementWhichMissesCases"})
    public Enum getMinorOpCode() {
      return PseudoRequestsOpCode.PSEUDOCreateAtom;
    }

    public boolean hasSequenceNumber() {
      return false;
    }

    public boolean isSynchronous() {
      return false;
    }

    public CreateAtomRequestEnvelope_4_0_188 create(RawCreateAtomRequest_4_0_188 request) {
      return new CreateAtomRequestEnvelope_4_0_188(request);
    }

    public CreateAtomRequestEnvelope_4_0_188 readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return CreateAtomRequestEnvelope_4_0_188.readBody(length, buffer);
    }

    public CreateAtomRequestEnvelope_4_0_188 decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return CreateAtomRequestEnvelope_4_0_188.decode(clientCache, buffer);
    }

    // Returns the request unchanged, because it holds only the name and its length and nothing
    // tied to a client index or sequence number.
    public RawCreateAtomRequest_4_0_188 translate(RawCreateAtomRequest_4_0_188 request, ITranslator translator) {
      return request;
    }
  };
}
