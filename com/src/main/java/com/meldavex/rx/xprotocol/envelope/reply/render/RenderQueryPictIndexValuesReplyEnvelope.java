/*
 * Converts a Render QueryPictIndexValues reply between its in-memory form and two byte forms. The
 * reply is a list of pixel values, each paired with a red, green, blue and alpha color of 16 bits
 * per channel. readBody and writeBody use the uncompressed reply layout in an XByteBuffer and
 * honor the buffer's byte order; decode and encode use the compressed stream. The factory binds
 * these methods to the RENDER major opcode and the QueryPictIndexValues minor opcode. The instance
 * methods delegate to the static versions with the wrapped response. Every entry occupies 12 bytes
 * in the uncompressed form.
 */
package com.meldavex.rx.xprotocol.envelope.reply.render;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawCOLOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.render.RawINDEXVALUE;
import com.meldavex.rx.xserver.clientconnector.reply.render.RawRenderQueryPictIndexValuesReply;
import com.meldavex.rx.xserver.extensions.render.request.RenderOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

import java.nio.BufferUnderflowException;
import java.nio.ByteOrder;

public final class RenderQueryPictIndexValuesReplyEnvelope extends XReplyEnvelope<RawRenderQueryPictIndexValuesReply>{
    public static final IReplyFactory<RawRenderQueryPictIndexValuesReply> factory = new IReplyFactory<RawRenderQueryPictIndexValuesReply>() {
        @Override
        public OpCode getMajorOpCode() {
            return OpCode.RENDER;
        }

        @Override
        public Enum getMinorOpCode() {
            return RenderOpCode.QueryPictIndexValues;
        }

        @Override
        public RenderQueryPictIndexValuesReplyEnvelope create(int server, RawRenderQueryPictIndexValuesReply response) {
            return new RenderQueryPictIndexValuesReplyEnvelope(response, server);
        }

        @Override
        public RenderQueryPictIndexValuesReplyEnvelope readBody(int server, int clientId, byte detail, long sequenceNumber, int length, XByteBuffer buf) {
            return RenderQueryPictIndexValuesReplyEnvelope.readBody(server, clientId, sequenceNumber, length, buf);
        }

        @Override
        public RenderQueryPictIndexValuesReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XDecodeBuffer buf) {
            return RenderQueryPictIndexValuesReplyEnvelope.decode(server, request, clientCache, buf);
        }
    };

    /**
     * Adds a 32-byte fixed part to 12 bytes per entry: 4 for the pixel and 2 for each of the four
     * color channels. For example, 10 entries give 32 + 120 = 152 bytes. The entry count here
     * comes from values.length, not from nIndexValues.
     */
    public static int getSize(RawRenderQueryPictIndexValuesReply response) {
        int headerSize = 32;
        int bodySize = 12*response.values.length;
        return headerSize + bodySize;
    }

    public static RenderQueryPictIndexValuesReplyEnvelope create(int server, int clientId, long sequenceNumber, int nIndexValues, RawINDEXVALUE[] values) {
        RawRenderQueryPictIndexValuesReply response = new RawRenderQueryPictIndexValuesReply(clientId, sequenceNumber, nIndexValues, values);
        return new RenderQueryPictIndexValuesReplyEnvelope(response, server);
    }

    public static RenderQueryPictIndexValuesReplyEnvelope readBody(int server, int clientId, long sequenceNumber, int length, XByteBuffer buf) {
        // nIndexValues
        int nIndexValues = buf.getCARD32asInt();
        // Rejects bad counts before the array is allocated. A negative count means the CARD32 was
        // above Integer.MAX_VALUE. A count is also rejected if its 12-byte entries would exceed
        // the 4*length bytes announced in the header. Long arithmetic keeps 12*n from overflowing.
        // With length 6 (24 bytes), 2 entries fit, while 3 entries need 36 bytes and throw.
        if (nIndexValues < 0 || 12L * nIndexValues > 4L * (length & 0xFFFFFFFFL)) {
            throw new BufferUnderflowException();
        }
        // pad
        buf.skipPAD8(20);
        // values
        RawINDEXVALUE[] values = new RawINDEXVALUE[nIndexValues];
        // Five or more entries are read with one bulk get into a 12*n byte array and then
        // assembled by hand. Fewer entries are read field by field through the buffer's typed
        // getters. Both paths yield the same values for the same bytes.
        if (values.length >= 5) {
            int ix = 0;
            byte[] data = new byte[12*values.length];
            buf.get(data);
            // The hand assembly must follow the buffer's byte order itself because it bypasses the
            // typed getters. Little-endian puts the lowest byte first: bytes 01 02 03 04 give
            // pixel 0x04030201, and channel bytes 34 12 give 0x1234.
            if (buf.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < values.length; ++i) {
                    // Each byte is masked with 0xFF so that sign extension of negative bytes does
                    // not spill into the higher bits. Channels therefore come out unsigned, in the
                    // range 0 to 65535.
                    int pixel = (data[ix++]&0xFF) | ((data[ix++]&0xFF)<<8) | ((data[ix++]&0xFF)<<16) | ((data[ix++]&0xFF)<<24);
                    int red = (data[ix++]&0xFF) | ((data[ix++]&0xFF)<<8);
                    int green = (data[ix++]&0xFF) | ((data[ix++]&0xFF)<<8);
                    int blue = (data[ix++]&0xFF) | ((data[ix++]&0xFF)<<8);
                    int alpha = (data[ix++]&0xFF) | ((data[ix++]&0xFF)<<8);
                    RawCOLOR color = new RawCOLOR(red, green, blue, alpha);
                    values[i] = new RawINDEXVALUE(pixel, color);
                }
            }
            else {
                // Big-endian puts the highest byte first: bytes 01 02 03 04 give pixel 0x01020304,
                // and channel bytes 12 34 give 0x1234.
                for (int i = 0; i < values.length; ++i) {
                    int pixel = ((data[ix++]&0xFF)<<24) | ((data[ix++]&0xFF)<<16) | ((data[ix++]&0xFF)<<8) | (data[ix++]&0xFF);
                    int red = ((data[ix++]&0xFF)<<8) | (data[ix++]&0xFF);
                    int green = ((data[ix++]&0xFF)<<8) | (data[ix++]&0xFF);
                    int blue = ((data[ix++]&0xFF)<<8) | (data[ix++]&0xFF);
                    int alpha = ((data[ix++]&0xFF)<<8) | (data[ix++]&0xFF);
                    RawCOLOR color = new RawCOLOR(red, green, blue, alpha);
                    values[i] = new RawINDEXVALUE(pixel, color);
                }
            }
        }
        else {
            for (int i = 0; i < values.length; ++i) {
                int pixel = buf.getCARD32asInt();
                int red = buf.getCARD16();
                int green = buf.getCARD16();
                int blue = buf.getCARD16();
                int alpha = buf.getCARD16();
                RawCOLOR color = new RawCOLOR(red, green, blue, alpha);
                values[i] = new RawINDEXVALUE(pixel, color);
            }
        }

        RawRenderQueryPictIndexValuesReply reply = new RawRenderQueryPictIndexValuesReply(clientId, sequenceNumber, nIndexValues, values);
        return new RenderQueryPictIndexValuesReplyEnvelope(reply, server);
    }

    public static void writeBody(RawRenderQueryPictIndexValuesReply response, XByteBuffer buf) {
        // The count written is nIndexValues, while the loops below walk values.length. The reading
        // side sizes its array from this count. The layout mirrors readBody: the count, 20 pad
        // bytes, then 12 bytes per entry.
        buf.putCARD32asInt(response.nIndexValues);
        // pad
        buf.putPAD8(20);
        // values
        if (response.values.length >= 5) {
            int ix = 0;
            byte[] data = new byte[12*response.values.length];

            // Writes the low byte first. Each (byte) cast keeps only the lowest 8 bits of its
            // shifted value, so a channel of 0x1234 is written as 34 12.
            if (buf.order() == ByteOrder.LITTLE_ENDIAN) {
                for (int i = 0; i < response.values.length; ++i) {
                    data[ix++] = (byte)response.values[i].pixel;
                    data[ix++] = (byte)(response.values[i].pixel >> 8);
                    data[ix++] = (byte)(response.values[i].pixel >> 16);
                    data[ix++] = (byte)(response.values[i].pixel >> 24);
                    data[ix++] = (byte)response.values[i].color.red;
                    data[ix++] = (byte)(response.values[i].color.red >> 8);
                    data[ix++] = (byte)response.values[i].color.green;
                    data[ix++] = (byte)(response.values[i].color.green >> 8);
                    data[ix++] = (byte)response.values[i].color.blue;
                    data[ix++] = (byte)(response.values[i].color.blue >> 8);
                    data[ix++] = (byte)response.values[i].color.alpha;
                    data[ix++] = (byte)(response.values[i].color.alpha >> 8);
                }
            }
            else {
                // Writes the high byte first, so a pixel of 0x01020304 is written as 01 02 03 04.
                for (int i = 0; i < response.values.length; ++i) {
                    data[ix++] = (byte)(response.values[i].pixel >> 24);
                    data[ix++] = (byte)(response.values[i].pixel >> 16);
                    data[ix++] = (byte)(response.values[i].pixel >> 8);
                    data[ix++] = (byte)response.values[i].pixel;
                    data[ix++] = (byte)(response.values[i].color.red >> 8);
                    data[ix++] = (byte)response.values[i].color.red;
                    data[ix++] = (byte)(response.values[i].color.green >> 8);
                    data[ix++] = (byte)response.values[i].color.green;
                    data[ix++] = (byte)(response.values[i].color.blue >> 8);
                    data[ix++] = (byte)response.values[i].color.blue;
                    data[ix++] = (byte)(response.values[i].color.alpha >> 8);
                    data[ix++] = (byte)response.values[i].color.alpha;
                }
            }
            buf.put(data);
        }
        else {
            for (int i = 0; i < response.values.length; ++i) {
                buf.putCARD32asInt(response.values[i].pixel);
                buf.putCARD16(response.values[i].color.red);
                buf.putCARD16(response.values[i].color.green);
                buf.putCARD16(response.values[i].color.blue);
                buf.putCARD16(response.values[i].color.alpha);
            }
        }
    }

    public static RenderQueryPictIndexValuesReplyEnvelope decode(int server, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XDecodeBuffer buf) {
        // The compressed form holds the count and then the five fields of each entry in order,
        // with no pad bytes. The client id and sequence number come from clientCache.index and the
        // pending request instead of the stream.
        int nIndexValues = buf.decodeCARD32asInt();
        RawINDEXVALUE[] values = new RawINDEXVALUE[nIndexValues];
        for (int i = 0; i < values.length; ++i) {
            int pixel = buf.decodeCARD32asInt();
            int red = buf.decodeCARD16();
            int green = buf.decodeCARD16();
            int blue = buf.decodeCARD16();
            int alpha = buf.decodeCARD16();
            RawCOLOR color = new RawCOLOR(red, green, blue, alpha);
            values[i] = new RawINDEXVALUE(pixel, color);
        }

        RawRenderQueryPictIndexValuesReply reply = new RawRenderQueryPictIndexValuesReply(clientCache.index, request.sequenceNumber, nIndexValues, values);
        return new RenderQueryPictIndexValuesReplyEnvelope(reply, server);
    }

    public static void encode(RawRenderQueryPictIndexValuesReply response, SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer buf) {
        // Writes fields in the exact order decode reads them, so a change on one side must be
        // repeated on the other.
        buf.encodeCARD32asInt(response.nIndexValues);
        for (int i = 0; i < response.values.length; ++i) {
            buf.encodeCARD32asInt(response.values[i].pixel);
            buf.encodeCARD16(response.values[i].color.red);
            buf.encodeCARD16(response.values[i].color.green);
            buf.encodeCARD16(response.values[i].color.blue);
            buf.encodeCARD16(response.values[i].color.alpha);
        }
    }

    public RenderQueryPictIndexValuesReplyEnvelope(RawRenderQueryPictIndexValuesReply response, int server) {
        super(response, server);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Requests every byte except the first 8 of the header, which writeBody does not emit.
        XByteBuffer buf = output.need(getSize()-8);
        writeBody(response, buf);
    }

    @Override
    public void encode(SequenceNumberQueueEntry request, ForwarderClientState clientCache, XEncodeBuffer buf) {
        encode(response, request, clientCache, buf);
    }
}
