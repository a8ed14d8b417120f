/*
 * Carries the GLX VendorPrivateWithReply reply as an opaque byte array and never parses its
 * fields. The wire path copies the whole body after the 8-byte header into data, and writeBody
 * puts it back unchanged. The compressed path sends the extra-length count first and then the
 * bytes, so decode can size the array before reading. getSize, encode and readBody share one size
 * rule: data holds 24 + 4 × replyLength bytes.
 */
package com.meldavex.rx.xprotocol.envelope.reply.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XReplyEnvelope;
import com.meldavex.rx.xprotocol.factory.reply.IReplyFactory;
import com.meldavex.rx.xserver.clientconnector.reply.GLX.RawGLXVendorPrivateWithReplyReply;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXVendorPrivateWithReplyReplyEnvelope extends XReplyEnvelope<RawGLXVendorPrivateWithReplyReply> {

    /**
     * Unlike some factories, this one passes replyLength on, since it alone decides how many
     * opaque bytes readBody copies.
     */
    public final static IReplyFactory<RawGLXVendorPrivateWithReplyReply> factory = new IReplyFactory<RawGLXVendorPrivateWithReplyReply>() {

        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_VendorPrivateWithReply;
        }

        public GLXVendorPrivateWithReplyReplyEnvelope create(int serverIndex, RawGLXVendorPrivateWithReplyReply response) {
            return new GLXVendorPrivateWithReplyReplyEnvelope(response, serverIndex);
        }

        @Override
        public GLXVendorPrivateWithReplyReplyEnvelope readBody(int serverIndex, int clientIndex, byte originalData, long sequenceNumber, int replyLength, XByteBuffer buffer) {
            return GLXVendorPrivateWithReplyReplyEnvelope.readBody(serverIndex, clientIndex, sequenceNumber, replyLength, buffer);
        }

        public GLXVendorPrivateWithReplyReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLXVendorPrivateWithReplyReplyEnvelope.decode(serverIndex, requestCache, clientCache, buffer);
        }
    };

    /**
     * data already holds the 24 fixed body bytes, so only the 8-byte header is added, plus
     * padding. For example, replyLength 3 gives 36 data bytes and 8 + 36 + pad(36).
     */
    public static int getSize(RawGLXVendorPrivateWithReplyReply response) {
        int result = 8;
        int data_length = response.data.length;

        result += data_length;
        result += XByteBuffer.pad(data_length);
        return result;
    }

    public static GLXVendorPrivateWithReplyReplyEnvelope create(int serverIndex, int targetIndex, long sequenceNumber, byte[] data) {
        RawGLXVendorPrivateWithReplyReply response = new RawGLXVendorPrivateWithReplyReply(targetIndex, sequenceNumber, data);
        return new GLXVendorPrivateWithReplyReplyEnvelope(response, serverIndex);
    }

    /**
     * Keeps the body opaque: vendor-specific fields are copied as bytes and never read.
     */
    public static GLXVendorPrivateWithReplyReplyEnvelope readBody(int serverIndex, int targetIndex, long sequenceNumber, int replyLength, XByteBuffer buffer) {

        // 24 fixed body bytes plus replyLength extra 4-byte units
        byte[] data = new byte[24 + 4 * replyLength];
        buffer.getLISTofINT8(data, true);
        RawGLXVendorPrivateWithReplyReply response = new RawGLXVendorPrivateWithReplyReply(targetIndex, sequenceNumber, data);
        return new GLXVendorPrivateWithReplyReplyEnvelope(response, serverIndex);
    }

    public static void writeBody(RawGLXVendorPrivateWithReplyReply response, XByteBuffer buffer) {
        // Writes the stored bytes back exactly as they were read.
        buffer.putLISTofINT8(response.data, true);
    }

    public static GLXVendorPrivateWithReplyReplyEnvelope decode(int serverIndex, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {

        // The count comes first because the decoder has no other way to know how many bytes
        // follow; it is in 4-byte units beyond the 24 fixed body bytes.
        int extraLength = buffer.decodeLength();
        byte[] data = buffer.decodeLISTofINT8(24 + 4 * extraLength);

        RawGLXVendorPrivateWithReplyReply response = new RawGLXVendorPrivateWithReplyReply(clientCache.index, requestCache.sequenceNumber, data);
        return new GLXVendorPrivateWithReplyReplyEnvelope(response, serverIndex);
    }

    public static void encode(RawGLXVendorPrivateWithReplyReply response, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        // This undoes readBody's sizing. A 36-byte array is already a multiple of four, so getSize
        // is 44 and (44 - 32) >> 2 = 3. That is the replyLength readBody was given, and decode
        // then asks for 24 + 4 × 3 = 36 bytes.
        int replyLength = (getSize(response) - 32) >> 2;
        buffer.encodeLength(replyLength);
        buffer.encodeLISTofINT8(response.data);
    }

    public GLXVendorPrivateWithReplyReplyEnvelope(RawGLXVendorPrivateWithReplyReply response, int serverIndex) {
        super(response, serverIndex);
    }

    @Override
    public int getSize() {
        return getSize(response);
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> buffer) {
        // Reserves the data plus its padding, which is everything after the 8 header bytes this
        // method does not write.
        XByteBuffer fixed = buffer.need(getSize() - 8);

        writeBody(response, fixed);
    }

    @Override
    public void encode(SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XEncodeBuffer buffer) {
        encode(response, requestCache, clientCache, buffer);
    }
}
