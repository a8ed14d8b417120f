/*
 * Wraps an X CloseFont request, which carries only a 32-bit font id, and moves it between four
 * forms: the raw wire body (readBody/writeBody), the cache-compressed forwarder stream
 * (decode/encode), a replay translation, and a typed RawCloseFontRequest. Each static reader or
 * decoder builds the raw request and wraps it in a new envelope. The instance methods hand the
 * wrapped request to the matching static writer or encoder. The shared factory is how generic code
 * finds these routines for the CLOSE_FONT opcode.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawFONT;
import com.meldavex.rx.xserver.clientconnector.request.RawCloseFontRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class CloseFontRequestEnvelope
    extends XRequestEnvelope<RawCloseFontRequest>
{
    /**
     * The factory reports CLOSE_FONT with no minor opcode, a sequence number and no reply wait
     * (isSynchronous is false), and sends body reads and decodes to the static methods below.
     */
    public static final IRequestFactory<RawCloseFontRequest> factory = new IRequestFactory<RawCloseFontRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.CLOSE_FONT;
        }

        public boolean isSynchronous()
        {
            return false;
        }

        public boolean hasSequenceNumber()
        {
            return true;
        }

        public Enum getMinorOpCode()
        {
            return null;
        }

        public CloseFontRequestEnvelope create(RawCloseFontRequest request)
        {
            return new CloseFontRequestEnvelope(request);
        }

        public CloseFontRequestEnvelope readBody(int clientIndex, long sequence, byte detail, int requestLength, XByteBuffer buffer)
            throws ErrorException
        {
            return CloseFontRequestEnvelope.readBody(clientIndex, sequence, buffer);
        }

        public CloseFontRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return CloseFontRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Only the font id goes through the translator; the client index and sequence number come
        // from the translator, not from the incoming request.
        public RawCloseFontRequest translate(RawCloseFontRequest request, ITranslator translator)
        {
            int rawFontId = translator.translateXID(request.fid.xid);
            RawFONT fid = new RawFONT(rawFontId);
            return new RawCloseFontRequest(translator.getClientIndex(),
                translator.getSequenceNumber(), fid);
        }
    };

    //region static CloseFontRequestEnvelope create(int, long, RawFONT)
    public static CloseFontRequestEnvelope create(int clientIndex, long sequenceNumber, RawFONT fid)
    {
        RawCloseFontRequest request = new RawCloseFontRequest(clientIndex, sequenceNumber, fid);
        CloseFontRequestEnvelope result = new CloseFontRequestEnvelope(request);
        return result;
    }
    //endregion

    //region Static Body Reader
    public static CloseFontRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer)
        throws ErrorException
    {
        // The body is just the CARD32 font id; the detail byte and request length passed to the
        // factory are ignored.
        int rawFontId = buffer.getCARD32asInt();
        RawFONT fid = new RawFONT(rawFontId);
        RawCloseFontRequest request = new RawCloseFontRequest(clientIndex, sequenceNumber, fid);
        CloseFontRequestEnvelope result = new CloseFontRequestEnvelope(request);
        return result;
    }
    //endregion

    //region Static Body Writers
    public static void writeBody(RawCloseFontRequest request, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(request.fid.xid);
    }
    //endregion

    //region Static Decoder
    public static CloseFontRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // Reads the id from the per-client font cache at a 32-bit width, which must stay in step
        // with encode; the client index comes from clientCache rather than a parameter.
        int rawFontId = buffer.decodeCARD32asInt(clientCache.requestCache.commonCache.fontCache, 32);
        RawFONT fid = new RawFONT(rawFontId);
        RawCloseFontRequest request = new RawCloseFontRequest(clientCache.index, sequenceNumber, fid);
        CloseFontRequestEnvelope result = new CloseFontRequestEnvelope(request);
        return result;
    }
    //endregion

    //region Static Encoder
    public static void encode(RawCloseFontRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // Writes the same single field, in the same cache and width that decode reads, so the two
        // ends keep identical cache state.
        buffer.encodeCARD32asInt(request.fid.xid, clientCache.requestCache.commonCache.fontCache, 32);
    }
    //endregion

    public CloseFontRequestEnvelope(RawCloseFontRequest request)
    {
        super(request);
    }

    public int getSize()
    {
        // Fixed at 8 bytes: 4 for the font id that writeBody emits plus 4 that this class does not
        // write.
        return 8;
    }

    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Reserves exactly the 4-byte font id, not getSize(), since the other 4 bytes are written
        // elsewhere.
        XByteBuffer pos = buffer.need(4);
        writeBody(request, pos);
    }

    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
