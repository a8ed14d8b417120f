/*
 * Carries the pseudo request that sets latching-key behaviour for a root window. It holds a window
 * id plus two boolean-valued bytes, capsLockSet and releaseKeys. The factory maps the
 * pseudo-request major opcode and the PSEUDOSetLatchingKeys minor opcode onto this envelope, and
 * its translate step rewrites the window id through the replay translator. The plain form is an
 * 8-byte body: a CARD32, two CARD8 values and two pad bytes. The compressed form sends a width
 * flag, then the window id through the per-client windowCache, then both flags as XBoolean enums.
 * Decode must read these in exactly the order that encode writes them.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawSetLatchingKeysRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class SetLatchingKeysRequestEnvelope extends XRequestEnvelope<RawSetLatchingKeysRequest>
{
    public static final IRequestFactory<RawSetLatchingKeysRequest> factory = new IRequestFactory<RawSetLatchingKeysRequest>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return PseudoRequestsOpCode.PSEUDOSetLatchingKeys;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return false;
        }

        @Override
        public boolean isSynchronous()
        {
            return false;
        }

        @Override
        public SetLatchingKeysRequestEnvelope create(RawSetLatchingKeysRequest obj)
        {
            return new SetLatchingKeysRequestEnvelope(obj);
        }

        @Override
        public SetLatchingKeysRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte minor, int remainingLength, XByteBuffer buffer) throws ErrorException
        {
            return SetLatchingKeysRequestEnvelope.readBody(buffer);
        }

        @Override
        public SetLatchingKeysRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry sequenceCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return SetLatchingKeysRequestEnvelope.decode(clientCache, buffer);
        }

        @Override
        public RawSetLatchingKeysRequest translate(RawSetLatchingKeysRequest obj, ITranslator translator)
        {
            // Builds a new request rather than altering obj. Only root.xid is mapped, through
            // translateXID, and the two flags are copied as they are.
            return new RawSetLatchingKeysRequest(
                    new RawWINDOW(translator.translateXID(obj.root.xid)),
                    obj.capsLockSet,
                    obj.releaseKeys);
        }
    };

    public static SetLatchingKeysRequestEnvelope create(RawWINDOW root, int capsLockSet, int releaseKeys)
    {
        RawSetLatchingKeysRequest obj = new RawSetLatchingKeysRequest(root, capsLockSet, releaseKeys);
        return new SetLatchingKeysRequestEnvelope(obj);
    }

    public static SetLatchingKeysRequestEnvelope readBody(XByteBuffer buffer) throws ErrorException
    {
        // Body layout: the window id as a CARD32, capsLockSet and releaseKeys as one byte each,
        // then two pad bytes to reach 8 bytes.
        RawWINDOW root = new RawWINDOW(buffer.getCARD32asInt());
        int capsLockSet = buffer.getCARD8asInt();
        int releaseKeys = buffer.getCARD8asInt();
        buffer.skipPAD8(2);

        RawSetLatchingKeysRequest obj = new RawSetLatchingKeysRequest(root, capsLockSet, releaseKeys);
        return new SetLatchingKeysRequestEnvelope(obj);
    }

    public static void writeBody(RawSetLatchingKeysRequest obj, XByteBuffer buffer)
    {
        buffer.putCARD32asInt(obj.root.xid);
        buffer.putCARD8asInt(obj.capsLockSet);
        buffer.putCARD8asInt(obj.releaseKeys);
        buffer.putPAD8(2);
    }

    public static SetLatchingKeysRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        // The width flag is read first: 1 means the id was sent at 32 bits and 0 means 29 bits.
        // Both widths use the same windowCache, mirroring encode.
        RawWINDOW root = new RawWINDOW(buffer.readLowOrderNBits(1) == 1 ? buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 32) : buffer.decodeCARD32asInt(clientCache.requestCache.windowCache, 29));
        // The flags follow the window id in the order encode writes them, each coded against
        // XBoolean.
        int capsLockSet = buffer.decodeENUMasInt(XBoolean.class);
        int releaseKeys = buffer.decodeENUMasInt(XBoolean.class);

        RawSetLatchingKeysRequest obj = new RawSetLatchingKeysRequest(root, capsLockSet, releaseKeys);
        return new SetLatchingKeysRequestEnvelope(obj);
    }

    public static void encode(RawSetLatchingKeysRequest obj, ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceCache, XEncodeBuffer buffer)
    {
        // a one-bit flag tells whether the window id needs all 32 bits or fits in 29
        if((obj.root.xid & 0xE0000000) != 0)
        {
            // If any of the top three bits is set, the flag is 1 and the full 32-bit encoding is
            // used. For example, xid 0x20000001 gives 0x20000001 & 0xE0000000 = 0x20000000, which
            // is non-zero.
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(obj.root.xid, clientCache.requestCache.windowCache, 32);
        }
        else
        {
            // If the top three bits are clear, the flag is 0 and only 29 bits are sent. For
            // example, xid 0x00400001 gives 0x00400001 & 0xE0000000 = 0.
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(obj.root.xid, clientCache.requestCache.windowCache, 29);
        }
        // Both flags are written after the window id, as XBoolean enums, in the same order that
        // decode reads them.
        buffer.encodeENUMasInt(obj.capsLockSet, XBoolean.class);
        buffer.encodeENUMasInt(obj.releaseKeys, XBoolean.class);
    }

    public SetLatchingKeysRequestEnvelope(RawSetLatchingKeysRequest obj)
    {
        super(obj);
    }

    @Override
    public boolean hasSequenceNumber()
    {
        return false;
    }

    @Override
    public int getSize()
    {
        // Twelve bytes in total, which is one 4-byte word beyond the 8-byte body that writeBody
        // reserves.
        return 3 * 4;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer)
    {
        // Reserves the two body words that the static writeBody fills: the window id, then the two
        // flag bytes and their padding.
        XByteBuffer _buffer = buffer.need(2 * 4);
        writeBody(request, _buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry sequenceCache, XEncodeBuffer buffer)
    {
        encode(request, clientCache, sequenceCache, buffer);
    }
}
