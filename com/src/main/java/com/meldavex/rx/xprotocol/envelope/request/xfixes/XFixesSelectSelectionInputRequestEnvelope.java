/*
 * Converts an XFixes SelectSelectionInput request, which carries a window XID, a selection atom
 * and an event mask, between several forms. readBody and writeBody handle the raw X wire body, and
 * encode and decode handle the compressed stream. translate gives a playback copy with both IDs
 * remapped, and create builds an envelope from plain values. The static factory ties all of these
 * to the XFIXES major opcode and this minor opcode. In the compressed stream the window goes
 * through the client's window cache and the atom through a named int cache in the same request
 * cache. encode and decode must visit the window, the atom and the mask in the same order.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSelectSelectionInputRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xfixes.request.XFixesOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XFixesSelectSelectionInputRequestEnvelope
    extends XRequestEnvelope<RawXFixesSelectSelectionInputRequest>
{

  /**
   * Handler for this request: it reports that the request has a sequence number and is not
   * synchronous, and it passes parsing, decoding and building on to the static methods below.
   */
  public static final IRequestFactory<RawXFixesSelectSelectionInputRequest> factory =
      new IRequestFactory<RawXFixesSelectSelectionInputRequest>()
      {
        @Override
        public OpCode getMajorOpCode()
        {
          return OpCode.XFIXES;
        }

        @Override
        public Enum<?> getMinorOpCode()
        {
          return XFixesOpCode.XFixesSelectSelectionInput;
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
        public XFixesSelectSelectionInputRequestEnvelope create(RawXFixesSelectSelectionInputRequest request)
        {
          return new XFixesSelectSelectionInputRequestEnvelope(request);
        }

        @Override
        public XFixesSelectSelectionInputRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte data,
            int requestLength, XByteBuffer buffer) throws ErrorException
        {
          return XFixesSelectSelectionInputRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public XFixesSelectSelectionInputRequestEnvelope decode(long sequenceNumber,
            SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState forwarderClientState,
            XDecodeBuffer buffer)
        {
          return XFixesSelectSelectionInputRequestEnvelope.decode(sequenceNumber, sequenceNumberQueueEntry,
              forwarderClientState, buffer);
        }

        @Override
        public RawXFixesSelectSelectionInputRequest translate(RawXFixesSelectSelectionInputRequest request,
            ITranslator translator)
        {
          // The window goes through translateXID and the selection goes through translateAtom,
          // since X keeps atoms and resource IDs as separate ID spaces. The event mask is copied
          // unchanged, and the client index and sequence number come from the translator.
          int windowValue = translator.translateXID(request.window.xid);
          RawWINDOW window = new RawWINDOW(windowValue);

          int selectionValue = translator.translateAtom(request.selection.value);
          RawATOM selection = new RawATOM(selectionValue);

          return new RawXFixesSelectSelectionInputRequest(translator.getClientIndex(), translator.getSequenceNumber(),
              window, selection, request.eventMask);

        }
      };

  public static XFixesSelectSelectionInputRequestEnvelope create(int clientIndex, long sequenceNumber,
      RawWINDOW window, RawATOM selection, int eventMask)
  {
    RawXFixesSelectSelectionInputRequest request =
        new RawXFixesSelectSelectionInputRequest(clientIndex, sequenceNumber, window, selection, eventMask);
    return new XFixesSelectSelectionInputRequestEnvelope(request);
  }

  public static XFixesSelectSelectionInputRequestEnvelope readBody(int clientIndex, long sequenceNumber,
      XByteBuffer buffer) throws ErrorException
  {

    // The body layout is three CARD32 fields: window XID, selection atom, event mask. writeBody
    // emits them in this same order, so the two must change together.
    final int windowXid = buffer.getCARD32asInt();
    RawWINDOW window = new RawWINDOW(windowXid);

    final int selectionValue = buffer.getCARD32asInt();
    RawATOM selection = new RawATOM(selectionValue);

    int eventMask = buffer.getCARD32asInt();

    RawXFixesSelectSelectionInputRequest request =
        new RawXFixesSelectSelectionInputRequest(clientIndex, sequenceNumber, window, selection, eventMask);
    return new XFixesSelectSelectionInputRequestEnvelope(request);
  }

  public static void writeBody(RawXFixesSelectSelectionInputRequest request, XByteBuffer buffer)
  {
    buffer.putCARD32asInt(request.window.xid);
    buffer.putCARD32asInt(request.selection.value);
    buffer.putCARD32asInt(request.eventMask);
  }

  public static XFixesSelectSelectionInputRequestEnvelope decode(long sequenceNumber,
      SequenceNumberQueueEntry sequenceNumberQueueEntry, ForwarderClientState forwarderClientState,
      XDecodeBuffer buffer)
  {

    int windowValue;

    // The flag bit written by encode picks the width: 1 means the XID needed all 32 bits, and 0
    // means it fits in 29.
    if (buffer.readLowOrderNBits(1) == 1)
    {
      windowValue = buffer.decodeCARD32asInt(forwarderClientState.requestCache.windowCache, 32);
    }
    else
    {
      windowValue = buffer.decodeCARD32asInt(forwarderClientState.requestCache.windowCache, 29);
    }

    RawWINDOW window = new RawWINDOW(windowValue);

    int selectionKnowledgeName = 0;
    // The atom is read through an int cache looked up by a key string. encode looks it up with the
    // identical key, the knowledge name 0 and the value 7, and passes the same 32 and 7 arguments,
    // so any change here must also be made in encode.
    int selectionValue =
        buffer.decodeCARD32asInt(forwarderClientState.requestCache.getIntCache(
            "RawXFixesSelectSelectionInputRequest.selection.value", selectionKnowledgeName, 7), 32, 7);
    RawATOM selection = new RawATOM(selectionValue);

    // The event mask is coded without a cache and comes last.
    int eventMask = buffer.decodeCARD32asInt();

    RawXFixesSelectSelectionInputRequest request =
        new RawXFixesSelectSelectionInputRequest(forwarderClientState.index, sequenceNumber, window, selection,
            eventMask);
    return new XFixesSelectSelectionInputRequestEnvelope(request);
  }

  public static void encode(RawXFixesSelectSelectionInputRequest request, ForwarderClientState forwarderClientState,
      SequenceNumberQueueEntry sequenceNumberQueueEntry, XEncodeBuffer buffer)
  {

    // The mask 0xE0000000 tests the top three bits. For example, 0x00400001 gives flag 0 and 29
    // bits, while 0xE0000001 gives flag 1 and 32 bits.
    if ((request.window.xid & 0xE0000000) != 0)
    {
      buffer.writeLowOrderNBits(1, 1);
      // The window cache is the same one decode reads through, so the flag, the cache and the bit
      // count here must match the branch decode takes.
      buffer.encodeCARD32asInt(request.window.xid, forwarderClientState.requestCache.windowCache, 32);
    }
    else
    {
      buffer.writeLowOrderNBits(0, 1);
      buffer.encodeCARD32asInt(request.window.xid, forwarderClientState.requestCache.windowCache, 29);
    }

    int selectionKnowledgeName = 0;
    // This must mirror the cache lookup and width arguments used in decode exactly, or the atom
    // will be read back wrong.
    buffer.encodeCARD32asInt(request.selection.value,
        forwarderClientState.requestCache.getIntCache("RawXFixesSelectSelectionInputRequest.selection.value",
            selectionKnowledgeName, 7), 32, 7);

    // The event mask goes last with no cache, matching decode.
    buffer.encodeCARD32asInt(request.eventMask);
  }

  public XFixesSelectSelectionInputRequestEnvelope(RawXFixesSelectSelectionInputRequest request)
  {
    super(request);
  }

  @Override
  public int getSize()
  {
    // 16 bytes: the 4-byte request header plus three 4-byte body fields.
    int size = 16;
    return size;
  }

  @Override
  public void writeBody(OutputBuffer<XByteBuffer> output)
  {
    int dataLength = 12;
    // Only the 12 body bytes are reserved here, because the header counted in getSize is not
    // written by this method.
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
