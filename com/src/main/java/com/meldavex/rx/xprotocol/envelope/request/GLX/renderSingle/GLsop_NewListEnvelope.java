/*
 * Carries the GLX single-op request that starts a list. It moves three 32-bit fields (tag, list,
 * mode) between a RawGLsop_NewList and either plain wire bytes through readBody/writeBody or the
 * compressed stream through decode/encode. Every reader builds the raw request from those fields
 * plus a client index and sequence number and wraps it in a new envelope. The static factory ties
 * the request to the GLX major opcode and its minor opcode, reports it as sequenced but not
 * synchronous, and hands parsing to the static methods, so the field order must be the same in
 * every reader and writer.
 */
package com.meldavex.rx.xprotocol.envelope.request.GLX.renderSingle;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.GLX.renderSingle.RawGLsop_NewList;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.GLX.protocol.GLXOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class GLsop_NewListEnvelope extends XRequestEnvelope<RawGLsop_NewList> {
	
	/**
	 * Builds an envelope directly from the list and mode values, without reading any buffer.
	 */
	public static GLsop_NewListEnvelope create(int clientIndex, long sequenceNumber, int tag, int list, int mode) {
        final RawGLsop_NewList request = new RawGLsop_NewList(clientIndex, sequenceNumber, tag, list, mode);

        return new GLsop_NewListEnvelope(request);
	}
	
	public static GLsop_NewListEnvelope readBody(
			int clientIndex,
			long sequenceNumber,
			XByteBuffer buffer) throws ErrorException
	{
		// Read order is tag, list, mode, 4 bytes each. writeBody must write them in the same
		// order, or list and mode would swap on the way back.
		final int tag = buffer.getCARD32asInt();
		final int list = buffer.getCARD32asInt();
		final int mode = buffer.getCARD32asInt();
		
		final RawGLsop_NewList request = new RawGLsop_NewList(clientIndex, sequenceNumber, tag, list, mode);

		return new GLsop_NewListEnvelope(request);
	}

	public static void writeBody(RawGLsop_NewList request, XByteBuffer buffer) {
		// X_GLsop_NewList
		buffer.putCARD32asInt(request.tag);
		// List and mode follow the tag, which makes up the 12 bytes reserved by the instance
		// writeBody.
		buffer.putCARD32asInt(request.list);
		buffer.putCARD32asInt(request.mode);
	}
    
    public static GLsop_NewListEnvelope decode(
            long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            XDecodeBuffer buffer)
    {
        // X_GLsop_NewList
        final int tag = buffer.decodeCARD32asInt();
        // Must mirror encode field for field. A decode call reads back what one encode call wrote,
        // so changing the order on one side only would misassign the values.
        final int list = buffer.decodeCARD32asInt();
        final int mode = buffer.decodeCARD32asInt();

        // The client index is taken from clientCache, not from a parameter as in readBody;
        // requestCache is not read.
        final RawGLsop_NewList request = new RawGLsop_NewList(clientCache.index, sequenceNumber, tag, list, mode);

        return new GLsop_NewListEnvelope(request);
    }

    public static void encode(
            RawGLsop_NewList request,
            ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer)
    {
        // X_GLsop_NewList
        buffer.encodeCARD32asInt(request.tag);
        // Same order as decode: tag, list, mode.
        buffer.encodeCARD32asInt(request.list);
        buffer.encodeCARD32asInt(request.mode);
    }

    /**
     * Handle for this request type. It reports the opcodes and flags and forwards parsing to the
     * static readBody and decode above.
     */
    public static final IRequestFactory<RawGLsop_NewList> factory = new IRequestFactory<RawGLsop_NewList>()
    {
        public OpCode getMajorOpCode() {
            return OpCode.GLX;
        }

        public Enum getMinorOpCode() {
            return GLXOpCode.X_GLsop_NewList;
        }

        public boolean hasSequenceNumber() {
            return true;
        }

        // Reports false, unlike the map-buffer envelope, whose factory reports true.
        public boolean isSynchronous() {
            return false;
        }

        public GLsop_NewListEnvelope create(RawGLsop_NewList request) {
            return new GLsop_NewListEnvelope(request);
        }
        
        public GLsop_NewListEnvelope readBody(
                int clientIndex,
                long sequenceNumber,
                byte detail,
                int bodyLength,
                XByteBuffer buffer) throws ErrorException
        {
            // Detail and bodyLength are not passed on; the body is always the fixed three fields.
            return GLsop_NewListEnvelope.readBody(clientIndex, sequenceNumber, buffer);
        }

        public GLsop_NewListEnvelope decode(
                long sequenceNumber,
                SequenceNumberQueueEntry requestCache,
                ForwarderClientState clientCache,
                XDecodeBuffer buffer)
        {
            return GLsop_NewListEnvelope.decode(sequenceNumber, requestCache, clientCache, buffer);
        }

        // Rebinds the request to the translator's client index and sequence number and copies tag,
        // list and mode as they are.
        @Override
        public RawGLsop_NewList translate(RawGLsop_NewList request, ITranslator translator) {
            return new RawGLsop_NewList(
                    translator.getClientIndex(),
                    translator.getSequenceNumber(),
                    request.tag,
                    request.list,
                    request.mode);
        }
    };

    public GLsop_NewListEnvelope(RawGLsop_NewList request) {
        super(request);
    }

    /**
     * Gives 16 bytes: the 12-byte body written below plus 4 more bytes that writeBody does not
     * write.
     */
    public int getSize() {
    	return 16;
    }

    public void writeBody(OutputBuffer<XByteBuffer> output) {
        // Reserves exactly 12 bytes for the three 4-byte fields before the static writeBody fills
        // them.
        final XByteBuffer buffer = output.need(12);
        writeBody(request, buffer);
    }

    public void encode(
            ForwarderClientState clientCache,
            SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buffer)
    {
        encode(request, clientCache, requestCache, buffer);
    }
}
