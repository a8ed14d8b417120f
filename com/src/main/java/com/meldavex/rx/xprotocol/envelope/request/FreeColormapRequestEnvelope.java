/*
 * Converts one X11 FreeColormap request, whose body is a single colormap id, between its in-memory
 * form, the raw byte layout and a compressed bit stream. readBody and writeBody handle the four
 * body bytes after the header. The static encode and decode write and read the id as a one-bit
 * width prefix followed by the value, using the colormap cache in the client state's requestCache.
 * The factory exposes these methods and a translate step that remaps the id. No length is coded in
 * the compressed stream, since the request is always eight bytes.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.request.RawFreeColormapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class FreeColormapRequestEnvelope extends XRequestEnvelope<RawFreeColormapRequest>
{
    public static final IRequestFactory<RawFreeColormapRequest> factory = new IRequestFactory<RawFreeColormapRequest>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.FREE_COLORMAP;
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
        public FreeColormapRequestEnvelope create(RawFreeColormapRequest request)
        {
            return new FreeColormapRequestEnvelope(request);
        }

        @Override
        public FreeColormapRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte unused, int length, XByteBuffer source)
            throws ErrorException
        {
            // Both the detail byte and the length are dropped, because the body is one fixed
            // four-byte id.
            return FreeColormapRequestEnvelope.readBody(clientIndex, sequenceNumber, source);
        }

        @Override
        public FreeColormapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return FreeColormapRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawFreeColormapRequest translate(RawFreeColormapRequest request, ITranslator translator)
        {
            // The colormap id is remapped through the translator, and the client index and
            // sequence number are replaced with the translator's values.
            int translatedMid = translator.translateXID(request.mid.xid);
            RawCOLORMAP mid = new RawCOLORMAP(translatedMid);

            return new RawFreeColormapRequest(translator.getClientIndex(), translator.getSequenceNumber(), mid);
        }
    };

    public static FreeColormapRequestEnvelope create(int clientIndex, long sequenceNumber, RawCOLORMAP mid)
    {
        RawFreeColormapRequest request = new RawFreeColormapRequest(clientIndex, sequenceNumber, mid);
        return new FreeColormapRequestEnvelope(request);
    }

    /**
     * Reads the one CARD32 id that follows the header, so the caller must already have consumed
     * the four header bytes.
     */
    public static FreeColormapRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer source)
        throws ErrorException
    {
        // mid
        int xidMid = source.getCARD32asInt();
        RawCOLORMAP mid = new RawCOLORMAP(xidMid);

        RawFreeColormapRequest request = new RawFreeColormapRequest(clientIndex, sequenceNumber, mid);
        return new FreeColormapRequestEnvelope(request);
    }

    /**
     * Writes only the id. The header is written elsewhere, matching the four bytes reserved by the
     * instance writeBody.
     */
    public static void writeBody(RawFreeColormapRequest request, XByteBuffer target)
    {
        // mid
        target.putCARD32asInt(request.mid.xid);
    }

    public static FreeColormapRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // mid
        int midSuffix;
        // A prefix of 1 means the id had a nonzero bit among its top three bits and was coded with
        // all 32 bits. A prefix of 0 means only the low 29 bits were coded. Both cases use the
        // colormap cache.
        if (buffer.readLowOrderNBits(1) == 1)
        {
            // top 3 bits set: full 32 bits
            midSuffix = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 32);
        }
        else
        {
            // top 3 bits clear: 29 bits
            midSuffix = buffer.decodeCARD32asInt(clientCache.requestCache.colormapCache, 29);
        }
        RawCOLORMAP mid = new RawCOLORMAP(midSuffix);

        RawFreeColormapRequest freeColormapRequest = new RawFreeColormapRequest(clientCache.index, sequenceNumber, mid);
        return new FreeColormapRequestEnvelope(freeColormapRequest);
    }

    public static void encode(RawFreeColormapRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        // mid
        int xidMid = request.mid.xid;
        // Example: 0x40000010 has a top bit set, so prefix 1 and 32 bits are written. 0x00400010
        // has none of the top three bits set, so prefix 0 and 29 bits are written. decode must
        // read the prefix before the value.
        if ((xidMid & 0xE0000000) != 0)
        {
            // Prefix .write(1b,1)
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(xidMid, clientCache.requestCache.colormapCache, 32);
        }
        else
        {
            // Prefix .write(0b,1)
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(xidMid, clientCache.requestCache.colormapCache, 29);
        }
    }

    public FreeColormapRequestEnvelope(RawFreeColormapRequest request)
    {
        super(request);
    }

    @Override
    public int getSize()
    {
        return 8;   // = 4 (header) + 4 (mid)
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> target)
    {
        // Reserves only the four body bytes, since the header is not part of what writeBody
        // writes.
        XByteBuffer buffer = target.need(4);
        writeBody(this.request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(this.request, clientCache, requestCache, buffer);
    }
}
