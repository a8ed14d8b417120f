/*
 * Wraps a flush-client-output pseudo request whose only data are a client index and a sequence
 * number. Neither value is written in any encoded form: the raw body is empty and the compressed
 * encoding emits nothing. Every reader rebuilds the request from context: readBody from the
 * caller's index and sequence number, decode from the client state's index and the supplied
 * sequence number. The factory reports a sequence number, and translate takes both values from the
 * translator. getFieldSets exposes a single field set that mirrors the factory's opcodes and flags
 * and decodes the same way.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.compressor.RequestFieldSet;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawFlushClientOutputRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

final public class FlushClientOutputRequestEnvelope extends XRequestEnvelope<RawFlushClientOutputRequest> {

  public static FlushClientOutputRequestEnvelope create(int clientIndex, long sequenceNumber) {
    RawFlushClientOutputRequest request = new RawFlushClientOutputRequest(clientIndex, sequenceNumber);
    return new FlushClientOutputRequestEnvelope(request);
  }

  public static FlushClientOutputRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
    // Nothing is read from the buffer. The body is empty, so the request is built only from the
    // arguments.
    RawFlushClientOutputRequest request = new RawFlushClientOutputRequest(clientIndex, sequenceNumber);
    return new FlushClientOutputRequestEnvelope(request);
  }

  /**
   * Writes nothing, matching the zero-byte body requested in writeBody(output) and the size of 4
   * from getSize.
   */
  public static void writeBody(RawFlushClientOutputRequest request, XByteBuffer buffer) {
  }

  public static FlushClientOutputRequestEnvelope decode(long sequenceNumber,
                                                        SequenceNumberQueueEntry requestCache,
                                                        ForwarderClientState clientCache,
                                                        XDecodeBuffer buffer) {
    // The index comes from the decoding client's state and the sequence number from the caller,
    // since encode puts neither on the stream.
    RawFlushClientOutputRequest request = new RawFlushClientOutputRequest(clientCache.index, sequenceNumber);
    return new FlushClientOutputRequestEnvelope(request);
  }

  public static void encode(RawFlushClientOutputRequest request,
                            ForwarderClientState clientCache,
                            SequenceNumberQueueEntry requestCache,
                            XEncodeBuffer buffer) {
  }

  @SuppressWarnings({"Convert2Anonymous"})
  public static final IRequestFactory<RawFlushClientOutputRequest> factory = new IRequestFactory<RawFlushClientOutputRequest>() {

    public OpCode getMajorOpCode() {
      return OpCode.PSEUDO_REQUEST;
    }

    @SuppressWarnings({"EnumSwitchStatementWhichMissesCases"})
    public Enum getMinorOpCode() {
      return PseudoRequestsOpCode.PSEUDOFlushClientOutput;
    }

    public boolean hasSequenceNumber() {
      // Returns true here, unlike the other pseudo-request factories in this package. This matches
      // readBody and decode being handed a sequence number that they store in the request.
      return true;
    }

    public boolean isSynchronous() {
      return false;
    }

    public FlushClientOutputRequestEnvelope create(RawFlushClientOutputRequest request) {
      return new FlushClientOutputRequestEnvelope(request);
    }

    public FlushClientOutputRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
      return FlushClientOutputRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
    }

    public FlushClientOutputRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
      return FlushClientOutputRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
    }

    public RawFlushClientOutputRequest translate(RawFlushClientOutputRequest request, ITranslator translator) {
      // Both values are replaced from the translator, so the returned request carries the
      // translator's client index and sequence number rather than those of the input request.
      return new RawFlushClientOutputRequest(translator.getClientIndex(), translator.getSequenceNumber());
    }

  };

  public FlushClientOutputRequestEnvelope(RawFlushClientOutputRequest request) {
    super(request);
  }

  public int getSize() {
    // Only the 4 fixed bytes outside the body; getSize minus 4 gives the zero-byte body requested
    // below.
    return 4;
  }

  public void writeBody(OutputBuffer<XByteBuffer> output) {
    XByteBuffer buffer = output.need(0);
    writeBody(request, buffer);
  }

  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
    encode(request, clientCache, requestCache, buffer);
  }

  @Override
  public RequestFieldSet[] getFieldSets() {
    return new RequestFieldSet[]{
            new FieldSet1(this),
    };
  }

  public static final class FieldSet1 implements RequestFieldSet<RawFlushClientOutputRequest> {
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public FieldSet1(XRequestEnvelope<RawFlushClientOutputRequest> envelope) {
      // Reads the request but keeps nothing, so a field set holds no per-instance state.
      RawFlushClientOutputRequest request = envelope.getRequest();
    }

    public OpCode getMajorOpCode() {
      return OpCode.PSEUDO_REQUEST;
    }

    @SuppressWarnings({"EnumSwitchStatementWhichMissesCases"})
    public Enum getMinorOpCode() {
      return PseudoRequestsOpCode.PSEUDOFlushClientOutput;
    }

    public boolean hasSequenceNumber() {
      return true;
    }

    public boolean isSynchronous() {
      return false;
    }

    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public void encode(XRequestEnvelope<RawFlushClientOutputRequest> envelope,
                       ForwarderClientState clientCache,
                       SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer buffer) {
    }

    /**
     * The parameters put clientCache before requestCache, the reverse of the outer static decode.
     * The result is built the same way, from clientCache.index and sequenceNumber.
     */
    @SuppressWarnings({"unchecked", "ConstantConditions"})
    public XRequestEnvelope<RawFlushClientOutputRequest> decode(long sequenceNumber,
                                                                ForwarderClientState clientCache,
                                                                SequenceNumberQueueEntry requestCache,
                                                                XDecodeBuffer buffer) {
      RawFlushClientOutputRequest request = new RawFlushClientOutputRequest(clientCache.index, sequenceNumber);
      return new FlushClientOutputRequestEnvelope(request);
    }

    public int hashCode() {
      int result;
      // The hash depends only on the major and minor opcode ordinals, which are constant for this
      // class, so every FieldSet1 instance hashes alike.
      result = getMajorOpCode().ordinal();
      result = 31 * result + getMinorOpCode().ordinal();
      return result;
    }

    public boolean equals(Object obj) {
      if (this == obj) return true;
      // Any two FieldSet1 instances compare equal, which is consistent with the constant hash,
      // since they hold no fields.
      if (obj == null || getClass() != obj.getClass()) return false;
      FieldSet1 that = (FieldSet1) obj;
      return true;
    }

    public String toString() {
      // Produces FlushClientOutputRequestEnvelope.FieldSet1[] with an empty field list.
      return FlushClientOutputRequestEnvelope.class.getSimpleName() + "." + getClass().getSimpleName()  + "[" +
             "]" ;
    }
  }
}
