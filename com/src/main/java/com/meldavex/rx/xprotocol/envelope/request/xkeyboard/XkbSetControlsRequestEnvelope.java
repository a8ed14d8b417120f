/*
 * Wraps an XKB SetControls request (major opcode X_KEYBOARD, minor XkbSetControls) and moves its
 * fields between three forms: the raw request object, the X wire layout read and written through
 * XByteBuffer, and the compressed stream read and written through XDecodeBuffer and XEncodeBuffer.
 * The static factory is how dispatch code reaches this type: it sends wire bodies to readBody,
 * compressed bodies to decode, and rebuilds requests for replay in translate. The instance methods
 * hand the wrapped request to the static getSize, writeBody and encode. Each reader and its writer
 * walk the same field sequence, so adding or moving a field means changing readBody, writeBody,
 * decode and encode together.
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
import com.meldavex.rx.xserver.clientconnector.request.xkeyboard.RawXkbSetControlsRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.xkeyboard.protocol.XKeyboardOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * Set/Change Keyboard controls
 */
public final class XkbSetControlsRequestEnvelope extends XRequestEnvelope<RawXkbSetControlsRequest>
{
    /**
     * Shared, stateless factory describing this request type and building envelopes from the three
     * input paths: an existing raw request, a wire body, or a compressed body. Each method only
     * delegates or builds a new object, so one instance serves every connection.
     */
    public final static IRequestFactory<RawXkbSetControlsRequest> factory = new IRequestFactory<RawXkbSetControlsRequest>()
    {
        @Override
        public OpCode getMajorOpCode()
        {
            return OpCode.X_KEYBOARD;
        }

        @Override
        public Enum getMinorOpCode()
        {
            return XKeyboardOpCode.XkbSetControls;
        }

        // The request is counted in the client's sequence numbering, even though isSynchronous
        // below reports false, unlike the XkbUseExtension factory.
        @Override
        public boolean hasSequenceNumber()
        {
            return true;
        }

        @Override
        public boolean isSynchronous()
        {
            return false;
        }

        @Override
        public XkbSetControlsRequestEnvelope create(RawXkbSetControlsRequest request)
        {
            return new XkbSetControlsRequestEnvelope(request);
        }

        // The bodyLength value is passed to the static readBody, which does not consult it; the
        // body is parsed as the fixed layout of 64 bytes plus a 32-byte list. The byte argument is
        // dropped here.
        @Override
        public XkbSetControlsRequestEnvelope readBody(int source, long sequenceNumber, byte ignored, int bodyLength, XByteBuffer buffer)
                throws ErrorException
        {
            return XkbSetControlsRequestEnvelope.readBody(source, sequenceNumber, bodyLength, buffer);
        }

        // Forwards unchanged; the static decode takes the source index from clientCache instead of
        // from a parameter.
        @Override
        public XkbSetControlsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry ignored, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return XkbSetControlsRequestEnvelope.decode(sequenceNumber, ignored, clientCache, buffer);
        }

        // Builds a copy for playback in which only the source index and sequence number come from
        // the translator and every control field is taken from the recorded request. The same
        // perKeyRepeat array reference is passed on to the new request's constructor.
        @Override
        public RawXkbSetControlsRequest translate(RawXkbSetControlsRequest rawRequest, ITranslator translator)
        {
            return new RawXkbSetControlsRequest(translator.getClientIndex(),
                                                translator.getSequenceNumber(),
                                                rawRequest.deviceSpec,
                                                rawRequest.affectInternalMods,
                                                rawRequest.internalMods,
                                                rawRequest.affectIgnoreLockMods,
                                                rawRequest.ignoreLockMods,
                                                rawRequest.affectInternalVMods,
                                                rawRequest.internalVMods,
                                                rawRequest.affectIgnoreLockVMods,
                                                rawRequest.ignoreLockVMods,
                                                rawRequest.mkDefaultButton,
                                                rawRequest.groupsWrap,
                                                rawRequest.axOptions,
                                                rawRequest.affectEnabledControls,
                                                rawRequest.enabledControls,
                                                rawRequest.changeControls,
                                                rawRequest.repeatDelay,
                                                rawRequest.repeatInterval,
                                                rawRequest.slowKeysDelay,
                                                rawRequest.debounceDelay,
                                                rawRequest.mkDelay,
                                                rawRequest.mkInterval,
                                                rawRequest.mkTimeToMax,
                                                rawRequest.mkMaxSpeed,
                                                rawRequest.mkCurve,
                                                rawRequest.axTimeout,
                                                rawRequest.axtControlsMask,
                                                rawRequest.axtControlsValues,
                                                rawRequest.axtOptsMask,
                                                rawRequest.axtOptsValues,
                                                rawRequest.perKeyRepeat);
        }
    };

    /**
     * Worked size for the 32-byte perKeyRepeat list that readBody and decode produce: 68 + 32 =
     * 100, already a multiple of 4. The 68 fixed bytes are 4 header bytes plus the 64 body bytes
     * that writeBody emits before the list.
     */
    public static int getSize(RawXkbSetControlsRequest request)
    {
        // 68 bytes of fixed fields including the request header, then perKeyRepeat padded to 4 bytes
        return 68 + request.perKeyRepeat.length + XByteBuffer.pad(request.perKeyRepeat.length);
    }

    /**
     * Builds an envelope from individual field values, in the same argument order as the raw
     * request's constructor, with no range checks; narrowing to CARD8 or CARD16 happens only when
     * the fields are written.
     */
    public static XkbSetControlsRequestEnvelope create(int source,
                                                       long sequenceNumber,
                                                       int deviceSpec,
                                                       int affectInternalMods,
                                                       int internalMods,
                                                       int affectIgnoreLockMods,
                                                       int ignoreLockMods,
                                                       int affectInternalVMods,
                                                       int internalVMods,
                                                       int affectIgnoreLockVMods,
                                                       int ignoreLockVMods,
                                                       int mkDefaultButton,
                                                       int groupsWrap,
                                                       int axOptions,
                                                       int affectEnabledControls,
                                                       int enabledControls,
                                                       int changeControls,
                                                       int repeatDelay,
                                                       int repeatInterval,
                                                       int slowKeysDelay,
                                                       int debounceDelay,
                                                       int mkDelay,
                                                       int mkInterval,
                                                       int mkTimeToMax,
                                                       int mkMaxSpeed,
                                                       int mkCurve,
                                                       int axTimeout,
                                                       int axtControlsMask,
                                                       int axtControlsValues,
                                                       int axtOptsMask,
                                                       int axtOptsValues,
                                                       byte[] perKeyRepeat)
    {
        RawXkbSetControlsRequest request = new RawXkbSetControlsRequest(source,
                                                                        sequenceNumber,
                                                                        deviceSpec,
                                                                        affectInternalMods,
                                                                        internalMods,
                                                                        affectIgnoreLockMods,
                                                                        ignoreLockMods,
                                                                        affectInternalVMods,
                                                                        internalVMods,
                                                                        affectIgnoreLockVMods,
                                                                        ignoreLockVMods,
                                                                        mkDefaultButton,
                                                                        groupsWrap,
                                                                        axOptions,
                                                                        affectEnabledControls,
                                                                        enabledControls,
                                                                        changeControls,
                                                                        repeatDelay,
                                                                        repeatInterval,
                                                                        slowKeysDelay,
                                                                        debounceDelay,
                                                                        mkDelay,
                                                                        mkInterval,
                                                                        mkTimeToMax,
                                                                        mkMaxSpeed,
                                                                        mkCurve,
                                                                        axTimeout,
                                                                        axtControlsMask,
                                                                        axtControlsValues,
                                                                        axtOptsMask,
                                                                        axtOptsValues,
                                                                        perKeyRepeat);
        return new XkbSetControlsRequestEnvelope(request);
    }

    /**
     * Parses the wire body that follows the 4-byte request header, in protocol order, and stamps
     * the result with the caller's source index and sequence number. The int length parameter is
     * not read. Each get call advances the buffer, so the statements below must stay in this order
     * to stay aligned with writeBody.
     */
    public static XkbSetControlsRequestEnvelope readBody(int source, long sequenceNumber, int ignored, XByteBuffer buffer)
            throws ErrorException
    {
        // First 14 bytes: device spec, four CARD8 real-modifier masks, then four CARD16
        // virtual-modifier masks.
        int deviceSpec = buffer.getCARD16();
        int affectInternalMods = buffer.getCARD8asInt();
        int internalMods = buffer.getCARD8asInt();
        int affectIgnoreLockMods = buffer.getCARD8asInt();
        int ignoreLockMods = buffer.getCARD8asInt();
        int affectInternalVMods = buffer.getCARD16();
        int internalVMods = buffer.getCARD16();
        int affectIgnoreLockVMods = buffer.getCARD16();
        int ignoreLockVMods = buffer.getCARD16();

        int mkDefaultButton = buffer.getCARD8asInt();
        int groupsWrap = buffer.getCARD8asInt();
        int axOptions = buffer.getCARD16();
        // Two pad bytes after axOptions bring the offset to 20, so the three CARD32 control masks
        // that follow start on a 4-byte boundary.
        buffer.skipPAD8(2);
        int affectEnabledControls = buffer.getCARD32asInt();
        int enabledControls = buffer.getCARD32asInt();
        int changeControls = buffer.getCARD32asInt();

        int repeatDelay = buffer.getCARD16();
        int repeatInterval = buffer.getCARD16();
        int slowKeysDelay = buffer.getCARD16();
        int debounceDelay = buffer.getCARD16();
        int mkDelay = buffer.getCARD16();
        int mkInterval = buffer.getCARD16();

        int mkTimeToMax = buffer.getCARD16();
        int mkMaxSpeed = buffer.getCARD16();
        // mkCurve is the one signed field in the layout, read as INT16 so negative values survive
        // the widening to int.
        int mkCurve = buffer.getINT16asInt();

        int axTimeout = buffer.getCARD16();
        int axtControlsMask = buffer.getCARD32asInt();
        int axtControlsValues = buffer.getCARD32asInt();
        int axtOptsMask = buffer.getCARD16();
        int axtOptsValues = buffer.getCARD16();

        // The list is sized to exactly 32 bytes here, which fixes this request's body length when
        // it comes off the wire; the true flag matches the one writeBody passes to putLISTofINT8.
        byte[] perKeyRepeat = new byte[32];
        buffer.getLISTofINT8(perKeyRepeat, true);

        // Arguments follow the raw request's constructor order, which is the same as the wire
        // order.
        RawXkbSetControlsRequest request = new RawXkbSetControlsRequest(source,
                                                                        sequenceNumber,
                                                                        deviceSpec,
                                                                        affectInternalMods,
                                                                        internalMods,
                                                                        affectIgnoreLockMods,
                                                                        ignoreLockMods,
                                                                        affectInternalVMods,
                                                                        internalVMods,
                                                                        affectIgnoreLockVMods,
                                                                        ignoreLockVMods,
                                                                        mkDefaultButton,
                                                                        groupsWrap,
                                                                        axOptions,
                                                                        affectEnabledControls,
                                                                        enabledControls,
                                                                        changeControls,
                                                                        repeatDelay,
                                                                        repeatInterval,
                                                                        slowKeysDelay,
                                                                        debounceDelay,
                                                                        mkDelay,
                                                                        mkInterval,
                                                                        mkTimeToMax,
                                                                        mkMaxSpeed,
                                                                        mkCurve,
                                                                        axTimeout,
                                                                        axtControlsMask,
                                                                        axtControlsValues,
                                                                        axtOptsMask,
                                                                        axtOptsValues,
                                                                        perKeyRepeat);

        return new XkbSetControlsRequestEnvelope(request);
    }

    /**
     * Writes the body in the same order and widths that readBody reads, including the two zero pad
     * bytes after axOptions. The caller must supply a buffer with room for getSize minus the 4
     * header bytes; this method does no size check of its own.
     */
    public static void writeBody(RawXkbSetControlsRequest request, XByteBuffer buffer)
    {
        buffer.putCARD16(request.deviceSpec);
        buffer.putCARD8asInt(request.affectInternalMods);
        buffer.putCARD8asInt(request.internalMods);
        buffer.putCARD8asInt(request.affectIgnoreLockMods);
        buffer.putCARD8asInt(request.ignoreLockMods);
        buffer.putCARD16(request.affectInternalVMods);
        buffer.putCARD16(request.internalVMods);
        buffer.putCARD16(request.affectIgnoreLockVMods);
        buffer.putCARD16(request.ignoreLockVMods);

        buffer.putCARD8asInt(request.mkDefaultButton);
        buffer.putCARD8asInt(request.groupsWrap);
        buffer.putCARD16(request.axOptions);
        // Keeps the wire layout aligned; readBody skips exactly these two bytes.
        buffer.putPAD8(2);
        buffer.putCARD32asInt(request.affectEnabledControls);
        buffer.putCARD32asInt(request.enabledControls);
        buffer.putCARD32asInt(request.changeControls);

        buffer.putCARD16(request.repeatDelay);
        buffer.putCARD16(request.repeatInterval);
        buffer.putCARD16(request.slowKeysDelay);
        buffer.putCARD16(request.debounceDelay);
        buffer.putCARD16(request.mkDelay);
        buffer.putCARD16(request.mkInterval);

        buffer.putCARD16(request.mkTimeToMax);
        buffer.putCARD16(request.mkMaxSpeed);
        // Written as signed INT16 to mirror getINT16asInt in readBody.
        buffer.putINT16asInt(request.mkCurve);

        buffer.putCARD16(request.axTimeout);
        buffer.putCARD32asInt(request.axtControlsMask);
        buffer.putCARD32asInt(request.axtControlsValues);
        buffer.putCARD16(request.axtOptsMask);
        buffer.putCARD16(request.axtOptsValues);

        // Writes however many bytes the array holds, which getSize also counts, so the array
        // length and the size figure stay in step.
        buffer.putLISTofINT8(request.perKeyRepeat, true);
    }

    /**
     * Rebuilds the request from the compressed stream in the same field order that encode writes.
     * The two pad bytes are not carried in this form, so nothing sits between axOptions and
     * affectEnabledControls here. The queue entry parameter is unused; the source index comes from
     * clientCache.
     */
    public static XkbSetControlsRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry ignored, ForwarderClientState clientCache, XDecodeBuffer buffer)
    {
        int deviceSpec = buffer.decodeCARD16();
        int affectInternalMods = buffer.decodeCARD8asInt();
        int internalMods = buffer.decodeCARD8asInt();
        int affectIgnoreLockMods = buffer.decodeCARD8asInt();
        int ignoreLockMods = buffer.decodeCARD8asInt();
        int affectInternalVMods = buffer.decodeCARD16();
        int internalVMods = buffer.decodeCARD16();
        int affectIgnoreLockVMods = buffer.decodeCARD16();
        int ignoreLockVMods = buffer.decodeCARD16();

        int mkDefaultButton = buffer.decodeCARD8asInt();
        int groupsWrap = buffer.decodeCARD8asInt();
        int axOptions = buffer.decodeCARD16();
        // Follows axOptions directly, with no pad, matching encode.
        int affectEnabledControls = buffer.decodeCARD32asInt();
        int enabledControls = buffer.decodeCARD32asInt();
        int changeControls = buffer.decodeCARD32asInt();

        int repeatDelay = buffer.decodeCARD16();
        int repeatInterval = buffer.decodeCARD16();
        int slowKeysDelay = buffer.decodeCARD16();
        int debounceDelay = buffer.decodeCARD16();
        int mkDelay = buffer.decodeCARD16();
        int mkInterval = buffer.decodeCARD16();

        int mkTimeToMax = buffer.decodeCARD16();
        int mkMaxSpeed = buffer.decodeCARD16();
        // Decoded as signed to match encodeINT16asInt in encode.
        int mkCurve = buffer.decodeINT16asInt();

        int axTimeout = buffer.decodeCARD16();
        int axtControlsMask = buffer.decodeCARD32asInt();
        int axtControlsValues = buffer.decodeCARD32asInt();
        int axtOptsMask = buffer.decodeCARD16();
        int axtOptsValues = buffer.decodeCARD16();

        // Reads a fixed 32 entries, the same length readBody uses for the wire form.
        byte[] perKeyRepeat = buffer.decodeLISTofINT8(32);

        // The owning client's index from the forwarder state becomes the request's source.
        RawXkbSetControlsRequest request = new RawXkbSetControlsRequest(clientCache.index,
                                                                        sequenceNumber,
                                                                        deviceSpec,
                                                                        affectInternalMods,
                                                                        internalMods,
                                                                        affectIgnoreLockMods,
                                                                        ignoreLockMods,
                                                                        affectInternalVMods,
                                                                        internalVMods,
                                                                        affectIgnoreLockVMods,
                                                                        ignoreLockVMods,
                                                                        mkDefaultButton,
                                                                        groupsWrap,
                                                                        axOptions,
                                                                        affectEnabledControls,
                                                                        enabledControls,
                                                                        changeControls,
                                                                        repeatDelay,
                                                                        repeatInterval,
                                                                        slowKeysDelay,
                                                                        debounceDelay,
                                                                        mkDelay,
                                                                        mkInterval,
                                                                        mkTimeToMax,
                                                                        mkMaxSpeed,
                                                                        mkCurve,
                                                                        axTimeout,
                                                                        axtControlsMask,
                                                                        axtControlsValues,
                                                                        axtOptsMask,
                                                                        axtOptsValues,
                                                                        perKeyRepeat);
        return new XkbSetControlsRequestEnvelope(request);
    }

    /**
     * Writes each field into the compressed stream in exactly the order decode reads them; the
     * clientCache and queue entry parameters are not used. Any change in order or width here must
     * be mirrored in decode, or every later field is misread.
     */
    public static void encode(RawXkbSetControlsRequest request, ForwarderClientState clientCache, SequenceNumberQueueEntry ignored, XEncodeBuffer buffer)
    {
        buffer.encodeCARD16(request.deviceSpec);
        buffer.encodeCARD8asInt(request.affectInternalMods);
        buffer.encodeCARD8asInt(request.internalMods);
        buffer.encodeCARD8asInt(request.affectIgnoreLockMods);
        buffer.encodeCARD8asInt(request.ignoreLockMods);
        buffer.encodeCARD16(request.affectInternalVMods);
        buffer.encodeCARD16(request.internalVMods);
        buffer.encodeCARD16(request.affectIgnoreLockVMods);
        buffer.encodeCARD16(request.ignoreLockVMods);

        buffer.encodeCARD8asInt(request.mkDefaultButton);
        buffer.encodeCARD8asInt(request.groupsWrap);
        buffer.encodeCARD16(request.axOptions);
        buffer.encodeCARD32asInt(request.affectEnabledControls);
        buffer.encodeCARD32asInt(request.enabledControls);
        buffer.encodeCARD32asInt(request.changeControls);

        buffer.encodeCARD16(request.repeatDelay);
        buffer.encodeCARD16(request.repeatInterval);
        buffer.encodeCARD16(request.slowKeysDelay);
        buffer.encodeCARD16(request.debounceDelay);
        buffer.encodeCARD16(request.mkDelay);
        buffer.encodeCARD16(request.mkInterval);

        buffer.encodeCARD16(request.mkTimeToMax);
        buffer.encodeCARD16(request.mkMaxSpeed);
        buffer.encodeINT16asInt(request.mkCurve);

        buffer.encodeCARD16(request.axTimeout);
        buffer.encodeCARD32asInt(request.axtControlsMask);
        buffer.encodeCARD32asInt(request.axtControlsValues);
        buffer.encodeCARD16(request.axtOptsMask);
        buffer.encodeCARD16(request.axtOptsValues);

        // Written without a length prefix; decode reads back exactly 32 entries, so the list is
        // expected to hold 32 bytes.
        buffer.encodeLISTofINT8(request.perKeyRepeat);
    }

    /**
     * Holds the raw request; the base class keeps it in the request field used by the instance
     * methods below.
     */
    public XkbSetControlsRequestEnvelope(RawXkbSetControlsRequest request)
    {
        super(request);
    }

    /**
     * Whole request size including the 4-byte header, for example 100 with a 32-byte list.
     */
    @Override
    public int getSize()
    {
        return getSize(request);
    }

    /**
     * Reserves room in the output and writes only the body; the header is not written here.
     */
    @Override
    public void writeBody(OutputBuffer<XByteBuffer> output)
    {
        // getSize counts the 4-byte header, so subtracting it leaves the body bytes: 100 - 4 = 96
        // for a 32-byte list.
        int length = getSize(request) - 4;
        XByteBuffer buffer = output.need(length);
        writeBody(request, buffer);
    }

    /**
     * Delegates to the static encode with the wrapped request.
     */
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry ignored, XEncodeBuffer buffer)
    {
        encode(request, clientCache, ignored, buffer);
    }
}
