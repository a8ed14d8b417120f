/*
 * Carries clipboard text as a pseudo X event: a plain STRING8 preceded by a CARD32 length, with no
 * serialization step and no cached bytes. The static getSize, readBody, writeBody, decode and
 * encode define the layout, and the instance methods forward to them with the held event. The
 * factory registers the envelope under EventCode.RawSetXClipboardData.
 */
package com.meldavex.rx.xprotocol.envelope.event.pseudo;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.PseudoRawSetXClipboardDataEvent_2_1_246;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class PseudoSetXClipboardDataEventEnvelope_2_1_246
        extends XEventEnvelope<PseudoRawSetXClipboardDataEvent_2_1_246>
{
    /**
     * Counts 9 fixed bytes: 5 that writeBody subtracts and 4 for the stringLength CARD32. It then
     * adds the text and its padding, so a 10-character string gives 9 + 10 plus pad of 10. The
     * size comes from clipboardString.length(), not from the stored stringLength. readBody passes
     * stringLength to getSTRING8 as the count to read, so stringLength has to equal the length of
     * the string written.
     */
    public static int getSize(PseudoRawSetXClipboardDataEvent_2_1_246 event)
    {
        int size = 9;

        size += event.clipboardString.length();
        size += XByteBuffer.pad(event.clipboardString.length());
        return size;
    }

    /**
     * Both the length and the text are supplied by the caller; nothing here checks that they
     * agree.
     */
    public static PseudoSetXClipboardDataEventEnvelope_2_1_246 create(int serverIndex, int stringLength, String clipboardString)
    {
        PseudoRawSetXClipboardDataEvent_2_1_246 event = new PseudoRawSetXClipboardDataEvent_2_1_246(stringLength, clipboardString);
        return new PseudoSetXClipboardDataEventEnvelope_2_1_246(event, serverIndex);
    }

    /**
     * Reads stringLength first and gives it to getSTRING8 as the length, with the same true flag
     * that writeBody passes to putSTRING8.
     */
    public static PseudoSetXClipboardDataEventEnvelope_2_1_246 readBody(int serverIndex, XByteBuffer buffer)
    {
        int stringLength = buffer.getCARD32asInt();
        String clipboardString = buffer.getSTRING8(stringLength, true);
        PseudoRawSetXClipboardDataEvent_2_1_246 event = new PseudoRawSetXClipboardDataEvent_2_1_246(stringLength, clipboardString);
        return new PseudoSetXClipboardDataEventEnvelope_2_1_246(event, serverIndex);
    }

    public static void writeBody(PseudoRawSetXClipboardDataEvent_2_1_246 event, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(event.stringLength);
        buffer.putSTRING8(event.clipboardString, true);
    }

    /**
     * Uses plain decodeCARD32asInt and decodeString without clientCache, so nothing is kept
     * between events. encode must write the same two fields in the same order.
     */
    public static PseudoSetXClipboardDataEventEnvelope_2_1_246 decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int stringLength = buffer.decodeCARD32asInt();
        String clipboardString = buffer.decodeString(stringLength);
        PseudoRawSetXClipboardDataEvent_2_1_246 event = new PseudoRawSetXClipboardDataEvent_2_1_246(stringLength, clipboardString);
        return new PseudoSetXClipboardDataEventEnvelope_2_1_246(event, serverIndex);
    }

    /**
     * Encodes the stored stringLength rather than measuring the string, which is the value decode
     * uses to read the text back.
     */
    public static void encode(PseudoRawSetXClipboardDataEvent_2_1_246 event, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        buffer.encodeCARD32asInt(event.stringLength);
        buffer.encodeString(event.clipboardString);
    }

    public PseudoSetXClipboardDataEventEnvelope_2_1_246(PseudoRawSetXClipboardDataEvent_2_1_246 event, int serverIndex)
    {
        super(event, serverIndex);
    }

    public boolean hasSequenceNumber()
    {
        return false;
    }

    public int getFixedSize()
    {
        return 0;
    }

    public int getSize()
    {
        return getSize(response);
    }

    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Requests only the body: getSize's 9 less the 5 bytes outside this body, which leaves the
        // CARD32 plus the padded text.
        int size = getSize(response) - 5;

        XByteBuffer buffer = output.need(size);

        writeBody(response, buffer);
    }

    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        encode(response, clientCache, buffer);
    }

    public final static IEventFactory<PseudoRawSetXClipboardDataEvent_2_1_246> factory = new IEventFactory<PseudoRawSetXClipboardDataEvent_2_1_246>()
    {
        @Override
        public EventCode getEventCode()
        {
            return EventCode.RawSetXClipboardData;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return false;
        }

        @Override
        public int getFixedSize()
        {
            return 0;
        }

        @Override
        public PseudoSetXClipboardDataEventEnvelope_2_1_246 create(int serverIndex, PseudoRawSetXClipboardDataEvent_2_1_246 event)
        {
            return new PseudoSetXClipboardDataEventEnvelope_2_1_246(event, serverIndex);
        }

        @Override
        public PseudoSetXClipboardDataEventEnvelope_2_1_246 readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer)
        {
            return PseudoSetXClipboardDataEventEnvelope_2_1_246.readBody(serverIndex, buffer);
        }

        public PseudoSetXClipboardDataEventEnvelope_2_1_246 decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return PseudoSetXClipboardDataEventEnvelope_2_1_246.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };
}
