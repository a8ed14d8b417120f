/*
 * Converts the RWMCloseNotifyEvent_5_0_207 form of the RWMCloseNotify event between its plain
 * 32-byte wire form and the compressed stream. Unlike the form with a timestamp, the body here is
 * only a signed source server index and a window id, followed by 20 bytes of padding. The factory
 * sends raw input to readBody and compressed input to decode. The instance writeBody and encode
 * delegate to the static methods of the same names. Each reader must consume fields in the order
 * and width its writer produces them.
 */
package com.meldavex.rx.xprotocol.envelope.event.rwm;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xprotocol.envelope.XEventEnvelope;
import com.meldavex.rx.xprotocol.factory.event.IEventFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.rwm.RawRWMCloseNotifyEvent_5_0_207;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;

@Historical
public final class RWMCloseNotifyEventEnvelope_5_0_207 extends XEventEnvelope<RawRWMCloseNotifyEvent_5_0_207>
{
    /**
     * Registers under the same RWMCloseNotify code as the form with a timestamp; the sendEvent and
     * detail arguments are not used by the methods it calls.
     */
    public static final IEventFactory<RawRWMCloseNotifyEvent_5_0_207> factory = new IEventFactory<RawRWMCloseNotifyEvent_5_0_207>()
    {
        @Override
        public EventCode getEventCode()
        {
            return EventCode.RWMCloseNotify;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public int getFixedSize()
        {
            return 32;
        }

        @Override
        public RWMCloseNotifyEventEnvelope_5_0_207 create(int serverIndex, RawRWMCloseNotifyEvent_5_0_207 response)
        {
            return new RWMCloseNotifyEventEnvelope_5_0_207(response, serverIndex);
        }

        @Override
        public RWMCloseNotifyEventEnvelope_5_0_207 readBody(int serverIndex, int clientIndex, boolean sendEvent, byte detail, long sequenceNumber, XByteBuffer buffer)
        {
            return RWMCloseNotifyEventEnvelope_5_0_207.readBody(serverIndex, clientIndex, sequenceNumber, buffer);
        }

        @Override
        public RWMCloseNotifyEventEnvelope_5_0_207 decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return RWMCloseNotifyEventEnvelope_5_0_207.decode(serverIndex, sendEvent, sequenceNumber, clientCache, buffer);
        }
    };

    public static RWMCloseNotifyEventEnvelope_5_0_207 create(int serverIndex, int clientIndex, long sequenceNumber, int sourceServerIndex, RawWINDOW window)
    {
        RawRWMCloseNotifyEvent_5_0_207 response = new RawRWMCloseNotifyEvent_5_0_207(clientIndex, sequenceNumber, sourceServerIndex, window);
        return new RWMCloseNotifyEventEnvelope_5_0_207(response, serverIndex);
    }

    /**
     * Reads 4 bytes of source server index and 4 of window id, then skips 20 bytes of padding so
     * the 28-byte body is fully consumed.
     */
    public static RWMCloseNotifyEventEnvelope_5_0_207 readBody(int serverIndex, int clientIndex, long sequenceNumber, XByteBuffer buffer)
    {
        int sourceServerIndex = buffer.getINT32();
        RawWINDOW window = new RawWINDOW(buffer.getCARD32asInt());
        buffer.skipPAD8(20);
        RawRWMCloseNotifyEvent_5_0_207 response = new RawRWMCloseNotifyEvent_5_0_207(clientIndex, sequenceNumber, sourceServerIndex, window);
        return new RWMCloseNotifyEventEnvelope_5_0_207(response, serverIndex);
    }

    /**
     * Pads with 20 bytes where the timestamp form writes a 4-byte timestamp plus 16 bytes of
     * padding, so both bodies are 28 bytes long.
     */
    public static void writeBody(RawRWMCloseNotifyEvent_5_0_207 response, XByteBuffer buffer)
    {
        buffer.putINT32(response.sourceServerIndex);
        buffer.putCARD32asInt(response.window.xid);
        buffer.putPAD8(20);
    }

    /**
     * Reads the one-bit flag before the window id because the flag decides whether the id was sent
     * as 32 or 29 bits through the window cache. The client index comes from clientCache rather
     * than a parameter.
     */
    public static RWMCloseNotifyEventEnvelope_5_0_207 decode(int serverIndex, boolean sendEvent, long sequenceNumber, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int sourceServerIndex = buffer.decodeINT32();
        int windowId = 0;
        byte contextFlags = (byte) buffer.readLowOrderNBits(1);
        if (contextFlags == 1)
        {
            windowId = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 32);
        }
        else
        {
            windowId = buffer.decodeCARD32asInt(clientCache.responseCache.windowCache, 29);
        }
        RawWINDOW window = new RawWINDOW(windowId);
        RawRWMCloseNotifyEvent_5_0_207 response = new RawRWMCloseNotifyEvent_5_0_207(clientCache.index, sequenceNumber, sourceServerIndex, window);
        return new RWMCloseNotifyEventEnvelope_5_0_207(response, serverIndex);
    }

    /**
     * Writes the source server index, then the width flag and the window id. There is no
     * timestamp, so the compressed form ends after the window id, which is where decode stops
     * reading.
     */
    public static void encode(RawRWMCloseNotifyEvent_5_0_207 response, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        buffer.encodeINT32(response.sourceServerIndex);
        byte contextFlags = 0;
        // Ids with any of the top three bits set go out in full, others as 29 bits
        if ((response.window.xid & 0xe0000000) != 0)
        {
            // For example, xid 0x40000010 masks to 0x40000000, so the flag is 1 and all 32 bits go
            // out. Xid 0x00200003 masks to 0 and is sent in 29 bits.
            contextFlags = 1;
            buffer.writeLowOrderNBits(contextFlags, 1);
            buffer.encodeCARD32asInt(response.window.xid, clientCache.responseCache.windowCache, 32);
        }
        else
        {
            buffer.writeLowOrderNBits(contextFlags, 1);
            buffer.encodeCARD32asInt(response.window.xid, clientCache.responseCache.windowCache, 29);
        }
    }

    public RWMCloseNotifyEventEnvelope_5_0_207(RawRWMCloseNotifyEvent_5_0_207 response, int serverIndex)
    {
        super(response, serverIndex);
    }

    @Override
    public int getFixedSize()
    {
        return 32;
    }

    @Override
    public int getSize()
    {
        return 32;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Reserves 28 bytes: 4 for the source server index, 4 for the window id and 20 for
        // padding. The remaining 4 of the 32 bytes are not written here.
        XByteBuffer buffer = output.need(28);
        writeBody(response, buffer);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer)
    {
        encode(response, clientCache, buffer);
    }
}
