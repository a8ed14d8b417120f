/*
 * Carries one XInput2 ChangeCursor request, which names a window, a cursor and a device ID, and
 * converts it between three forms: the raw 12-byte request body, a bit-packed compressed stream,
 * and a translated copy for playback. readBody and the static writeBody handle the uncompressed
 * layout. decode and encode handle the compressed one through the window and cursor caches held in
 * ForwarderClientState. The instance methods pass the wrapped request to the static ones, and the
 * static factory ties the XINPUT major opcode and ChangeCursor minor opcode to these routines.
 */
package com.meldavex.rx.xprotocol.envelope.request.xinput;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2ChangeCursorRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInputOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XInput2ChangeCursorRequestEnvelope extends XRequestEnvelope<RawXInput2ChangeCursorRequest> {
    public XInput2ChangeCursorRequestEnvelope(RawXInput2ChangeCursorRequest request) {
        super(request);
    }

        /**
         * Builds the request from already-typed window and cursor values without touching any
         * buffer.
         */
        public static XInput2ChangeCursorRequestEnvelope create(
            final int clientIndex,
            final long sequenceNumber,
            final RawWINDOW window,
            final RawCURSOR cursor,
            final int deviceID
    ) {
        RawXInput2ChangeCursorRequest request = new RawXInput2ChangeCursorRequest(
                clientIndex,
                sequenceNumber,
                window,
                cursor,
                deviceID
        );
        return new XInput2ChangeCursorRequestEnvelope(request);
    }

    /**
     * Reads the body after the 4-byte header in wire order: window and cursor as 32-bit values,
     * then the device ID as 16 bits, then two pad bytes, 12 bytes in all, in the same order
     * writeBody uses.
     */
    public static XInput2ChangeCursorRequestEnvelope readBody(
            final int clientIndex, final long sequenceNumber, final XByteBuffer buf
    ) throws ErrorException {
        final int window;
        window = (buf.getCARD32asInt());
        final int cursor;
        cursor = (buf.getCARD32asInt());
        final int deviceID;
        deviceID = (buf.getCARD16());
        // Skipping the pad bytes leaves the buffer at the end of the 12-byte body.
        buf.skipPAD8(2);

        RawXInput2ChangeCursorRequest request = new RawXInput2ChangeCursorRequest(
                clientIndex,
                sequenceNumber,
                new RawWINDOW(window),
                new RawCURSOR(cursor),
                deviceID
        );
        return new XInput2ChangeCursorRequestEnvelope(request);
    }

    public static void writeBody(
            final RawXInput2ChangeCursorRequest body, final XByteBuffer buf
    )

    {
        // Writes the same 12-byte layout readBody reads, ending with two pad bytes.
        buf.putCARD32asInt(body.window.xid);
        buf.putCARD32asInt(body.cursor.xid);
        buf.putCARD16(body.deviceID);
        buf.putPAD8(2);
    }

    public static XInput2ChangeCursorRequestEnvelope decode(
            final long sequenceNumber,
            SequenceNumberQueueEntry requestCache,
            ForwarderClientState clientCache,
            final XDecodeBuffer buf
    )

    {
        // A 1-bit flag picks the width: 1 means the value was encoded in 32 bits, 0 means 29 bits.
        // The flag, the width and the window cache must match what encode wrote for this field.
        final int windowtmp = (buf.readLowOrderNBits(1) == 1 ) ? buf.decodeCARD32asInt(clientCache.requestCache.windowCache, 32): buf.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        final int window = windowtmp;
        final int cursortmp = (buf.readLowOrderNBits(1) == 1 ) ? buf.decodeCARD32asInt(clientCache.requestCache.cursorCache, 32): buf.decodeCARD32asInt(clientCache.requestCache.cursorCache, 29);
        final int cursor = cursortmp;
        // The device ID comes last, and the compressed stream carries no pad bytes.
        final int deviceID = buf.decodeCARD16();

        RawXInput2ChangeCursorRequest request = new RawXInput2ChangeCursorRequest(
                clientCache.index,
                sequenceNumber,
                new RawWINDOW(window),
                new RawCURSOR(cursor),
                deviceID
        );
        XInput2ChangeCursorRequestEnvelope envelope = new XInput2ChangeCursorRequestEnvelope(request);
        return envelope;
    }

    public static void encode(
    final RawXInput2ChangeCursorRequest body, ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
            XEncodeBuffer buf)
    {
        // The mask tests the top three bits. If any is set the XID needs all 32 bits, otherwise 29
        // bits are enough. For example 0x00400005 has them clear and goes as flag 0 plus 29 bits,
        // while 0xE0000001 goes as flag 1 plus 32 bits.
        if ((body.window.xid & 0xE0000000) != 0 ) {
            buf.writeLowOrderNBits(1, 1);
            buf.encodeCARD32asInt(body.window.xid , clientCache.requestCache.windowCache, 32);
        } else {
            buf.writeLowOrderNBits(0, 1);
            buf.encodeCARD32asInt(body.window.xid , clientCache.requestCache.windowCache, 29);
        }
        // Same width choice for the cursor, using its own cache so window and cursor values are
        // not mixed.
        if ((body.cursor.xid & 0xE0000000) != 0 ) {
            buf.writeLowOrderNBits(1, 1);
            buf.encodeCARD32asInt(body.cursor.xid , clientCache.requestCache.cursorCache, 32);
        } else {
            buf.writeLowOrderNBits(0, 1);
            buf.encodeCARD32asInt(body.cursor.xid , clientCache.requestCache.cursorCache, 29);
        }
        // The field order window, cursor, device ID must match decode exactly.
        buf.encodeCARD16(body.deviceID );
    }


	@Override
	public int getSize() {
		// 4 header bytes plus three 4-byte words of body, 16 in all.
		return 4 + ((3 * 4));
	}

	@Override
	public void writeBody( OutputBuffer<XByteBuffer> output ) {
		// Reserves only the 12 body bytes, that is getSize minus the header.
		final XByteBuffer buf = output.need( 12 );
		writeBody( request, buf );
	}

    @Override
    public void encode(
        ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache,
        XEncodeBuffer buf
    )

    {
        encode( request, clientCache, requestCache, buf );
    }

	/**
	 * Registers this request as sequence-numbered and asynchronous. Its readBody ignores detail
	 * and remaining because the body has a fixed size.
	 */
	public static final IRequestFactory<RawXInput2ChangeCursorRequest> factory = new IRequestFactory<RawXInput2ChangeCursorRequest>() {

        @Override
        public OpCode getMajorOpCode() {
            return OpCode.XINPUT;
        }

        @Override
        public Enum getMinorOpCode() {
            return XInputOpCode.XInput2ChangeCursor;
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
		public XInput2ChangeCursorRequestEnvelope create(
				RawXInput2ChangeCursorRequest request) {
			return new XInput2ChangeCursorRequestEnvelope(request);
		}

		@Override
        public XInput2ChangeCursorRequestEnvelope readBody(final int clientIndex,
                final long sequenceNumber, final byte detail, final int remaining,
                final XByteBuffer buf) throws ErrorException
        {
            return XInput2ChangeCursorRequestEnvelope.readBody(clientIndex, sequenceNumber, buf);
        }

		@Override
        public XInput2ChangeCursorRequestEnvelope decode(final long sequenceNumber,
                SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache,final XDecodeBuffer buf) {
            return XInput2ChangeCursorRequestEnvelope.decode(sequenceNumber, requestCache,
                    clientCache, buf);
        }

		/* 
		 * DEFAULT TRANSLATOR IMPLEMENTATION
		 */
		@Override
		public RawXInput2ChangeCursorRequest translate(
				RawXInput2ChangeCursorRequest in, ITranslator translator) {
        	// Window and cursor XIDs are mapped through the translator, and the client index and
        	// sequence number come from the translator. The device ID passes unchanged.
        	RawWINDOW translatedWindow = new RawWINDOW(translator.translateXID(in.window.xid));
        	RawCURSOR translatedCursor = new RawCURSOR(translator.translateXID(in.cursor.xid));
			return new RawXInput2ChangeCursorRequest(translator.getClientIndex(), translator.getSequenceNumber(), translatedWindow, translatedCursor, in.deviceID);
		}
	};
}
