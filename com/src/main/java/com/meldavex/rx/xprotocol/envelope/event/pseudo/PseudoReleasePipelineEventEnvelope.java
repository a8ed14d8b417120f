/*
 * Wraps the release-pipeline pseudo event, which carries only a client index and a sequence number
 * and has an empty body. readBody takes both values from its arguments, and decode takes them from
 * the client state's index and the event sequence number. As a result, the byte writer and the
 * encoder emit nothing. The factory reports a sequence number and a fixed size of 4, which
 * writeBody turns into a zero-byte reservation.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawReleasePipelineEvent;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

public final class PseudoReleasePipelineEventEnvelope extends XEventEnvelope<PseudoRawReleasePipelineEvent>
{
  public final static IEventFactory<PseudoRawReleasePipelineEvent> factory = new IEventFactory<PseudoRawReleasePipelineEvent>() 
  {
    @Override
    public EventCode getEventCode()
    {
      return EventCode.ReleasePipeline;
    }
    @Override
    public boolean hasSequenceNumber() 
    { 
      // Unlike the motion events, this one reports a sequence number, and readBody and decode put
      // that number into the event.
      return true;
    }
    @Override
    public int getFixedSize()
    {
      // The whole fixed size lies outside the body: writeBody reserves 4 - 4 = 0 bytes.
      return 4;
    }
    @Override
    public PseudoReleasePipelineEventEnvelope create(int serverIndex, PseudoRawReleasePipelineEvent event)
    {
      return new PseudoReleasePipelineEventEnvelope(event, serverIndex);
    }
    @Override
    public PseudoReleasePipelineEventEnvelope readBody(int serverIndex, int clientIndex, boolean synthetic, byte detail, long sequenceNumber, XByteBuffer buffer)
    {
      return PseudoReleasePipelineEventEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
    }
    @Override
    public PseudoReleasePipelineEventEnvelope decode(int serverIndex, boolean syntheticEvent, long eventSequenceNumber, ForwarderClientState clientSequenceNumberQueue, XDecodeBuffer buffer)
    {
      return PseudoReleasePipelineEventEnvelope.decode(serverIndex, syntheticEvent, eventSequenceNumber, clientSequenceNumberQueue, buffer);
    }
  };
  
  public static PseudoReleasePipelineEventEnvelope create(int serverIndex, int clientIndex, long sequenceNumber)
  {
    PseudoRawReleasePipelineEvent response = new PseudoRawReleasePipelineEvent(clientIndex, sequenceNumber);
    return new PseudoReleasePipelineEventEnvelope(response, serverIndex);
  }

  /**
   * Consumes no bytes, because the event is rebuilt only from the client index and sequence number
   * the caller passes in.
   */
  public static PseudoReleasePipelineEventEnvelope readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer)
  {
    PseudoRawReleasePipelineEvent response = new PseudoRawReleasePipelineEvent(clientIndex, sequenceNumber);
    return new PseudoReleasePipelineEventEnvelope(response, serverIndex);
  }

  /**
   * Writes nothing, matching readBody, which reads nothing.
   */
  public static void writeBody(PseudoRawReleasePipelineEvent response, XByteBuffer buffer)
  {
  }

  public static PseudoReleasePipelineEventEnvelope decode(int serverIndex, boolean syntheticEvent, long eventSequenceNumber, ForwarderClientState clientSequenceNumberQueue, XDecodeBuffer buffer)
  {
    // The client index comes from the forwarder client state rather than the stream, so the
    // encoder does not have to send it.
    PseudoRawReleasePipelineEvent response = new PseudoRawReleasePipelineEvent(clientSequenceNumberQueue.index, eventSequenceNumber);
    return new PseudoReleasePipelineEventEnvelope(response, serverIndex);
  }

  /**
   * Emits no bits, since decode needs only the client state and sequence number it already has.
   */
  public static void encode(PseudoRawReleasePipelineEvent response, ForwarderClientState clientSequenceNumberQueue, XEncodeBuffer buffer)
  {
  }
  
  public PseudoReleasePipelineEventEnvelope(PseudoRawReleasePipelineEvent response, int serverIndex)
  {
    super(response, serverIndex);
  }
  @Override
  public int getFixedSize()
  {
    // This must stay equal to the factory's 4; otherwise writeBody's reservation would no longer
    // be zero.
    return 4;
  }
  @Override
  public int getSize()
  {
    return getFixedSize();
  }
  @Override
  public void writeBody(OutputBuffer<XByteBuffer> outputBuffer)
  {
    // Requests 4 - 4 = 0 bytes, because the body is empty.
    XByteBuffer buffer = outputBuffer.need(getSize() - 4);
    PseudoReleasePipelineEventEnvelope.writeBody(response, buffer);
  }

  @Override
  public void encode(SequenceNumberQueueEntry requestInformation, ForwarderClientState clientSequenceNumberQueue, XEncodeBuffer buffer)
  {
    // Delegates to the static encoder, which writes nothing for this event.
    PseudoReleasePipelineEventEnvelope.encode(response, clientSequenceNumberQueue, buffer);
  }
}
