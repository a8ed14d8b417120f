/*
 * Wraps a RotateProperties request (a window id, a property count, a signed delta and a list of
 * atoms) and converts it between three forms. readBody and writeBody handle the plain byte layout
 * that follows the 4-byte header. decode and encode handle a compressed stream that shares
 * per-client caches in ForwarderClientState. translate remaps ids for replay. The static factory
 * exposes these conversions to generic dispatch code keyed on the major opcode. Instance methods
 * delegate to the static ones with the wrapped request, and encode and decode must visit fields in
 * the same order with the same cache names and bit widths.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawRotatePropertiesRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class RotatePropertiesRequestEnvelope extends XRequestEnvelope<RawRotatePropertiesRequest>
{

    /**
     * Stateless shared factory. Each method either reports fixed traits of this request or
     * forwards to the static methods below.
     */
    public static final IRequestFactory<RawRotatePropertiesRequest> factory =
            new IRequestFactory<RawRotatePropertiesRequest>()
            {
                @Override public OpCode getMajorOpCode()
                {
                    return OpCode.ROTATE_PROPERTIES;
                }

                // Returns null because the request is identified by its major opcode alone.
                @Override public Enum getMinorOpCode()
                {
                    return null;
                }

                @Override public boolean hasSequenceNumber()
                {
                    return true;
                }

                @Override public boolean isSynchronous()
                {
                    return false;
                }

                @Override public RotatePropertiesRequestEnvelope create(RawRotatePropertiesRequest req)
                {
                    return new RotatePropertiesRequestEnvelope(req);
                }

                @Override
                public RotatePropertiesRequestEnvelope readBody(int clientId, long sequenceNumber, byte detail, int returnedBytes, final XByteBuffer byteBuffer) throws ErrorException
                {
                    // The header's detail byte is dropped because readBody has no field stored
                    // there.
                    return RotatePropertiesRequestEnvelope.readBody(clientId, sequenceNumber, returnedBytes, byteBuffer);
                }

                @Override
                public RotatePropertiesRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer compBuf)
                {
                    return RotatePropertiesRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, compBuf);
                }

                @Override
                public RawRotatePropertiesRequest translate(final RawRotatePropertiesRequest request, final ITranslator translator)
                {
                    // Builds a new request instead of changing the input. The window XID and every
                    // atom go through the translator, client index and sequence number come from
                    // the translator, and nProperties and delta are copied unchanged. The loop
                    // length follows the properties array, not nProperties.
                    int xid = translator.translateXID(request.wid.xid);
                    RawWINDOW wid = new RawWINDOW(xid);
                    RawATOM[] properties = new RawATOM[request.properties.length];
                    for (int i = 0; i < properties.length; i++)
                    {
                        int atom = translator.translateAtom(request.properties[i].value);
                        properties[i] = new RawATOM(atom);
                    }
                    return new RawRotatePropertiesRequest(
                            translator.getClientIndex(),
                            translator.getSequenceNumber(),
                            wid,
                            request.nProperties,
                            request.delta,
                            properties);
                }
            };

    /**
     * Fixed part is 12 bytes: the 4-byte header plus 4 for the window, 2 for nProperties and 2 for
     * delta. Each atom adds 4, so three atoms give 12 + 12 = 24.
     */
    static public int getSize(RawRotatePropertiesRequest req)
    {
        int size=12;
        // ---- properties'size ---- 
        size+=4*req.properties.length;
        return size;
    }

    static public RotatePropertiesRequestEnvelope create(int clientId, long sequenceNumber, RawWINDOW wid, int nProperties, int delta, RawATOM[] properties)
    {
        RawRotatePropertiesRequest req = new RawRotatePropertiesRequest(clientId, sequenceNumber, wid, nProperties, delta, properties);
        return new RotatePropertiesRequestEnvelope(req);
    }
    
    /**
     * Reads the body after the header. returnedBytes serves only to cap the atom array, so a large
     * count cannot allocate more than returnedBytes + 1 entries. For example, nProperties 5 with
     * returnedBytes 100 gives 5 slots, while nProperties 500 with returnedBytes 40 gives 41.
     */
    static public RotatePropertiesRequestEnvelope readBody(int clientId, long sequenceNumber, int returnedBytes, final XByteBuffer byteBuffer) throws ErrorException
    {
        // ---- wid ----
        int i = byteBuffer.getCARD32asInt();
        RawWINDOW wid = new RawWINDOW(i);
        // ---- nProperties ----
        int nProperties = ((int) byteBuffer.getCARD16());
        // ---- delta ----
        int delta = (int) byteBuffer.getINT16asInt();
        // ---- properties ----
        RawATOM[] properties = new RawATOM[(int) Math.min( 0xFFFFFFFFL & nProperties, 1L + returnedBytes )];
        // With 21 or more atoms, all 4*n bytes are copied in one call and then assembled locally.
        // Smaller lists are read one CARD32 at a time. Both paths yield the same values.
        if (properties.length >= 21 )
        {
            int position = 0;
            byte[] buf = new byte[4*properties.length];
            byteBuffer.get(buf);
            // The buffer's byte order decides assembly. In little-endian order the first byte is
            // least significant, so bytes 01 00 00 00 give 1. In big-endian order the same bytes
            // give 0x01000000.
            if (byteBuffer.order() == java.nio.ByteOrder.LITTLE_ENDIAN)
            {
                for( int array_i=0; array_i < properties.length; array_i++)
                {
                    int int32 = (buf[position++] & 0xFF);
                    int32 |= (buf[position++] & 0xFF) << 8;
                    int32 |= (buf[position++] & 0xFF) << 16;
                    int32 |= (buf[position++] & 0xFF) << 24;
                    properties[array_i] = new RawATOM(int32);
                }
            }
            else
            {
                for( int array_i=0; array_i < properties.length; array_i++)
                {
                    int int32 = (buf[position++] & 0xFF) << 24;
                    int32 |= (buf[position++] & 0xFF) << 16;
                    int32 |= (buf[position++] & 0xFF) << 8;
                    int32 |= (buf[position++] & 0xFF);
                    properties[array_i] = new RawATOM(int32);
                }
            }
        }
        else
        {
            for( int array_i=0; array_i < properties.length; array_i++)
            {
                properties[array_i] = new RawATOM((int)byteBuffer.getCARD32asInt());
            }
        }
        // nProperties is stored as read, so it can differ from properties.length when the cap in
        // the allocation applied.
        RawRotatePropertiesRequest req = new RawRotatePropertiesRequest(clientId, sequenceNumber, wid, nProperties, delta, properties);
        return new RotatePropertiesRequestEnvelope(req);
    }

    /**
     * Writes the same fields in the order readBody reads them. The number of atoms written comes
     * from properties.length, not from nProperties.
     */
    static public void writeBody(RawRotatePropertiesRequest req, XByteBuffer byteBuffer)
    {
        // ---- wid ----
        byteBuffer.putCARD32asInt(req.wid.xid);
        // ---- nProperties ----
        byteBuffer.putCARD16(req.nProperties);
        // ---- delta ----
        byteBuffer.putINT16asInt(req.delta);
        // ---- properties ----
        if (req.properties.length >= 21)
        {
            int position = 0;
            byte[] buf = new byte[4*req.properties.length];
            // Mirrors readBody's assembly: little-endian writes the low byte first, so 1 becomes
            // 01 00 00 00.
            if (byteBuffer.order() == java.nio.ByteOrder.LITTLE_ENDIAN)
            {
                for (int i = 0; i < req.properties.length; i++)
                {
                    buf[position++] = (byte)(req.properties[i].value);
                    buf[position++] = (byte)(req.properties[i].value >> 8);
                    buf[position++] = (byte)(req.properties[i].value >> 16);
                    buf[position++] = (byte)(req.properties[i].value >> 24);
                }
            }
            else
            {
                for (int i = 0; i < req.properties.length; i++)
                {
                    buf[position++] = (byte)(req.properties[i].value >> 24);
                    buf[position++] = (byte)(req.properties[i].value >> 16);
                    buf[position++] = (byte)(req.properties[i].value >> 8);
                    buf[position++] = (byte)(req.properties[i].value);
                }
            }
            byteBuffer.put(buf);
        }
        else
        {
            for (int i = 0; i < req.properties.length; i++)
            {
                byteBuffer.putCARD32asInt(req.properties[i].value);
            }
        }
    }

    /**
     * Reads fields in exactly the order encode writes them, using the same named caches and
     * widths.
     */
    static public RotatePropertiesRequestEnvelope decode(final long sequenceNumber, final SequenceNumberQueueEntry requestCache, final ForwarderClientState clientCache, final XDecodeBuffer compBuf)
    {
        // ---- wid ----
        int i;
        // A leading flag bit says whether the window id was sent with all 32 bits or with only the
        // low 29.
        if (compBuf.readLowOrderNBits(1) == 1)
        {
            i = compBuf.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        }
        else
        {
            i = compBuf.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW wid = new RawWINDOW(i);
        // ---- nProperties ----
        int nProperties;
        // The cache names must match encode's strings exactly, or the two sides consult different
        // caches.
        nProperties = (int) compBuf.decodeCARD16(clientCache.requestCache.getShortCache("RawRotatePropertiesRequest.nProperties", 0, 4), 16, 4);
        // ---- delta ----
        int delta;
        delta = (int) compBuf.decodeINT16asInt(clientCache.requestCache.getShortCache("RawRotatePropertiesRequest.delta", 0, 4), 16, 4);
        // ---- properties ----
        RawATOM[] properties;
        // The array is sized straight from the decoded count. encode writes properties.length
        // atoms, so the stream stays aligned only when nProperties equals that length.
        properties = new RawATOM[nProperties];
        for( int array_i=0; array_i < properties.length; array_i++)
        {
            properties[array_i] = new RawATOM((int)compBuf.decodeCARD32asInt(clientCache.requestCache.getIntCache("RawRotatePropertiesRequest.properties.value", 0, 7), 32, 7));
        }
        // The client index comes from the per-client state, since the compressed stream carries
        // none.
        RawRotatePropertiesRequest req = new RawRotatePropertiesRequest(clientCache.index, sequenceNumber, wid, nProperties, delta, properties);
        return new RotatePropertiesRequestEnvelope(req);
    }
    
    static public void encode(RawRotatePropertiesRequest req, final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache,  XEncodeBuffer compBuf)
    {
        // ---- wid ----

        if ((req.wid.xid & 0xE0000000) != 0)
        {
            compBuf.writeLowOrderNBits(1, 1);
            compBuf.encodeCARD32asInt(req.wid.xid, clientCache.requestCache.windowCache, 32);
        }
        else
        {
            compBuf.writeLowOrderNBits(0, 1);
            compBuf.encodeCARD32asInt(req.wid.xid, clientCache.requestCache.windowCache, 29);
        }
        // ---- nProperties ----

        compBuf.encodeCARD16(req.nProperties, clientCache.requestCache.getShortCache("RawRotatePropertiesRequest.nProperties", 0, 4), 16, 4);
        // ---- delta ----

        compBuf.encodeINT16asInt(req.delta, clientCache.requestCache.getShortCache("RawRotatePropertiesRequest.delta", 0, 4), 16, 4);
        // ---- properties ----

        for( int array_i=0; array_i < req.properties.length; array_i++)
        {
            // All atoms share one int cache, so repeated atom values across requests can be coded
            // through that cache.
            compBuf.encodeCARD32asInt(req.properties[array_i].value, clientCache.requestCache.getIntCache("RawRotatePropertiesRequest.properties.value", 0, 7), 32, 7);
        }
    }

    /************************************
     * Begin class methods / classes
     ***********************************/

    
    public RotatePropertiesRequestEnvelope(RawRotatePropertiesRequest req)
    {
        super(req);
    }
    
    @Override
    public int getSize()
    {
        return getSize(request);
    }
    
    @Override
    public void writeBody(OutputBuffer <XByteBuffer> outputBuffer)
    {
        // The header is 4 bytes and is written elsewhere, so only the rest is reserved. Three
        // atoms need 24 - 4 = 20 bytes.
        final int remainingBytes = getSize(request) - 4;
        final XByteBuffer bb = outputBuffer.need(remainingBytes);
        writeBody(request, bb);
    }

    @Override
    public void encode(final ForwarderClientState clientCache, final SequenceNumberQueueEntry requestCache, final XEncodeBuffer compBuf)
    {
        encode(request, clientCache, requestCache, compBuf);
    }


    /************************************
     * End class methods / classes
     ***********************************/

}
