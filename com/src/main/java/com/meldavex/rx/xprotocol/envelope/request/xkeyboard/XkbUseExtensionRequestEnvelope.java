/*
 * Wraps an XKB UseExtension request (major opcode X_KEYBOARD, minor XkbUseExtension), whose body
 * is just the wanted major and minor version as two CARD16 values. The static factory routes wire
 * bodies to readBody, compressed bodies to decode, and builds playback copies in translate;
 * instance methods delegate to the static writers with the wrapped request. Both the factory and
 * the envelope report the request as synchronous.
 */
package com.meldavex.rx.xprotocol.envelope.request.xkeyboard;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbUseExtensionRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class XkbUseExtensionRequestEnvelope extends XRequestEnvelope<RawXkbUseExtensionRequest>
{
    /**
     * Stateless factory shared across connections; each method only delegates or constructs a new
     * object.
     */
    public final static IRequestFactory<RawXkbUseExtensionRequest> factory = new IRequestFactory<RawXkbUseExtensionRequest>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.X_KEYBOARD;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return XKeyboardOpCode.XkbUseExtension;
        }

        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        // Reported as synchronous here and again in the envelope's own isSynchronous override
        // below.
        @Override
        public boolean isSynchronous()
        {
            return true;
        }

        @Override
        public XkbUseExtensionRequestEnvelope create(RawXkbUseExtensionRequest request)
        {
            return new XkbUseExtensionRequestEnvelope(request);
        }

        @Override
        public XkbUseExtensionRequestEnvelope readBody(int source, long sequenceNumber, byte ignored, int bodyLength, XByteBuffer buffer)
                throws ErrorException
        {
            // Drops bodyLength and the byte argument; the body is read as two fixed CARD16 fields.
            return XkbUseExtensionRequestEnvelope.readBody(source, sequenceNumber, buffer);
        }

        @Override
        public XkbUseExtensionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry ignored, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XkbUseExtensionRequestEnvelope.decode(sequenceNumber, ignored, clientCache, buffer);
        }

        // Keeps the two version numbers from the recording and takes the source index and sequence
        // number from the translator.
        @Override
        public RawXkbUseExtensionRequest translate(RawXkbUseExtensionRequest rawRequest, ITranslator translator)
        {
            return new RawXkbUseExtensionRequest(translator.getClientIndex(),
                                                 translator.getSequenceNumber(),
                                                 rawRequest.wantedMajor,
                                                 rawRequest.wantedMinor);
        }
    };

    public static XkbUseExtensionRequestEnvelope create(int source,
                                                        long sequenceNumber,
                                                        int wantedMajor,
                                                        int wantedMinor)
    {
        RawXkbUseExtensionRequest request = new RawXkbUseExtensionRequest(source,
                                                                          sequenceNumber,
                                                                          wantedMajor,
                                                                          wantedMinor);
        return new XkbUseExtensionRequestEnvelope(request);
    }

    /**
     * Source and sequence number come from the caller; the buffer advances past exactly 4 bytes.
     */
    public static XkbUseExtensionRequestEnvelope readBody(int source, long sequenceNumber, XByteBuffer buffer)
            throws ErrorException
    {
        /*              CARD16         wantedMajor
                        CARD16         wantedMinor     */
        int wantedMajor = buffer.getCARD16();
        int wantedMinor = buffer.getCARD16();
        RawXkbUseExtensionRequest request = new RawXkbUseExtensionRequest(source,
                                                                          sequenceNumber,
                                                                          wantedMajor,
                                                                          wantedMinor);

        return new XkbUseExtensionRequestEnvelope(request);
    }

    /**
     * Writes the 4-byte body in the same order readBody reads it.
     */
    public static void writeBody(RawXkbUseExtensionRequest request, XByteBuffer buffer)
    {
        buffer.putCARD16(request.wantedMajor);
        buffer.putCARD16(request.wantedMinor);
    }

    /**
     * The source index comes from clientCache rather than a parameter; the queue entry is unused.
     */
    public static XkbUseExtensionRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry ignored, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        /*              CARD16         wantedMajor
                        CARD16         wantedMinor     */
        int wantedMajor = buffer.decodeCARD16();
        int wantedMinor = buffer.decodeCARD16();
        RawXkbUseExtensionRequest request = new RawXkbUseExtensionRequest(clientCache.index,
                                                                          sequenceNumber,
                                                                          wantedMajor,
                                                                          wantedMinor);

        return new XkbUseExtensionRequestEnvelope(request);
    }

    /**
     * Same field order as decode; the clientCache and queue entry parameters are unused.
     */
    public static void encode(RawXkbUseExtensionRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry ignored, XEncodeBuffer buffer)
    {
        buffer.encodeCARD16(request.wantedMajor);
        buffer.encodeCARD16(request.wantedMinor);
    }

    public XkbUseExtensionRequestEnvelope(RawXkbUseExtensionRequest request)
    {
        super(request);
    }

    @Override
    public boolean isSynchronous()
    {
        return true;
    }

    /**
     * 4 header bytes plus two CARD16 fields: 4 + 2 + 2 = 8.
     */
    @Override
    public int getSize()
    {
        return 8;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // Body only, getSize minus the 4-byte header: 8 - 4 = 4.
        XByteBuffer buffer = output.need(4);
        writeBody(request, buffer);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry ignored, XEncodeBuffer buffer)
    {
        encode(request, clientCache, ignored, buffer);
    }
}
