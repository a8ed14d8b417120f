/*
 * Envelope for the PSEUDOResetServers pseudo request, which carries no body fields. The shared
 * factory ties the PSEUDO_REQUEST major opcode and this minor opcode to the class. It reports no
 * sequence number and no synchronous handling. readBody and decode build an empty request without
 * touching their buffers, while writeBody and encode emit nothing. The wire size is therefore
 * fixed at the 4-byte header, and translation returns its input untouched.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawResetServersRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ResetServersRequestEnvelope extends XRequestEnvelope<RawResetServersRequest>
{
  /**
   * Factory used to build and parse this request. Both of its flags are false, consistent with the
   * instance-level hasSequenceNumber.
   */
  public static final IRequestFactory<RawResetServersRequest> factory = new IRequestFactory<RawResetServersRequest>()
  {
    public OpCode getMajorOpCode()
    {
      return OpCode.PSEUDO_REQUEST;
    }

    public Enum getMinorOpCode()
    {
      return PseudoRequestsOpCode.PSEUDOResetServers;
    }

    public boolean hasSequenceNumber()
    {
      return false;
    }

    public boolean isSynchronous()
    {
      return false;
    }

    public ResetServersRequestEnvelope create(RawResetServersRequest request)
    {
      return new ResetServersRequestEnvelope(request);
    }

    // Every header value passed in is ignored, since there is no body to parse.
    public ResetServersRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLength, XByteBuffer buffer) throws ErrorException
    {
      return ResetServersRequestEnvelope.readBody(buffer);
    }

    // Reads nothing from the decode buffer, which keeps it aligned with the empty encode below.
    public ResetServersRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
      return ResetServersRequestEnvelope.decode(clientCache, buffer);
    }

    // The request has no resource ids, so the same object is returned unchanged.
    public RawResetServersRequest translate(RawResetServersRequest request, ITranslator translator)
    {
      return request;
    }
  };

  public static ResetServersRequestEnvelope create()
  {
    RawResetServersRequest request = new RawResetServersRequest();
    return new ResetServersRequestEnvelope(request);
  }

  /**
   * No bytes are consumed, and the returned request is a new empty instance each time.
   */
  public static ResetServersRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException
  {
    RawResetServersRequest request = new RawResetServersRequest();
    return new ResetServersRequestEnvelope(request);
  }

  /**
   * The body is empty, so nothing is written. This matches the size reported by getSize.
   */
  public static void writeBody(RawResetServersRequest request, XByteBuffer buffer)
  {
  }

  public static ResetServersRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer)
  {
    RawResetServersRequest request = new RawResetServersRequest();
    return new ResetServersRequestEnvelope(request);
  }

  /**
   * Writes nothing to the compressed stream. Adding output here would require decode to read it
   * back in the same order.
   */
  public static void encode(RawResetServersRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
  {
  }

  public ResetServersRequestEnvelope(RawResetServersRequest request)
  {
    super(request);
  }

  public boolean hasSequenceNumber()
  {
    return false;
  }

  public int getSize()
  {
    // Only the 4-byte header counts toward the size, because the body has zero length.
    return 4;
  }

  public void writeBody(OutputBuffer<XByteBuffer> output)
  {
    // The zero-byte reservation is getSize minus the header.
    XByteBuffer buffer = output.need(0);
    writeBody(request, buffer);
  }

  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
  {
    encode(request, clientCache, requestCache, buffer);
  }
}
