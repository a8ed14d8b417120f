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
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGLX_PIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.GLX.RawGL_CreateGLXPixmap;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPIXMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.request.GLX.RawGLXCreateGLXPixmapRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * The <code>GLXCreateGLXPixmapRequestEnvelope</code> class provides functionality for reading and writing
 * X GLX CreateGLXPixmap requests (major opcode: GLX, minor opcode: GLX_CreateGLXPixmap).
 *
 * @see RawGLXCreateGLXPixmapRequest
 */
public final class GLXCreateGLXPixmapRequestEnvelope extends XRequestEnvelope<RawGLXCreateGLXPixmapRequest>
{
    /**
     * The request factory for creating and reading/decoding X GLX CreateGLXPixmap
     * request envelopes.
     */
    public static final IRequestFactory<RawGLXCreateGLXPixmapRequest> factory =
        new IRequestFactory<RawGLXCreateGLXPixmapRequest>()
        {
            // The factory only supplies dispatch keys and flags, and hands construction, reading
            // and decoding to the static methods of this class.
            @Override
            public OpCode getMajorOpCode() { return OpCode.GLX; }
            @Override
            public Enum getMinorOpCode() { return GLXOpCode.GLX_CreateGLXPixmap; }
            @Override
            public boolean hasSequenceNumber() { return true; }
            @Override
            public boolean isSynchronous() { return false; }
            @Override
            public GLXCreateGLXPixmapRequestEnvelope create(RawGLXCreateGLXPixmapRequest request) {
                return new GLXCreateGLXPixmapRequestEnvelope(request);
            }
            @Override
            public GLXCreateGLXPixmapRequestEnvelope readBody(int clientIndex, long sequenceNumber,
                byte detail, int length, XByteBuffer buffer) throws ErrorException {
                // detail and length are not used here, because readBody always reads exactly four
                // CARD32 fields.
                return GLXCreateGLXPixmapRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
            }
            @Override
            public GLXCreateGLXPixmapRequestEnvelope decode(long sequenceNumber,
                                                            SequenceNumberQueueEntry requestCache,
                                                            ForwarderClientState clientCache,
                                                            XDecodeBuffer buffer) {
                return GLXCreateGLXPixmapRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
            }
            @Override
            public RawGLXCreateGLXPixmapRequest translate(RawGLXCreateGLXPixmapRequest request,
                                                          ITranslator translator) {
                // The visual goes through translateVisual, while the pixmap and the GLX pixmap go
                // through translateXID. screen is copied unchanged.
                final int vid_xid = translator.translateVisual(request.data.vid.xid);
                final RawVISUALID vid = new RawVISUALID(vid_xid);

                final int pid_xid = translator.translateXID(request.data.pid.xid);
                final RawPIXMAP pid = new RawPIXMAP(pid_xid);

                final int gpix_xid = translator.translateXID(request.data.gpix.xid);
                final RawGLX_PIXMAP gpix = new RawGLX_PIXMAP(gpix_xid);

                final RawGL_CreateGLXPixmap data =
                          new RawGL_CreateGLXPixmap(vid, pid, gpix);

                // The rebuilt request takes its client index and sequence number from the
                // translator, not from the incoming request.
                return new RawGLXCreateGLXPixmapRequest(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.screen,
                    data
                );
            }
        };

    /** Static creation method building the request and its envelope. */
    public static GLXCreateGLXPixmapRequestEnvelope create(
            int clientIndex, long sequenceNumber,
            int screen,
            RawGL_CreateGLXPixmap data) {
        final RawGLXCreateGLXPixmapRequest request =
                  new RawGLXCreateGLXPixmapRequest(clientIndex, sequenceNumber, screen, data);
        return new GLXCreateGLXPixmapRequestEnvelope(request);
    }

    /** Reads the request body from the supplied buffer. */
    public static GLXCreateGLXPixmapRequestEnvelope readBody(int clientIndex,
                                                             long sequenceNumber,
                                                             XByteBuffer buffer)
            throws ErrorException {
        // The wire order is screen, vid, pid, gpix, at 4 bytes each, and writeBody must put the
        // fields in this same order.
        final int screen =
                      buffer.getCARD32asInt();

        final int vid_xid =
                  buffer.getCARD32asInt();
        final RawVISUALID vid = new RawVISUALID(vid_xid);

        final int pid_xid =
                  buffer.getCARD32asInt();
        final RawPIXMAP pid = new RawPIXMAP(pid_xid);

        final int gpix_xid =
                  buffer.getCARD32asInt();
        final RawGLX_PIXMAP gpix = new RawGLX_PIXMAP(gpix_xid);

        final RawGL_CreateGLXPixmap data =
                  new RawGL_CreateGLXPixmap(vid, pid, gpix);

        final RawGLXCreateGLXPixmapRequest request =
                  new RawGLXCreateGLXPixmapRequest(clientIndex, sequenceNumber, screen, data);

        return new GLXCreateGLXPixmapRequestEnvelope(request);
    }

    /** Writes the request body into the supplied buffer. */
    public static void writeBody(RawGLXCreateGLXPixmapRequest request,
                                 XByteBuffer buffer) {
        // This must match the order readBody reads: four CARD32 fields make 16 bytes, which is the
        // amount reserved by need(16).
        buffer.putCARD32asInt(
                      request.screen);

        buffer.putCARD32asInt(
                      request.data.vid.xid);

        buffer.putCARD32asInt(
                      request.data.pid.xid);

        buffer.putCARD32asInt(
                      request.data.gpix.xid);
    }

    /**
     * This is the inverse of encode. Fields must be read in the order, with the flag bits, bit
     * widths and caches that encode used, or every later field in the stream is misread. The
     * client index comes from clientCache.index, not from a parameter.
     */
    public static GLXCreateGLXPixmapRequestEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer) {
        
        // Fields[0] screen
        final int screen =
            buffer.decodeCARD32asInt();
        
        // Fields[1] vid
        final int vid_xid;
        // A 1-bit flag precedes each XID and selects whether 32 or 29 bits follow. vid is read
        // through visualCache and pid through drawableCache, as encode writes them.
        if (buffer.readLowOrderNBits(1) == 1) {
            // flag set: value uses the top 3 bits, decode all 32 bits
            vid_xid = buffer.decodeCARD32asInt(clientCache.requestCache.visualCache, 32);
        } else {
            // flag clear: value fits in 29 bits
            vid_xid = buffer.decodeCARD32asInt(clientCache.requestCache.visualCache, 29);
        }
        final RawVISUALID vid = new RawVISUALID(vid_xid);
        
        // Fields[2] pid
        final int pid_xid;
        if (buffer.readLowOrderNBits(1) == 1) {
            // flag set: value uses the top 3 bits, decode all 32 bits
            pid_xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 32);
        } else {
            // flag clear: value fits in 29 bits
            pid_xid = buffer.decodeCARD32asInt(clientCache.requestCache.drawableCache, 29);
        }
        final RawPIXMAP pid = new RawPIXMAP(pid_xid);
        
        // Fields[3] gpix
        final int gpix_xid;
        // gpix uses no cache on either side, so a cache added on only one side would put the two
        // streams out of step.
        if (buffer.readLowOrderNBits(1) == 1) {
            // flag set: value uses the top 3 bits, decode all 32 bits
            gpix_xid = buffer.decodeCARD32asInt(32);
        } else {
            // flag clear: value fits in 29 bits
            gpix_xid = buffer.decodeCARD32asInt(29);
        }
        final RawGLX_PIXMAP gpix = new RawGLX_PIXMAP(gpix_xid);
        
        final RawGL_CreateGLXPixmap data =
                  new RawGL_CreateGLXPixmap(vid, pid, gpix);

        final RawGLXCreateGLXPixmapRequest request =
                  new RawGLXCreateGLXPixmapRequest(clientCache.index, sequenceNumber, screen, data);
        
        return new GLXCreateGLXPixmapRequestEnvelope(request);
    }
    
    /**
     * This compresses the request field by field. screen is a plain CARD32, and each XID is
     * written as a flag bit followed by its value. The mask 0xE0000000 tests the top 3 bits, so
     * 0x1FFFFFFF writes flag 0 and 29 bits, while 0x20000000 writes flag 1 and 32 bits.
     */
    public static void encode(RawGLXCreateGLXPixmapRequest request,
            ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer) {
        
        // Fields[0] screen
        buffer.encodeCARD32asInt(request.screen);
        
        // Fields[1] vid
        if ((request.data.vid.xid & 0xE0000000) != 0) {
            // top 3 bits in use: set flag and encode all 32 bits
            buffer.writeLowOrderNBits(1, 1);
            // decode reads vid with visualCache, so both methods must name the same cache for this
            // field.
            buffer.encodeCARD32asInt(request.data.vid.xid, clientCache.requestCache.visualCache, 32);
        } else {
            // value fits in 29 bits
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.data.vid.xid, clientCache.requestCache.visualCache, 29);
        }
        
        // Fields[2] pid
        if((request.data.pid.xid & 0xE0000000) != 0) {
            // top 3 bits in use: set flag and encode all 32 bits
            buffer.writeLowOrderNBits(1, 1);
            // decode reads pid with drawableCache, so both methods must name the same cache for
            // this field.
            buffer.encodeCARD32asInt(request.data.pid.xid, clientCache.requestCache.drawableCache, 32);
        } else {
            // value fits in 29 bits
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.data.pid.xid, clientCache.requestCache.drawableCache, 29);
        }
        
        // Fields[3] gpix
        if((request.data.gpix.xid & 0xE0000000) != 0) {
            // top 3 bits in use: set flag and encode all 32 bits
            buffer.writeLowOrderNBits(1, 1);
            buffer.encodeCARD32asInt(request.data.gpix.xid, 32);
        } else {
            // value fits in 29 bits
            buffer.writeLowOrderNBits(0, 1);
            buffer.encodeCARD32asInt(request.data.gpix.xid, 29);
        }
        
    }
    
    /**
     * Constructor, builds a X GLX CreateGLXPixmap request envelope,
     * encapsulating the supplied rawRequest.
     *
     * @param rawRequest The protocol data to be encapsulated in the request envelope.
     *
     * @see RawGLXCreateGLXPixmapRequest
     */
	public GLXCreateGLXPixmapRequestEnvelope(RawGLXCreateGLXPixmapRequest rawRequest)
	{
		super(rawRequest);
	}

    /**
     * This is the 16 body bytes from writeBody plus the 4-byte request header: 4 + 16 = 20.
     */
    @Override
    public int getSize()
    {
        return 20;
    }

    /** Writes the request body into the output buffer. */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> obuffer) {
        // The reservation covers exactly the four CARD32 writes, and it must change together with
        // getSize.
        final XByteBuffer buffer         = obuffer.need(16);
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
