/*
 * Handles a GLX CopyContext request, which names a source and a destination context plus two
 * 32-bit words, bits and tag. The factory dispatches on GLX opcodes to static read, write, decode
 * and encode helpers, and its translate remaps both context XIDs for replay. The body is a fixed
 * 16 bytes, so the reader needs no length and does no bound check, and sizes are constants rather
 * than computed.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCopyContextRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLXCopyContextRequestEnvelope extends XRequestEnvelope<RawGLXCopyContextRequest> {
    /**
     * Registered handler: sequenced and not synchronous; its readBody drops both detail and
     * length, since the fixed layout needs neither.
     */
    public static final IRequestFactory<RawGLXCopyContextRequest> factory = new IRequestFactory<RawGLXCopyContextRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        @Override
        public Enum getMinorOpCode() {
            return GLXOpCode.GLX_CopyContext;
        }

        @Override
        public boolean hasSequenceNumber() {
            return true;
        }

        @Override
        public boolean isSynchronous() {
            return false;
        }

        @Override
        public GLXCopyContextRequestEnvelope create(RawGLXCopyContextRequest request) {
            return new GLXCopyContextRequestEnvelope(request);
        }

        @Override
        public GLXCopyContextRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte detail, int length, XByteBuffer buffer) throws ErrorException {
            return GLXCopyContextRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        @Override
        public GLXCopyContextRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
            return GLXCopyContextRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        @Override
        public RawGLXCopyContextRequest translate(RawGLXCopyContextRequest request, ITranslator translator) {
            int xid = translator.translateXID(request.sid.xid);
            RawGLX_CONTEXT sid = new RawGLX_CONTEXT(xid);
            int xid1 = translator.translateXID(request.did.xid);
            RawGLX_CONTEXT did = new RawGLX_CONTEXT(xid1);
            return new RawGLXCopyContextRequest(translator.getClientIndex(), translator.getSequenceNumber(), sid, did, request.bits, request.tag);
        }
    };

    public static GLXCopyContextRequestEnvelope create(int clientIndex, long sequenceNumber, RawGLX_CONTEXT sid, RawGLX_CONTEXT did, int bits, int tag) {
        RawGLXCopyContextRequest request = new RawGLXCopyContextRequest(clientIndex, sequenceNumber, sid, did, bits, tag);
        return new GLXCopyContextRequestEnvelope(request);
    }

    /**
     * Reads four CARD32 words in the order source, destination, bits, tag, the same order
     * writeBody writes them.
     */
    public static GLXCopyContextRequestEnvelope readBody(int clientIndex, long sequenceNumber, XByteBuffer buffer) throws ErrorException {
        RawGLX_CONTEXT sid;
        int xid = buffer.getCARD32asInt();
        sid = new RawGLX_CONTEXT(xid);
        RawGLX_CONTEXT did;
        int xid1 = buffer.getCARD32asInt();
        did = new RawGLX_CONTEXT(xid1);
        int bits;
        bits = buffer.getCARD32asInt();
        int tag;
        tag = buffer.getCARD32asInt();
        RawGLXCopyContextRequest request = new RawGLXCopyContextRequest(clientIndex, sequenceNumber, sid, did, bits, tag);
        return new GLXCopyContextRequestEnvelope(request);
    }

    public static void writeBody(RawGLXCopyContextRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.sid.xid);
        buffer.putCARD32asInt(request.did.xid);
        buffer.putCARD32asInt(request.bits);
        buffer.putCARD32asInt(request.tag);
    }

    public static GLXCopyContextRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer) {
        // Each context id is preceded by a one-bit width flag: 1 means 32 bits follow, 0 means 29.
        // The source is read before the destination, matching encode.
        int xid = ((buffer.readLowOrderNBits(1)) == 1) ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
        RawGLX_CONTEXT sid = new RawGLX_CONTEXT(xid);
        int xid1 = ((buffer.readLowOrderNBits(1)) == 1) ? buffer.decodeCARD32asInt(32) : buffer.decodeCARD32asInt(29);
        RawGLX_CONTEXT did = new RawGLX_CONTEXT(xid1);
        int bits = buffer.decodeCARD32asInt();
        int tag = buffer.decodeCARD32asInt();
        RawGLXCopyContextRequest request = new RawGLXCopyContextRequest(clientCache.index, sequenceNumber, sid, did, bits, tag);
        return new GLXCopyContextRequestEnvelope(request);
    }

    public static void encode(RawGLXCopyContextRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        // An id with any of its top three bits set (mask 0xE0000000) needs flag 1 and all 32 bits;
        // otherwise flag 0 and 29 bits suffice. Example: 0x04000002 costs 30 bits, while
        // 0xA0000002 costs 33.
        if((request.sid.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.sid.xid, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.sid.xid, 29);
        }
        if((request.did.xid & 0xE0000000) != 0) {
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.did.xid, 32);
        } else {
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.did.xid, 29);
        }
        buffer.encodeCARD32asInt(request.bits);
        buffer.encodeCARD32asInt(request.tag);
    }

    public GLXCopyContextRequestEnvelope(RawGLXCopyContextRequest request) {
        super(request);
    }

    /**
     * Fixed total of 20 bytes: the four 4-byte fields plus 4 bytes that writeBody does not write.
     */
    @Override
    public int getSize() {
        return 20;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // 16 is the four CARD32 fields writeBody puts, which is getSize() less 4; both numbers
        // must change together if a field is added.
        XByteBuffer buffer = output.need(16);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer) {
        encode(request, clientCache, requestCache, buffer);
    }
}
