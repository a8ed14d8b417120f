/*
 * Carries one RandR SetCrtcConfig request between four forms: raw X bytes (readBody/writeBody),
 * the forwarder's compressed bit stream (decode/encode), a replay form whose resource IDs are
 * remapped (the factory's translate), and the RawRRSetCrtcConfigRequest value held by the
 * envelope. The static factory reports the RANDR major and RRSetCrtcConfig minor opcode and builds
 * envelopes from each of these sources. The instance methods delegate to the static ones, passing
 * the held request. Every reader and writer pair keeps the same field order, so changing one side
 * means changing its partner. The outputs array is the only part whose size depends on the request
 * length.
 */
package com.meldavex.rx.xprotocol.envelope.request.randr;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawCRTC;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawMODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawOUTPUT;
import com.meldavex.rx.xserver.clientconnector.datatypes.randr.RawROTATION;
import com.meldavex.rx.xserver.clientconnector.request.randr.RawRRSetCrtcConfigRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.randr.protocol.RandROpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.ByteOrder;

public final class RRSetCrtcConfigRequestEnvelope extends XRequestEnvelope<RawRRSetCrtcConfigRequest>
{
    /**
     * Returns the full request size in bytes. The fixed body fields from crtc through the pad add
     * up to 24 bytes, the 4-byte request header brings that to 28, and each output adds 4. With 2
     * outputs this is 28 + 8 = 36, so writeBody reserves 32 body bytes and encode sends a length
     * of 9 units.
     */
    public static int getSize(RawRRSetCrtcConfigRequest request)
    {
        int size = 0;
        size += 28;
        size += (4 * request.outputs.length);
        return size;
    }

    public static RRSetCrtcConfigRequestEnvelope create(int clientIndex, long sequenceNumber, RawCRTC crtc, RawTIMESTAMP timestamp, RawTIMESTAMP configTimestamp,
        short x, short y, RawMODE mode, RawROTATION rotation, RawOUTPUT[] outputs)
    {
        RawRRSetCrtcConfigRequest request = new RawRRSetCrtcConfigRequest(clientIndex, sequenceNumber, crtc, timestamp, configTimestamp, x, y, mode, rotation, outputs);
        return new RRSetCrtcConfigRequestEnvelope(request);
    }

    /**
     * A shared factory that holds no state of its own. Both hasSequenceNumber and isSynchronous
     * answer true, matching the instance override of isSynchronous below.
     */
    public static final IRequestFactory<RawRRSetCrtcConfigRequest> factory = new IRequestFactory<RawRRSetCrtcConfigRequest>()
    {
        public OpCode getMajorOpCode()
        {
            return OpCode.RANDR;
        }

        public Enum getMinorOpCode()
        {
            return RandROpCode.RRSetCrtcConfig;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            return true;
        }

        public RRSetCrtcConfigRequestEnvelope create(RawRRSetCrtcConfigRequest request)
        {
            return new RRSetCrtcConfigRequestEnvelope(request);
        }

        public RRSetCrtcConfigRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer input) throws ErrorException
        {
            // The header's detail byte is not needed, but length is passed on because it fixes how
            // many outputs follow.
            return RRSetCrtcConfigRequestEnvelope.readBody(clientIndex, sequenceNumber, length, input);
        }

        public RRSetCrtcConfigRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
        {
            return RRSetCrtcConfigRequestEnvelope.decode(sequenceNumber, request, clientCache, decodeBuffer);
        }

        // Builds a new request for replay. The crtc, mode and every output XID go through
        // translator.translateXID, while the timestamps, position and rotation are kept unchanged.
        // Client index and sequence number come from the translator, not from the original
        // request. The outputs array is newly allocated with the same length and order.
        public RawRRSetCrtcConfigRequest translate(RawRRSetCrtcConfigRequest request, ITranslator translator)
        {
            int value; 

            value = translator.translateXID(request.crtc.xid);
            RawCRTC crtc = new RawCRTC(value);

            value = translator.translateXID(request.mode.xid);
            RawMODE mode = new RawMODE(value);

            RawOUTPUT[] outputs = new RawOUTPUT[request.outputs.length];
            for (int i = 0; i < outputs.length; ++i)
            {
                value = translator.translateXID(request.outputs[i].xid);
                outputs[i] = new RawOUTPUT(value);
            }

            return new RawRRSetCrtcConfigRequest(translator.getClientIndex(), translator.getSequenceNumber(), crtc, request.timestamp, request.configTimestamp, 
                request.x, request.y, mode, request.rotation, outputs);
        }
    };

    public RRSetCrtcConfigRequestEnvelope(RawRRSetCrtcConfigRequest request)
    {
        super(request);
    }

    /**
     * Answers true, as the factory does, so both ways of asking about this request type agree.
     */
    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    @Override
    public int getSize()
    {
        return RRSetCrtcConfigRequestEnvelope.getSize(this.request);
    }

    /**
     * Reads the body that follows the header, so input must be positioned on the crtc field.
     * length is the request length in 4-byte units and determines how many outputs are read.
     * Fields are read in wire order, and the two pad bytes after rotation are skipped rather than
     * stored.
     */
    public static RRSetCrtcConfigRequestEnvelope readBody(int clientIndex, long sequenceNumber, int length, XByteBuffer input) throws ErrorException
    {
        // crtc
        int aCrtc = input.getCARD32asInt();
        RawCRTC crtc = new RawCRTC(aCrtc);

        // timestamp
        int aTimestamp = input.getCARD32asInt();
        RawTIMESTAMP timestamp = new RawTIMESTAMP(aTimestamp);

        // configTimestamp
        int aConfigTimestamp = input.getCARD32asInt();
        RawTIMESTAMP configTimestamp = new RawTIMESTAMP(aConfigTimestamp);

        // x
        short x = input.getINT16();

        // y
        short y = input.getINT16();

        // mode
        int aMode = input.getCARD32asInt();
        RawMODE mode = new RawMODE(aMode);

        // rotation
        int aRotation = input.getCARD16();
        RawROTATION rotation = new RawROTATION(aRotation);

        // PAD.
        input.skipPAD8(2);

        // outputs
        RawOUTPUT[] outputs = new RawOUTPUT[length - 7];
        // The fixed 28 bytes make up 7 units and every remaining unit is one output, so a length
        // of 9 gives 2 outputs. With 21 or more outputs, all 4*n bytes are copied in one get and
        // each value is assembled by hand in the buffer's byte order. With fewer, each output is
        // read one CARD32 at a time. Both paths yield the same values.
        if (outputs.length >= 21)
        {
            int index = 0;
            byte[] data = new byte[4 * outputs.length];
            input.get(data);

            // In little-endian order the first byte is the lowest, so the bytes 01 00 00 00 make
            // 1. The else branch treats the first byte as the highest, so the same bytes make
            // 0x01000000.
            if (input.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int i = 0; i < outputs.length; ++i)
                {
                    int times = 0;
                    times = data[index++] & 255;
                    times |= (data[index++] & 255) << 8;
                    times |= (data[index++] & 255) << 16;
                    times |= (data[index++] & 255) << 24;
                    int aOutputs = times;
                    outputs[i] = new RawOUTPUT(aOutputs);
                }
            }
            else
            {
                for (int i = 0; i < outputs.length; ++i)
                {
                    int times = 0;
                    times = (data[index++] & 255) << 24;
                    times |= (data[index++] & 255) << 16;
                    times |= (data[index++] & 255) << 8;
                    times |= data[index++] & 255;
                    int aOutputs = times;
                    outputs[i] = new RawOUTPUT(aOutputs);
                }
            }
        }
        else
        {
            for (int i = 0; i < outputs.length; ++i)
            {
                int aOutputs = input.getCARD32asInt();
                outputs[i] = new RawOUTPUT(aOutputs);
            }
        }

        RawRRSetCrtcConfigRequest request = new RawRRSetCrtcConfigRequest(clientIndex, sequenceNumber, crtc, timestamp, configTimestamp, x, y, mode, rotation, outputs);
        return new RRSetCrtcConfigRequestEnvelope(request);
    }

    /**
     * Writes the body fields in the order readBody reads them. The two pad bytes after rotation
     * place the first output at byte 28 of the request. The caller must supply room for getSize
     * minus 4 bytes.
     */
    public static void writeBody(RawRRSetCrtcConfigRequest request, XByteBuffer output)
    {
        // crtc
        output.putCARD32asInt(request.crtc.xid);

        // timestamp
        output.putCARD32asInt(request.timestamp.value);

        // configTimestamp
        output.putCARD32asInt(request.configTimestamp.value);

        // x
        output.putINT16(request.x);

        // y
        output.putINT16(request.y);

        // mode
        output.putCARD32asInt(request.mode.xid);

        // rotation
        output.putCARD16(request.rotation.rotation);

        // PAD.
        output.putPAD8(2);

        // outputs
        if (request.outputs.length >= 21)
        {
            // With 21 or more outputs, the XIDs are packed into one array and written with a
            // single put. The bytes are laid out by hand in the buffer's byte order, mirroring the
            // bulk read in readBody.
            int index = 0;
            byte[] data = new byte[4 * request.outputs.length];
            if (output.order() == ByteOrder.LITTLE_ENDIAN)
            {
                for (int i = 0; i < request.outputs.length; ++i)
                {
                    data[index++] = (byte)(request.outputs[i].xid);
                    data[index++] = (byte)(request.outputs[i].xid >> 8);
                    data[index++] = (byte)(request.outputs[i].xid >> 16);
                    data[index++] = (byte)(request.outputs[i].xid >> 24);
                }
            }
            else
            {
                for (int i = 0; i < request.outputs.length; ++i)
                {
                    data[index++] = (byte)(request.outputs[i].xid >> 24);
                    data[index++] = (byte)(request.outputs[i].xid >> 16);
                    data[index++] = (byte)(request.outputs[i].xid >> 8);
                    data[index++] = (byte)(request.outputs[i].xid);
                }
            }
            output.put(data);
        }
        else
        {
            // Fewer than 21 outputs are written one at a time; both branches produce the same
            // bytes.
            for (int i = 0; i < request.outputs.length; ++i)
            {
                output.putCARD32asInt(request.outputs[i].xid);
            }
        }
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // The size from getSize includes the 4-byte header, which is not written here, so only the
        // body is reserved: 36 - 4 = 32 bytes for 2 outputs.
        int writeLength = RRSetCrtcConfigRequestEnvelope.getSize(this.request) - 4;
        XByteBuffer buffer = output.need(writeLength);
        RRSetCrtcConfigRequestEnvelope.writeBody(this.request, buffer);
    }

    /**
     * Reads fields from the compressed stream in exactly the order encode wrote them. A change to
     * either side must be matched on the other, or every later field in the stream shifts. The
     * client index is taken from clientCache, not from the stream.
     */
    public static RRSetCrtcConfigRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer decodeBuffer)
    {
        // This is the length encode sent, in 4-byte units. As in readBody, length minus 7 gives
        // the number of outputs.
        int length = decodeBuffer.decodeLength();

        // crtc
        int aCrtc; 
        // A flag of 1 means the XID was written in full as 32 bits. A flag of 0 means its top
        // three bits were clear, so only 29 bits were sent.
        if (decodeBuffer.readLowOrderNBits(1) == 1)
        {
            aCrtc = decodeBuffer.decodeCARD32asInt(32);
        }
        else
        {
            aCrtc = decodeBuffer.decodeCARD32asInt(29);
        }
        RawCRTC crtc = new RawCRTC(aCrtc);

        // timestamp
        int aTimestamp; 
        // Both timestamps pass through the same timestampCache in the client's common request
        // cache. The decoder's cache therefore has to see the same values, in the same order, as
        // the encoder's to stay in step.
        aTimestamp = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
        RawTIMESTAMP timestamp = new RawTIMESTAMP(aTimestamp);

        // configTimestamp
        int aConfigTimestamp; 
        aConfigTimestamp = decodeBuffer.decodeCARD32asInt(clientCache.requestCache.commonCache.timestampCache, 32);
        RawTIMESTAMP configTimestamp = new RawTIMESTAMP(aConfigTimestamp);

        // x 
        short x = decodeBuffer.decodeINT16();

        // y 
        short y = decodeBuffer.decodeINT16();

        // mode
        int aMode; 
        if (decodeBuffer.readLowOrderNBits(1) == 1)
        {
            aMode = decodeBuffer.decodeCARD32asInt(32);
        }
        else
        {
            aMode = decodeBuffer.decodeCARD32asInt(29);
        }
        RawMODE mode = new RawMODE(aMode);

        // rotation
        int aRotation; 
        // Rotation arrives as 16 bits when flagged and as 6 bits otherwise, matching the 0x3f test
        // in encode.
        if (decodeBuffer.readLowOrderNBits(1) == 1)
        {
            aRotation = decodeBuffer.decodeCARD16(16);
        }
        else
        {
            aRotation = decodeBuffer.decodeCARD16(6);
        }
        RawROTATION rotation = new RawROTATION(aRotation);

        // outputs
        int aOutputs; 
        // The pad bytes have no counterpart in the compressed stream, so outputs follow rotation
        // directly, each with its own size flag.
        RawOUTPUT[] outputs = new RawOUTPUT[length - 7];
        for (int i = 0; i < outputs.length; ++i)
        {
            if (decodeBuffer.readLowOrderNBits(1) == 1)
            {
                aOutputs = decodeBuffer.decodeCARD32asInt(32);
            }
            else
            {
                aOutputs = decodeBuffer.decodeCARD32asInt(29);
            }

            outputs[i] = new RawOUTPUT(aOutputs);
        }

        RawRRSetCrtcConfigRequest request = new RawRRSetCrtcConfigRequest(clientCache.index, sequenceNumber, crtc, timestamp, configTimestamp, x, y, mode, rotation, outputs);
        return new RRSetCrtcConfigRequestEnvelope(request);
    }

    /**
     * Writes the length and then every field to the compressed stream, in the order decode reads
     * them back.
     */
    public static void encode(RawRRSetCrtcConfigRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer)
    {
        // The length is expressed in 4-byte units, so 36 bytes >> 2 = 9.
        int length = RRSetCrtcConfigRequestEnvelope.getSize(request) >> 2;
        encodeBuffer.encodeLength(length);

        // crtc
        if ((request.crtc.xid & 0xe0000000) != 0)
        {
            // The mask 0xe0000000 tests the top three bits. An XID such as 0x00400001 has them
            // clear and is sent as flag 0 plus 29 bits, while 0x20000000 needs flag 1 and all 32
            // bits.
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.crtc.xid, 32);
        }
        else
        {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.crtc.xid, 29);
        }

        // timestamp
        encodeBuffer.encodeCARD32asInt(request.timestamp.value, clientCache.requestCache.commonCache.timestampCache, 32);

        // configTimestamp
        encodeBuffer.encodeCARD32asInt(request.configTimestamp.value, clientCache.requestCache.commonCache.timestampCache, 32);

        // x
        encodeBuffer.encodeINT16(request.x);

        // y
        encodeBuffer.encodeINT16(request.y);

        // mode
        if ((request.mode.xid & 0xe0000000) != 0)
        {
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD32asInt(request.mode.xid, 32);
        }
        else
        {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD32asInt(request.mode.xid, 29);
        }

        // rotation
        if ((request.rotation.rotation & ~0x3f) != 0)
        {
            // Rotations up to 63 fit in 6 bits. Any bit above 0x3f, for example the value 64,
            // forces the flagged 16-bit form.
            encodeBuffer.writeLowOrderNBits(1, 1);
            encodeBuffer.encodeCARD16(request.rotation.rotation, 16);
        }
        else
        {
            encodeBuffer.writeLowOrderNBits(0, 1);
            encodeBuffer.encodeCARD16(request.rotation.rotation, 6);
        }

        // outputs
        for (int i = 0; i < request.outputs.length; ++i)
        {
            // Each output carries its own flag, so one large XID in the list does not widen the
            // others.
            if ((request.outputs[i].xid & 0xe0000000) != 0)
            {
                encodeBuffer.writeLowOrderNBits(1, 1);
                encodeBuffer.encodeCARD32asInt(request.outputs[i].xid, 32);
            }
            else
            {
                encodeBuffer.writeLowOrderNBits(0, 1);
                encodeBuffer.encodeCARD32asInt(request.outputs[i].xid, 29);
            }
        }
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encodeBuffer)
    {
        RRSetCrtcConfigRequestEnvelope.encode(this.request, clientCache, requestCache, encodeBuffer);
    }
};
