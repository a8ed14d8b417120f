/*
 * Carries the X11 ChangeSaveSet request, which names one window and a mode, between wire bytes,
 * the compressed stream and replay. On the wire the mode arrives in the header byte passed as
 * parm, and the body is only the 4-byte window id, which readBody and writeBody handle. decode and
 * encode send the mode as a SaveSetMode enum and the window through the per-client window cache,
 * so their call order must match exactly. The static factory gives generic code access to these
 * steps through the major opcode.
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
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawChangeSaveSetRequest;
import com.meldavex.rx.xserver.dix.client.SaveSetMode;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.protocol.OpCode;

/**
 * 1 byte mode
 * 4 bytes resource id
 * #define	SetModeInsert			0
 * #define SetModeDelete			1
 * #define SetModeMaps				2
 * #define SetModeReparent			3
 * <p/>
 * #define	SaveSetNearest			0
 * #define SaveSetFarther			1
 * <p/>
 * typedef struct _ChangeSaveSet:CARD8 {
 * CARD8	reqType;		# always X_ChangeSaveSet #
 * CARD8	mode;
 * CARD16	length;
 * CARD32	window;
 * } xChangeSaveSetReq;
 * #define sz_xChangeSaveSetReq		8
 */

/*
 *This is the assembler for X11 request X_ChangeSaveSet.
 * xChangeSaveSetReq
 *      char	mode;
 *      CARD32	window;
 * 8 bytes
 * MINOR OPCODE:
 * BODY:
 */

public final class ChangeSaveSetRequestEnvelope extends XRequestEnvelope<RawChangeSaveSetRequest> {

    /**
     * Envelope Factory for this type of request.
     */
    public static final IRequestFactory<RawChangeSaveSetRequest> factory =
            new IRequestFactory<RawChangeSaveSetRequest>() {

                public OpCode getMajorOpCode() {
                    return OpCode.CHANGE_SAVE_SET;
                }

                public Enum getMinorOpCode() {
                    return null;  // no minor opcode for this request.
                }

                public boolean hasSequenceNumber() {
                    return true;
                }

                public boolean isSynchronous() {
                    return false;
                }

                public ChangeSaveSetRequestEnvelope create(RawChangeSaveSetRequest request) {
                    return new ChangeSaveSetRequestEnvelope(request);
                }

                // requestLength is not passed on because the body read here is always the 4-byte
                // window id.
                public ChangeSaveSetRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte parm,
                                                             int requestLength, XByteBuffer buffer)
                        throws ErrorException {
                    return ChangeSaveSetRequestEnvelope.readBody(clientIndex, sequenceNumber, parm, buffer);
                }

                public ChangeSaveSetRequestEnvelope decode(long sequenceNumber,
                                                           SequenceNumberQueueEntry requestCache,
                                                           ForwarderClientState clientCache,
                                                           XDecodeBuffer decoder) {
                    return ChangeSaveSetRequestEnvelope.decode(sequenceNumber, requestCache, clientCache, decoder);
                }

                // Only the window XID is mapped for replay. The mode is copied, and the client
                // index and sequence number come from the translator.
                public RawChangeSaveSetRequest translate(RawChangeSaveSetRequest request,
                                                         ITranslator translator) {
                    int xid = translator.translateXID(request.windowID.xid);
                    RawWINDOW windowID = new RawWINDOW(xid);
                    RawChangeSaveSetRequest newRequest = new RawChangeSaveSetRequest(translator.getClientIndex(),
                            translator.getSequenceNumber(),
                            request.modeVal,
                            windowID);
                    return newRequest;

                }


            };


    /**
     * Builds an envelope from loose field values without checking modeVal.
     */
    public static ChangeSaveSetRequestEnvelope create(int clientIndex, long sequenceNumber,
                                                      int modeVal, RawWINDOW windowID) {
        RawChangeSaveSetRequest request = new RawChangeSaveSetRequest(clientIndex, sequenceNumber, modeVal, windowID);
        return new ChangeSaveSetRequestEnvelope(request);
    }


    /**
     * parm is masked to the range 0-255 so a high byte is not sign-extended: (byte) 0xFF becomes
     * 255, not -1. Only the window id is read from the body buffer.
     */
    public static ChangeSaveSetRequestEnvelope readBody(int clientIndex, long sequenceNumber, byte parm,
                                                        XByteBuffer buffer)
            throws ErrorException {
        int modeVal = (int) parm & 0xFF;
        int xid = buffer.getCARD32asInt();
        RawWINDOW windowID = new RawWINDOW(xid);
        RawChangeSaveSetRequest request = new RawChangeSaveSetRequest(clientIndex, sequenceNumber, modeVal, windowID);
        return new ChangeSaveSetRequestEnvelope(request);
    }

    /**
     * Writes only the window id. modeVal is not among the body bytes written here.
     */
    public static void writeBody(RawChangeSaveSetRequest request, XByteBuffer buffer) {
        buffer.putCARD32asInt(request.windowID.xid);
    }

    /**
     * Reads the mode, then the flag bit, then the window id, matching encode. windowCache is the
     * same cache ChangePropertyRequestEnvelope uses for its window, so the order of these requests
     * in the stream also affects both ends.
     */
    public static ChangeSaveSetRequestEnvelope decode(long sequenceNumber,
                                                      SequenceNumberQueueEntry requestCache,
                                                      ForwarderClientState clientCache,
                                                      XDecodeBuffer decoder) {
        // The mode arrives as a SaveSetMode enum value, not as the raw header byte.
        int modeVal = decoder.decodeENUMasInt(SaveSetMode.class);
        int xid;
        //A leading flag bit tells whether the window id needs all 32 bits or only 29.
        if (decoder.readLowOrderNBits(1) == 1) {
            xid = decoder.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            xid = decoder.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }
        RawWINDOW windowID = new RawWINDOW(xid);


        RawChangeSaveSetRequest request = new RawChangeSaveSetRequest(clientCache.index, sequenceNumber, modeVal,
                windowID);

        return new ChangeSaveSetRequestEnvelope(request);

    }


    public static void encode(RawChangeSaveSetRequest request,
                              ForwarderClientState clientCache,
                              SequenceNumberQueueEntry requestCache,
                              XEncodeBuffer encoder) {

        //write out request body content
        encoder.encodeENUMasInt(request.modeVal, SaveSetMode.class);
        //A leading flag bit tells whether the window id needs all 32 bits or only 29.
        if ((request.windowID.xid & 0xE0000000) != 0) {
            // For example, 0x1FFFFFFF has the top three bits clear and goes in 29 bits with flag
            // 0. 0x20000000 has one of them set and needs the 32-bit form.
            encoder.writeLowOrderNBits(1, 1);
            encoder.encodeCARD32asInt(request.windowID.xid, clientCache.requestCache.windowCache, 32);
        } else {
            encoder.writeLowOrderNBits(0, 1);
            encoder.encodeCARD32asInt(request.windowID.xid, clientCache.requestCache.windowCache, 29);
        }

    }


    /**
     * Create this XRequest from a RawXRequest.  Can be used to verify the received request.
     *
     * @param request - RawChangeSaveSetRequest representing the raw contents of the received request.
     */
    public ChangeSaveSetRequestEnvelope(RawChangeSaveSetRequest request) {
        super(request);
    }


    /**
     * The full size of 8 bytes includes the 4-byte header.
     */
    public int getSize() {
        return 8; //sz_xChangeSaveSetReq;
    }

    /**
     * write body out to buffer.
     *
     * @param outputBuffer
     */
    public void writeBody(OutputBuffer<XByteBuffer> outputBuffer) {
        // Reserves 4 bytes: the 8-byte total minus the 4-byte header, which leaves just the window
        // id.
        XByteBuffer buffer = outputBuffer.need(4);
        writeBody(request, buffer);
    }

    /**
     * encode this RawXRequest into the specified encoder (buffer).
     *
     * @param encoder
     */
    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry requestCache, XEncodeBuffer encoder) {
        // Delegates to the static encode, so an instance and a raw request produce the same bits.
        encode(request, clientCache, requestCache, encoder);

    }

}
