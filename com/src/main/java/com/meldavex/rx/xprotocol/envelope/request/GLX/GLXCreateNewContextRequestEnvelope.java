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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawFBCONFIG;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_CONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreateNewContext;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateNewContextRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The <code>GLXCreateNewContextRequestEnvelope</code> class provides functionality for reading and writing
 * X GLX CreateNewContext requests (major opcode: GLX, minor opcode: GLX_CreateNewContext).
 *
 * @see RawGLXCreateNewContextRequest
 */
public final class GLXCreateNewContextRequestEnvelope extends XRequestEnvelope<RawGLXCreateNewContextRequest>
{
    /**
     * The request factory for creating and reading/decoding X GLX CreateNewContext
     * request envelopes.
     */
    public static final IRequestFactory<RawGLXCreateNewContextRequest> factory =
        new IRequestFactory<RawGLXCreateNewContextRequest>()
        {
            // The factory only supplies dispatch keys and flags, and hands construction, reading
            // and decoding to the static methods of this class.
            @Override
            public OpCode getMajorOpCode() { return OpCode.GLX; }
            @Override
            public Enum getMinorOpCode() { return GLXOpCode.GLX_CreateNewContext; }
            @Override
            public boolean hasSequenceNumber() { return true; }
            @Override
            public boolean isSynchronous() { return false; }
            @Override
            public GLXCreateNewContextRequestEnvelope create(RawGLXCreateNewContextRequest request) {
                return new GLXCreateNewContextRequestEnvelope(request);
            }
            @Override
            public GLXCreateNewContextRequestEnvelope readBody(int clientIndex, long sequenceNumber,
                byte detail, int length, XByteBuffer buffer) throws ErrorException {
                // detail and length are ignored, because readBody always reads a fixed 24-byte
                // body.
                return GLXCreateNewContextRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
            }
            @Override
            public GLXCreateNewContextRequestEnvelope decode(long sequenceNumber,
                                                            SequenceNumberQueueEntry requestCache,
                                                            ForwarderClientState clientCache,
                                                            XDecodeBuffer buffer) {
                return GLXCreateNewContextRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
            }
            @Override
            public RawGLXCreateNewContextRequest translate(RawGLXCreateNewContextRequest request,
                                                          ITranslator translator) {
                // contextID, frameBufferID and sid all go through translateXID, and sid is rebuilt
                // as a RawGLX_CONTEXT. screen, type and direct are copied unchanged.
                final int context_xid = translator.translateXID(request.data.contextID.xid);
                final RawGLX_CONTEXT contextID = new RawGLX_CONTEXT(context_xid);

                final int fb_xid = translator.translateXID(request.data.frameBufferID.xid);
                final RawFBCONFIG frameBufferID = new RawFBCONFIG(fb_xid);

                final int context_sid_xid = translator.translateXID(request.data.sid.xid);
                final RawGLX_CONTEXT sid = new RawGLX_CONTEXT(context_sid_xid);

                final RawGL_CreateNewContext data =
                          new RawGL_CreateNewContext(contextID, frameBufferID,
                                                     request.data.screen,
                                                     request.data.type,
                                                     sid,
                                                     request.data.direct);

                // The client index and sequence number come from the translator, not from the
                // incoming request.
                return new RawGLXCreateNewContextRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    data
                );
            }
        };

    /** Static creation method building the request and its envelope. */
    public static GLXCreateNewContextRequestEnvelope create(
            int clientIndex, long sequenceNumber, RawGL_CreateNewContext data)
    {
        final RawGLXCreateNewContextRequest request =
                  new RawGLXCreateNewContextRequest(clientIndex, sequenceNumber, data);
        return new GLXCreateNewContextRequestEnvelope(request);
    }

    /** Reads the request body from the supplied buffer. */
    public static GLXCreateNewContextRequestEnvelope readBody(int clientIndex,
                                                             long sequenceNumber,
                                                             XByteBuffer buffer)
            throws ErrorException {
        // The wire order is contextID, frameBufferID, screen, type and sid as CARD32 values, then
        // direct as a single CARD8 followed by padding.
        final int context_xid =
                  buffer.getCARD32asInt();
        final RawGLX_CONTEXT contextID = new RawGLX_CONTEXT(context_xid);

        final int fb_xid =
                  buffer.getCARD32asInt();
        final RawFBCONFIG frameBufferID = new RawFBCONFIG(fb_xid);

        final int screen =
                      buffer.getCARD32asInt();

        final int type =
                      buffer.getCARD32asInt();

        final int context_sid_xid =
                  buffer.getCARD32asInt();
        final RawGLX_CONTEXT sid = new RawGLX_CONTEXT(context_sid_xid);

        final int direct =
                  buffer.getCARD8asInt();
                  // The three pad bytes after the 1-byte direct make the body end on a 4-byte
                  // boundary: 5 × 4 + 1 + 3 = 24.
                  buffer.skipPAD8(3);

        final RawGL_CreateNewContext data =
                  new RawGL_CreateNewContext(contextID, frameBufferID, screen, type, sid, direct);

        final RawGLXCreateNewContextRequest request =
                  new RawGLXCreateNewContextRequest(clientIndex, sequenceNumber, data);

        return new GLXCreateNewContextRequestEnvelope(request);
    }

    /** Writes the request body into the supplied buffer. */
    public static void writeBody(RawGLXCreateNewContextRequest request,
                                 XByteBuffer buffer) {
        // The order and sizes here must match readBody. The trailing 3 pad bytes bring the total
        // to 24, which is the amount reserved by need(24).
        buffer.putCARD32asInt(request.data.contextID.xid);
        buffer.putCARD32asInt(request.data.frameBufferID.xid);
        buffer.putCARD32asInt(request.data.screen);
        buffer.putCARD32asInt(request.data.type);
        buffer.putCARD32asInt(request.data.sid.xid);
        buffer.putCARD8asInt(request.data.direct);
        buffer.putPAD8(3);
    }

    /**
     * This is the inverse of encode, and it must read the fields in the same order with the same
     * widths. None of the three XIDs uses a cache here. screen and type are full CARD32 values
     * with no flag bit. direct is decoded against XBoolean, which is the enum class encode uses.
     * The client index comes from clientCache.index.
     */
    public static GLXCreateNewContextRequestEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer) {

        // Fields[0] context
        final int context_xid;
        // A 1-bit flag precedes each XID and selects whether 32 or 29 bits follow, matching the
        // test in encode.
        if (buffer.readLowOrderNBits(1) == 1) {
            // flag set: value uses the top 3 bits, decode all 32 bits
            context_xid = buffer.decodeCARD32asInt(32);
        } else {
            // flag clear: value fits in 29 bits
            context_xid = buffer.decodeCARD32asInt(29);
        }
        final RawGLX_CONTEXT contextID = new RawGLX_CONTEXT(context_xid);

        // Fields[1] frameBufferID
        final int frameBuffer_xid;
        if (buffer.readLowOrderNBits(1) == 1) {
            // flag set: value uses the top 3 bits, decode all 32 bits
            frameBuffer_xid = buffer.decodeCARD32asInt(32);
        } else {
            // flag clear: value fits in 29 bits
            frameBuffer_xid = buffer.decodeCARD32asInt(29);
        }
        final RawFBCONFIG frameBufferID = new RawFBCONFIG(frameBuffer_xid);

        // Fields[2] screen
        final int screen =
                  buffer.decodeCARD32asInt();

        // Fields[3] type
        final int type =
                  buffer.decodeCARD32asInt();

        // Fields[4] sid
        final int context_sid_xid;
        if (buffer.readLowOrderNBits(1) == 1) {
            // flag set: value uses the top 3 bits, decode all 32 bits
            context_sid_xid = buffer.decodeCARD32asInt(32);
        } else {
            // flag clear: value fits in 29 bits
            context_sid_xid = buffer.decodeCARD32asInt(29);
        }
        final RawGLX_CONTEXT sid = new RawGLX_CONTEXT(context_sid_xid);

        // Fields[5] direct
        final int direct =
                  buffer.decodeENUMasInt(XBoolean.class);

        final RawGL_CreateNewContext data =
                  new RawGL_CreateNewContext(contextID, frameBufferID, screen, type, sid, direct);

        final RawGLXCreateNewContextRequest request =
                  new RawGLXCreateNewContextRequest(clientCache.index, sequenceNumber, data);

        return new GLXCreateNewContextRequestEnvelope(request);
    }

    /**
     * This writes each XID as a flag bit and then its value. Using the mask 0xE0000000, 0x00400001
     * gives flag 0 and 29 bits, and 0xE0000000 gives flag 1 and 32 bits. screen and type are
     * always full CARD32 values. direct is written against XBoolean, which is the same class that
     * decode reads with.
     */
    public static void encode(RawGLXCreateNewContextRequest request,
            ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer) {

        // Fields[0] context
        if((request.data.contextID.xid & 0xE0000000) != 0) {
            // top 3 bits in use: set flag and encode all 32 bits
            buffer.writeLowOrderNBits(1, 1);
            // Unlike vid and pid in CreateGLXPixmap, these XIDs pass no cache, and decode does the
            // same.
            buffer.encodeCARD32asInt(request.data.contextID.xid, 32);
        } else {
            // value fits in 29 bits
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.data.contextID.xid, 29);
        }

        // Fields[1] frameBufferID
        if((request.data.frameBufferID.xid & 0xE0000000) != 0) {
            // top 3 bits in use: set flag and encode all 32 bits
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.data.frameBufferID.xid, 32);
        } else {
            // value fits in 29 bits
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.data.frameBufferID.xid, 29);
        }

        // Fields[2] screen
        buffer.encodeCARD32asInt(request.data.screen);

        // Fields[3] type
        buffer.encodeCARD32asInt(request.data.type);

        // Fields[4] sid
        if((request.data.sid.xid & 0xE0000000) != 0) {
            // top 3 bits in use: set flag and encode all 32 bits
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.data.sid.xid, 32);
        } else {
            // value fits in 29 bits
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.data.sid.xid, 29);
        }

        // Fields[5] direct
        buffer.encodeENUMasInt(request.data.direct, XBoolean.class);

    }

    /**
     * Constructor, builds a X GLX CreateNewContext request envelope,
     * encapsulating the supplied rawRequest.
     *
     * @param rawRequest The protocol data to be encapsulated in the request envelope.
     *
     * @see RawGLXCreateNewContextRequest
     */
	public GLXCreateNewContextRequestEnvelope(RawGLXCreateNewContextRequest rawRequest)
	{
		super(rawRequest);
	}

    @Override
    public int getSize()
    {
        // This is the 24 body bytes from writeBody plus the 4-byte request header: 4 + 24 = 28.
        return 28;
    }

    /** Writes the request body into the output buffer. */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> obuffer) {
        // The reservation must equal the 24 bytes that writeBody(request, buffer) puts, including
        // the padding, and it must change together with getSize.
        final XByteBuffer buffer         = obuffer.need(24);
        writeBody(this.request, buffer);
    }

    /**
     * Encodes this envelope into the supplied <code>XEncodeBuffer</code> instance pointed to
     * by the <code>buffer</code> parameter.
     *
     * @param clientCache The forwarder client state.
     * @param requestCache The request cache for the forwarder client.
     * @param buffer The <code>XEncodeBuffer</code> instance.
     */
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer buffer)
    {
        encode(this.request, clientCache, requestCache, buffer);
    }
}
