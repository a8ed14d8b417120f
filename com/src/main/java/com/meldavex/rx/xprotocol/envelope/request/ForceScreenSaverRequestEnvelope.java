/*
 * Converts one X11 ForceScreenSaver request between its in-memory form, the raw byte layout and a
 * compressed bit stream. The request has no body: its only field, the mode, travels in the
 * header's detail byte. So readBody takes the mode from that byte, writeBody writes nothing and
 * getSize is just the four header bytes. The compressed form holds only the mode, coded as a
 * ScreenSaverForceState enum, and needs no length, since the size never varies.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawForceScreenSaverRequest;
import com.meldavex.rx.xserver.dix.structures.ScreenSaverForceState;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ForceScreenSaverRequestEnvelope extends XRequestEnvelope<RawForceScreenSaverRequest>
{
    public static final IRequestFactory<RawForceScreenSaverRequest> factory = new IRequestFactory<RawForceScreenSaverRequest>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.FORCE_SCREEN_SAVER;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return null;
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
        public ForceScreenSaverRequestEnvelope create(RawForceScreenSaverRequest request)
        {
            return new ForceScreenSaverRequestEnvelope(request);
        }

        @Override
        public ForceScreenSaverRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer source)
            throws ErrorException
        {
            // Passes the detail byte on because it carries the mode, and drops the length because
            // the request has a fixed size.
            return ForceScreenSaverRequestEnvelope.readBody(clientIndex, sequenceNumber, detail, source);
        }

        @Override
        public ForceScreenSaverRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return ForceScreenSaverRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawForceScreenSaverRequest translate(RawForceScreenSaverRequest request, ITranslator translator)
        {
            // No resource ids appear in this request, so only the client index and sequence number
            // are replaced and the mode is copied.
            return new RawForceScreenSaverRequest(translator.getClientIndex(), translator.getSequenceNumber(), request.mode);
        }
    };

    public static ForceScreenSaverRequestEnvelope create(int clientIndex, long sequenceNumber, int mode)
    {
        RawForceScreenSaverRequest request = new RawForceScreenSaverRequest(clientIndex, sequenceNumber, mode);
        return new ForceScreenSaverRequestEnvelope(request);
    }

    public static ForceScreenSaverRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, XByteBuffer source)
        throws ErrorException
    {
        // decode detail
        int mode = (detail & 0xFF);

        RawForceScreenSaverRequest request = new RawForceScreenSaverRequest(clientIndex, sequenceNumber, mode);
        return new ForceScreenSaverRequestEnvelope(request);
    }

    /**
     * Writes nothing, because the mode is sent in the header's detail byte.
     */
    public static void writeBody(RawForceScreenSaverRequest request, XByteBuffer target)
    {
        // incorporated in header
    }

    public static ForceScreenSaverRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // mode
        int mode = buffer.decodeENUMasInt(ScreenSaverForceState.class);

        RawForceScreenSaverRequest forceScreenSaverRequest = new RawForceScreenSaverRequest(clientCache.index, sequenceNumber, mode);
        return new ForceScreenSaverRequestEnvelope(forceScreenSaverRequest);
    }

    /**
     * Writes only the mode. No length is sent because the size is fixed, and decode expects
     * exactly this one enum value.
     */
    public static void encode(RawForceScreenSaverRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // mode
        int mode = request.mode;
        buffer.encodeENUMasInt(mode, ScreenSaverForceState.class);
    }

    public ForceScreenSaverRequestEnvelope(RawForceScreenSaverRequest request)
    {
        super(request);
    }

    @Override
    public int getSize()
    {
        return 4;   // header only; mode is carried in the detail byte
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> target)
    {
        // Reserves zero bytes because the body is empty. The call still goes through writeBody to
        // keep the same pattern as requests that have a body.
        XByteBuffer buffer = target.need(0);
        writeBody(this.request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(this.request, clientCache, requestCache, buffer);
    }
}
