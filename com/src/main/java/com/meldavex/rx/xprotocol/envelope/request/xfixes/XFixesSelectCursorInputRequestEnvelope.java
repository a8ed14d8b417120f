/*
 * Converts an XFixes SelectCursorInput request, which carries a window XID and an event mask,
 * between several forms. readBody and writeBody handle the raw X wire body, and encode and decode
 * handle the compressed stream. translate gives a playback copy with the window remapped, and
 * create builds an envelope from plain values. The static factory ties all of these to the XFIXES
 * major opcode and this minor opcode. The compressed form holds a one-bit width flag, then the
 * window coded through the client's window cache, then the event mask, and decode must read them
 * back in that order.
 */
package com.meldavex.rx.xprotocol.envelope.request.xfixes;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSelectCursorInputRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesSelectCursorInputRequestEnvelope extends XRequestEnvelope<RawXFixesSelectCursorInputRequest>
{

  /**
   * Handler for this request: it reports that the request has a sequence number and is not
   * synchronous, and it passes parsing, decoding and building on to the static methods below.
   */
  public static final IRequestFactory<RawXFixesSelectCursorInputRequest> factory =
      new IRequestFactory<RawXFixesSelectCursorInputRequest>()
      {
        @Override
        public OpCode getMajorOpCode()
        {
          return OpCode.XFIXES;
        }

        @Override
        public Enum<?> getMinorOpCode()
        {
          return XFixesOpCode.XFixesSelectCursorInput;
        }

        @Override
        public boolean hasSequenceNumber()
        {
          return true;
        }

        @Override
        public boolean isSynchronous()
        {
          return false;
        }

        @Override
        public XFixesSelectCursorInputRequestEnvelope create(RawXFixesSelectCursorInputRequest request)
        {
          return new XFixesSelectCursorInputRequestEnvelope(request);
        }

        @Override
        public XFixesSelectCursorInputRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data,
            int requestLength, XByteBuffer buffer) throws ErrorException
        {
          return XFixesSelectCursorInputRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XFixesSelectCursorInputRequestEnvelope decode(long sequenceNumber,
            SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState forwarderClientState,
            XDecodeBuffer buffer)
        {
          return XFixesSelectCursorInputRequestEnvelope.decode(sequenceNumber, sequenceNumberQueueEntry,
              forwarderClientState, buffer);
        }

        @Override
        public RawXFixesSelectCursorInputRequest translate(RawXFixesSelectCursorInputRequest request,
            ITranslator translator)
        {
          // Only the window XID is remapped. The event mask is copied unchanged, and the new
          // request takes the translator's client index and sequence number rather than the
          // recorded ones.
          int windowValue = translator.translateXID(request.window.xid);
          RawWINDOW window = new RawWINDOW(windowValue);

          return new RawXFixesSelectCursorInputRequest(translator.getClientIndex(), translator.getSequenceNumber(), window,
              request.eventMask);

        }

      };

  public static XFixesSelectCursorInputRequestEnvelope create(int clientIndex, long sequenceNumber,
      RawWINDOW window, int eventMask)
  {
    RawXFixesSelectCursorInputRequest request =
        new RawXFixesSelectCursorInputRequest(clientIndex, sequenceNumber, window, eventMask);
    return new XFixesSelectCursorInputRequestEnvelope(request);
  }

  public static XFixesSelectCursorInputRequestEnvelope readBody(int clientIndex, long sequenceNumber,
      XByteBuffer buffer) throws ErrorException
  {

    // The body comes after the 4-byte request header: the window XID first, then the event mask,
    // each a 32-bit CARD32 field. writeBody puts them in the same order.
    final int windowXid = buffer.getCARD32asInt();
    RawWINDOW window = new RawWINDOW(windowXid);

    int eventMask = buffer.getCARD32asInt();

    RawXFixesSelectCursorInputRequest request =
        new RawXFixesSelectCursorInputRequest(clientIndex, sequenceNumber, window, eventMask);
    return new XFixesSelectCursorInputRequestEnvelope(request);
  }

  public static void writeBody(RawXFixesSelectCursorInputRequest request, XByteBuffer buffer)
  {
    buffer.putCARD32asInt(request.window.xid);
    buffer.putCARD32asInt(request.eventMask);
  }

  public static XFixesSelectCursorInputRequestEnvelope decode(long sequenceNumber,
      SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState forwarderClientState,
      XDecodeBuffer buffer)
  {

    int windowValue;

    // This flag bit is written first by encode and picks the width: 1 means the XID needed all 32
    // bits, and 0 means 29 bits were enough.
    if (buffer.readLowOrderNBits(1) == 1)
    {
      windowValue = buffer.decodeCARD32asInt(forwarderClientState.requestCache.windowCache, 32);
    }
    else
    {
      windowValue = buffer.decodeCARD32asInt(forwarderClientState.requestCache.windowCache, 29);
    }

    RawWINDOW window = new RawWINDOW(windowValue);
    int eventMask = buffer.decodeCARD32asInt();

    RawXFixesSelectCursorInputRequest request =
        new RawXFixesSelectCursorInputRequest(forwarderClientState.index, sequenceNumber, window, eventMask);
    return new XFixesSelectCursorInputRequestEnvelope(request);
  }

  public static void encode(RawXFixesSelectCursorInputRequest request, ForwarderClientState forwarderClientState,
      SequenceNumberQueueEntry sequenceNumberQueueEntry, XEncodeBuffer buffer)
  {

    // The mask 0xE0000000 tests the top three bits, and if any of them is set the XID cannot fit
    // in 29 bits. For example, 0x00400001 gives flag 0 and 29 bits, while 0xE0000001 gives flag 1
    // and 32 bits.
    if ((request.window.xid & 0xE0000000) != 0)
    {
      buffer.writeLowOrderNBits(1, 1);
      // decode reads through the same windowCache, so the flag, the cache and the bit count here
      // must match the branch decode takes.
      buffer.encodeCARD32asInt(request.window.xid, forwarderClientState.requestCache.windowCache, 32);
    }
    else
    {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.window.xid, forwarderClientState.requestCache.windowCache, 29);
    }

    // The event mask goes last and uses no cache, matching the plain decodeCARD32asInt() call in
    // decode.
    buffer.encodeCARD32asInt(request.eventMask);
  }

  public XFixesSelectCursorInputRequestEnvelope(RawXFixesSelectCursorInputRequest request)
  {
    super(request);
  }

  @Override
  public int getSize()
  {
    // 12 bytes: the 4-byte request header plus the 8-byte body of two CARD32 fields.
    int size = 12;
    return size;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output)
  {
    int dataLength = 8;
    // Only the 8 body bytes are reserved here, because this method does not write the header that
    // getSize counts.
    XByteBuffer buffer = output.need(dataLength);
    writeBody(request, buffer);
  }

  @Override
  public void encode(ForwarderClientState clientState, SequenceNumberQueueEntry sequenceNumberQueueEntry,
      XEncodeBuffer buffer)
  {
    encode(request, clientState, sequenceNumberQueueEntry, buffer);
  }

}
