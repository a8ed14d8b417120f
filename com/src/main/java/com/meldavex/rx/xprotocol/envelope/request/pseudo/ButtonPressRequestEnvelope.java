/*
 * Wraps a pseudo button-press request (button code, device ID, root window XID, modifier bits) so
 * it can travel in two wire forms. readBody reads and writeBody writes a fixed 12-byte body.
 * encode produces and decode reads a compact bit stream, and this stream uses the client's window
 * cache for the root XID. The static factory ties the request to the PSEUDO_REQUEST major opcode
 * and its minor opcode, builds envelopes from either form, and rewrites the root XID for playback
 * through translate. encode and decode must keep the same field order, including the one-bit width
 * flag before the root XID.
 */
package com.meldavex.rx.xprotocol.envelope.request.pseudo;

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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawButtonPressRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ButtonPressRequestEnvelope extends XRequestEnvelope<RawButtonPressRequest>
{
    /**
     * Describes this request to generic dispatch code: it has no sequence number and is not
     * synchronous. Its reading and decoding entry points forward to the static methods below and
     * ignore the length, sequence and data-byte arguments they are handed.
     */
    public static final IRequestFactory<RawButtonPressRequest> factory = new IRequestFactory<RawButtonPressRequest>()
    {
        @Override public OpCode getMajorOpCode()
        {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override public Enum getMinorOpCode()
        {
            return PseudoRequestsOpCode.PSEUDORawButtonPress;
        }

        @Override public boolean hasSequenceNumber()
        {
            return false;
        }

        @Override public boolean isSynchronous()
        {
            return false;
        }

        @Override public ButtonPressRequestEnvelope create(RawButtonPressRequest request)
        {
            return new ButtonPressRequestEnvelope(request);
        }

        @Override public ButtonPressRequestEnvelope readBody(int irequestlength, long sequencenumber, byte databyte, int requestlength, XByteBuffer request) throws ErrorException
        {
            return ButtonPressRequestEnvelope.readBody(request);
        }

        @Override public ButtonPressRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return ButtonPressRequestEnvelope.decode(clientCache, buffer);
        }

        // Only the root window XID is mapped through the translator; button code, device ID and
        // modifiers are copied unchanged into a new request, and the input request is not
        // modified.
        @Override public RawButtonPressRequest translate(RawButtonPressRequest rrequest, ITranslator trans)
        {
            int root = trans.translateXID(rrequest.root.xid);
            RawWINDOW rootWindow= new RawWINDOW(root);
            return new RawButtonPressRequest(rrequest.buttonCode,rrequest.deviceID, rootWindow, rrequest.swingModifiers);
        }
    };

    public static ButtonPressRequestEnvelope create(short buttonCode, byte deviceID, RawWINDOW root, int swingModifiers)
    {
        RawButtonPressRequest request = new RawButtonPressRequest(buttonCode, deviceID,
                root, swingModifiers);
        return new ButtonPressRequestEnvelope(request);
    }

    /**
     * Reads the 12-byte body in the order writeBody emits it: button code byte, device ID byte,
     * two pad bytes, then root XID and modifiers as 32-bit values.
     */
    public static ButtonPressRequestEnvelope readBody(XByteBuffer request) throws ErrorException
    {
        short buttonCode = request.getCARD8();
        byte deviceID = request.getCARD8asByte();
        request.skipPAD8(2);
        int rootXID = request.getCARD32asInt();
        RawWINDOW root= new RawWINDOW(rootXID);
        int swingModifiers = request.getCARD32asInt();
        RawButtonPressRequest rawRequest = new RawButtonPressRequest(buttonCode, deviceID,
                 root, swingModifiers);
        return new ButtonPressRequestEnvelope(rawRequest);
    }

    public static void writeBody(RawButtonPressRequest request, XByteBuffer response)
    {
        response.putCARD8(request.buttonCode);
        response.putCARD8asByte(request.deviceID);
        response.putPAD8(2);
        response.putCARD32asInt(request.root.xid);
        response.putCARD32asInt(request.swingModifiers);
    }

    /**
     * Mirror of encode: the flag bit read here chooses whether the root XID was stored in 32 or 29
     * bits, so reading the fields in any other order would desynchronize the stream.
     */
    public static ButtonPressRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer request)
    {
        short buttonCode = request.decodeCARD8();
        byte deviceID = request.decodeCARD8asByte();
        int rootXID;

        if ((request.readLowOrderNBits(1) == 1)) {
            rootXID = request.decodeCARD32asInt(clientCache.requestCache.windowCache, 32);
        } else {
            rootXID = request.decodeCARD32asInt(clientCache.requestCache.windowCache, 29);
        }

        RawWINDOW root= new RawWINDOW(rootXID);
        int swingModifiers = request.decodeCARD32asInt();
        RawButtonPressRequest rawRequest = new RawButtonPressRequest(buttonCode, deviceID,
                root, swingModifiers);
        return new ButtonPressRequestEnvelope(rawRequest);
    }

    public static void encode(RawButtonPressRequest request, ForwarderClientState clientCache,
                              SequenceNumberQueueEntry responseCache, XEncodeBuffer response)
    {
        response.encodeCARD8(request.buttonCode);
        response.encodeCARD8asByte(request.deviceID);

        // A one-bit flag tells whether the root XID needs all 32 bits or fits in 29.
        if ((request.root.xid & 0xe0000000) == 0) {
            response.writeLowOrderNBits(0,1);
            response.encodeCARD32asInt(request.root.xid, clientCache.requestCache.windowCache, 29);
        } else {
            response.writeLowOrderNBits(1, 1);
            response.encodeCARD32asInt(request.root.xid, clientCache.requestCache.windowCache, 32);
        }

        response.encodeCARD32asInt(request.swingModifiers);
    }

    public ButtonPressRequestEnvelope(RawButtonPressRequest request)
    {
        super(request);
    }

    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize() {
        // 16 is the 12 body bytes that writeBody reserves plus 4 bytes that this class does not
        // write.
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> response) {
        // Reserves exactly the 12 bytes the static writeBody fills: 1 + 1 + 2 padding + 4 + 4.
        XByteBuffer buf = response.need(12);
        writeBody(this.request, buf);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry responseCache, XEncodeBuffer response) {
        encode(this.request, clientCache, responseCache, response);
    }
}
