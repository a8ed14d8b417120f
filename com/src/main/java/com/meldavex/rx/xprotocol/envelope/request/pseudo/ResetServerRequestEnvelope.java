/*
 * Wraps a pseudo request that has no body so it can pass through the request pipeline. The shared
 * factory maps the PSEUDO_REQUEST major opcode and the PSEUDOResetServer minor opcode to this
 * class. Every read and decode path builds a fresh empty request, and every write and encode path
 * outputs nothing. The size is always the 4-byte header, so no body bytes are read or written on
 * the plain wire or in the compressed stream.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawResetServerRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ResetServerRequestEnvelope extends XRequestEnvelope<RawResetServerRequest>
{
  /**
   * Registered factory. Its hasSequenceNumber reports false, matching the instance method below,
   * so keep the two in step if either changes.
   */
  public static final IRequestFactory<RawResetServerRequest> factory = new IRequestFactory<RawResetServerRequest>()
  {
    public OpCode getMajorOpCode()
    {
      return OpCode.PSEUDO_REQUEST;
    }

    public Enum getMinorOpCode()
    {
      return PseudoRequestsOpCode.PSEUDOResetServer;
    }

    public boolean hasSequenceNumber()
    {
      return false;
    }

    public boolean isSynchronous()
    {
      return false;
    }

    public ResetServerRequestEnvelope create(RawResetServerRequest request)
    {
      return new ResetServerRequestEnvelope(request);
    }

    // Client index, sequence number, detail and body length are all ignored, because the body is
    // empty and nothing needs to be read.
    public ResetServerRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int bodyLength, XByteBuffer buffer) throws ErrorException
    {
      return ResetServerRequestEnvelope.readBody(buffer);
    }

    // The sequence number and request cache are dropped. Decoding reads nothing, which mirrors
    // encode writing nothing.
    public ResetServerRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
      return ResetServerRequestEnvelope.decode(clientCache, buffer);
    }

    // There are no ids to remap, so the same request instance comes back instead of a new one.
    public RawResetServerRequest translate(RawResetServerRequest request, ITranslator translator)
    {
      return request;
    }
  };

  public static ResetServerRequestEnvelope create()
  {
    RawResetServerRequest request = new RawResetServerRequest();
    return new ResetServerRequestEnvelope(request);
  }

  /**
   * Consumes no bytes from the buffer. If the body ever gains fields, this method and decode must
   * read them in the same order that writeBody and encode write them.
   */
  public static ResetServerRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException
  {
    RawResetServerRequest request = new RawResetServerRequest();
    return new ResetServerRequestEnvelope(request);
  }

  /**
   * Writes nothing, which agrees with getSize counting only the header.
   */
  public static void writeBody(RawResetServerRequest request, XByteBuffer buffer)
  {
  }

  public static ResetServerRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer)
  {
    RawResetServerRequest request = new RawResetServerRequest();
    return new ResetServerRequestEnvelope(request);
  }

  /**
   * Emits nothing into the compressed stream. decode must likewise read nothing, or the decoder
   * would fall out of step with the encoder.
   */
  public static void encode(RawResetServerRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
  {
  }

  public ResetServerRequestEnvelope(RawResetServerRequest request)
  {
    super(request);
  }

  public boolean hasSequenceNumber()
  {
    return false;
  }

  public int getSize()
  {
    // The size is the header alone, with no body bytes.
    return 4;
  }

  public void writeBody(OutputBuffer<XByteBuffer> output)
  {
    // Reserves zero bytes, which is getSize minus the 4-byte header.
    XByteBuffer buffer = output.need(0);
    writeBody(request, buffer);
  }

  public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
  {
    encode(request, clientCache, requestCache, buffer);
  }
}
