/*
 * Carries the X11 ChangePointerControl request between its wire bytes, the compressed stream and
 * replay. Wire bytes come in through readBody and compressed bits through decode. Both build a
 * RawChangePointerControlRequest and wrap it in this envelope. writeBody and encode send the same
 * five fields back out in the same order. The static factory lets generic code reach each step
 * through the major opcode without naming this class. The body is three signed 16-bit values
 * followed by two flag bytes, so the field order must be the same on every path.
 */
package com.meldavex.rx.xprotocol.envelope.request;

import com.meldavex.rx.compressor.jdxpc.XDecodeBuffer;
import com.meldavex.rx.compressor.jdxpc.XEncodeBuffer;
import com.meldavex.rx.nio.buffer.OutputBuffer;
import com.meldavex.rx.replay.aversion2.playback.ITranslator;
import com.meldavex.rx.session.forwarder.ForwarderClientState;
import com.meldavex.rx.session.forwarder.SequenceNumberQueueEntry;
import com.meldavex.rx.session.nio.XByteBuffer;
import com.meldavex.rx.xprotocol.envelope.XRequestEnvelope;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawChangePointerControlRequest;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * #include <X11/X.h>
 * #include <X11/Xproto.h>
 * <p/>
 * All integer constants as ints.
 * #define INT8	   CARD8
 * #define INT16	   CARD16
 * #define INT32	   CARD32
 * <p/>
 * typedef struct _ChangePointerControl:CARD8 {
 * CARD8	reqType;		# always X_ChangePointerControl #
 * CARD8	pad;
 * CARD16	length;
 * INT16	accelNum;		# numerator for acceleration mult #
 * INT16	accelDenum;		# denominator for acceleration mult #
 * INT16	threshold;		# move required to invoke accel #
 * BOOL	doAccel;		# apply acceleration! #
 * BOOL	doThresh;		# apply threshold! #
 * } xChangePointerControlReq;
 * #define sz_xChangePointerControlReq		12
 */

/*
 * This is the assembler for X11 request X_ChangePointerControl.
 * xChangePointerControlReq
 *
 * MINOR OPCODE:
 * BODY:
 */

public final class ChangePointerControlRequestEnvelope extends XRequestEnvelope<RawChangePointerControlRequest> {

    /**
     * Envelope Factory for this type of request.
     */
    public static final IRequestFactory<RawChangePointerControlRequest> factory =
            new IRequestFactory<RawChangePointerControlRequest>() {

                // The major opcode this factory serves; getMinorOpCode returns null because the
                // request has no minor opcode.
                public OpCode getMajorOpCode() {
                    return OpCode.CHANGE_POINTER_CONTROL;
                }

                public Enum getMinorOpCode() {
                    return null;  // no minor opcode for this request.
                }

                // The request takes a sequence number but is not synchronous, so it is counted in
                // the sequence while isSynchronous reports false.
                public boolean hasSequenceNumber() {
                    return true;
                }

                public boolean isSynchronous() {
                    return false;
                }

                public ChangePointerControlRequestEnvelope create(RawChangePointerControlRequest request) {
                    return new ChangePointerControlRequestEnvelope(request);
                }

                // parm and requestLength are not passed on, because the body has a fixed size and
                // the shown readBody uses neither the header byte nor the length.
                public ChangePointerControlRequestEnvelope readBody(int clientIndex, long sequenceNumber,
                                                                    byte parm, int requestLength, XByteBuffer buffer)
                        throws ErrorException {
                    return ChangePointerControlRequestEnvelope.readBody(clientIndex, sequenceNumber, buffer);
                }

                public ChangePointerControlRequestEnvelope decode(long sequenceNumber,
                                                                  SequenceNumberQueueEntry requestCache,
                                                                  ForwarderClientState clientCache,
                                                                  XDecodeBuffer decoder) {
                    return ChangePointerControlRequestEnvelope.decode(sequenceNumber,
                            requestCache, clientCache, decoder);
                }

                // Builds a fresh request for replay. The client index and sequence number come
                // from the translator. The five pointer settings are copied unchanged, because
                // none of them is an XID or an atom that would need mapping.
                public RawChangePointerControlRequest translate(RawChangePointerControlRequest request,
                                                                ITranslator translator) {

                    RawChangePointerControlRequest newRequest = new RawChangePointerControlRequest(
                            translator.getClientIndex(),
                            translator.getSequenceNumber(),
                            request.numerator,
                            request.denominator,
                            request.threshold,
                            request.doAcceleration,
                            request.doThreshold);

                    return newRequest;

                }


            };


    /**
     * Builds an envelope from loose field values rather than from a parsed request. No range
     * checks are made, so the flags may be any int the caller passes.
     */
    public static ChangePointerControlRequestEnvelope create(int clientIndex, long sequenceNumber,
                                                             short numerator, short denominator,
                                                             short threshold, int doAcceleration, int doThreshold) {
        RawChangePointerControlRequest request = new RawChangePointerControlRequest(clientIndex, sequenceNumber,
                numerator, denominator, threshold,
                doAcceleration, doThreshold);
        return new ChangePointerControlRequestEnvelope(request);
    }


    /**
     * Reads the 8 body bytes in wire order: numerator, denominator and threshold as signed 16-bit
     * values, then the two flag bytes widened to ints. The buffer must already be positioned just
     * past the 4-byte request header.
     */
    public static ChangePointerControlRequestEnvelope readBody(int clientIndex, long sequenceNumber,
                                                               XByteBuffer buffer) throws ErrorException {
        short numerator = buffer.getINT16();
        short denominator = buffer.getINT16();
        short threshold = buffer.getINT16();
        int doAcceleration = buffer.getCARD8asInt();
        int doThreshold = buffer.getCARD8asInt();
        RawChangePointerControlRequest request = new RawChangePointerControlRequest(clientIndex, sequenceNumber,
                numerator, denominator, threshold,
                doAcceleration, doThreshold);
        return new ChangePointerControlRequestEnvelope(request);

    }

    /**
     * Writes the inverse of readBody: three INT16 values, then one CARD8 for each flag, 8 bytes in
     * total, which is the size the instance writeBody reserves.
     */
    public static void writeBody(RawChangePointerControlRequest request, XByteBuffer buffer) {
        buffer.putINT16(request.numerator);
        buffer.putINT16(request.denominator);
        buffer.putINT16(request.threshold);
        buffer.putCARD8asInt(request.doAcceleration);
        buffer.putCARD8asInt(request.doThreshold);

    }


    /**
     * Mirrors encode field for field. If either side changes the order or the type of a field,
     * every value after it in the compressed stream is misread. The client index is taken from
     * clientCache, not from the stream.
     */
    public static ChangePointerControlRequestEnvelope decode(long sequenceNumber,
                                                             SequenceNumberQueueEntry requestCache,
                                                             ForwarderClientState clientCache,
                                                             XDecodeBuffer decoder) {
        short numerator = decoder.decodeINT16();
        short denominator = decoder.decodeINT16();
        short threshold = decoder.decodeINT16();

        // Both flags travel as XBoolean enum values rather than as raw bytes, and encode must use
        // the same enum class for them.
        int doAcceleration = decoder.decodeENUMasInt(XBoolean.class);
        int doThreshold = decoder.decodeENUMasInt(XBoolean.class);

        RawChangePointerControlRequest request = new RawChangePointerControlRequest(clientCache.index, sequenceNumber,
                numerator, denominator, threshold,
                doAcceleration, doThreshold);

        return new ChangePointerControlRequestEnvelope(request);

    }


    public static void encode(RawChangePointerControlRequest request,
                              ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer encoder) {

        //write out request body content
        encoder.encodeINT16(request.numerator);
        // The three 16-bit values must stay ahead of the two enum flags, because decode reads them
        // in that order.
        encoder.encodeINT16(request.denominator);
        encoder.encodeINT16(request.threshold);
        encoder.encodeENUMasInt(request.doAcceleration, XBoolean.class);
        encoder.encodeENUMasInt(request.doThreshold, XBoolean.class);

    }


    /**
     * Create this XRequest from a RawXRequest.  Can be used to verify the received request.
     *
     * @param request - RawChangePointerControlRequest representing the raw contents of the received request.
     */
    public ChangePointerControlRequestEnvelope(RawChangePointerControlRequest request) {
        super(request);
    }


    /**
     * The full request size including the 4-byte header, matching sz_xChangePointerControlReq.
     */
    public int getSize() {
        return 12; //sz_xChangePointerControlReq;
    }

    /**
     * write body out to buffer.
     *
     * @param outputBuffer
     */
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Reserves 8 bytes: the 12-byte total less the 4-byte header, which writeBody(request,
        // buffer) does not write.
        XByteBuffer buffer = outputBuffer.need(8);
        writeBody(request, buffer);
    }

    /**
     * encode this RawXRequest into the specified encoder (buffer).
     *
     * @param encoder
     */
    @Override
    public void encode(ForwarderClientState clientCache,
                       SequenceNumberQueueEntry requestCache,
                       XEncodeBuffer encoder) {
        // Delegates to the static encode, so an instance and a raw request produce the same bits.
        encode(request, clientCache, requestCache, encoder);

    }

}
