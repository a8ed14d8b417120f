/*
 * Wraps a pseudo button-release request holding a button code, device ID, root window XID and
 * modifier bits, and carries it between two wire forms. readBody and writeBody handle a fixed
 * 12-byte body; encode and decode handle a compact bit stream in which the root XID goes through
 * the client's window cache. The static factory registers the request under the PSEUDO_REQUEST
 * major opcode and its release minor opcode, and during playback rewrites the root XID via
 * translate. encode and decode must agree on field order and on the one-bit width flag that
 * precedes the root XID.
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
import com.meldavex.rx.xserver.clientconnector.request.pseudo.RawButtonReleaseRequest;
import com.meldavex.rx.xserver.dix.xerror.ErrorException;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;

public final class ButtonReleaseRequestEnvelope extends XRequestEnvelope<RawButtonReleaseRequest>
{
    /**
     * Hooks used by generic request handling: there is no sequence number and the request is not
     * synchronous. readBody and decode delegate to the static versions below and discard the
     * length, sequence, data-byte and request-cache arguments.
     */
    public static final IRequestFactory<RawButtonReleaseRequest> factory = new IRequestFactory<RawButtonReleaseRequest>()
    {
        @Override public OpCode getMajorOpCode()
        {
            return OpCode.PSEUDO_REQUEST;
        }

        @Override public Enum getMinorOpCode()
        {
            return PseudoRequestsOpCode.PSEUDORawButtonRelease;
        }

        @Override public boolean hasSequenceNumber()
        {
            return false;
        }

        @Override public boolean isSynchronous()
        {
            return false;
        }

        @Override public ButtonReleaseRequestEnvelope create(RawButtonReleaseRequest request)
        {
            return new ButtonReleaseRequestEnvelope(request);
        }

        @Override public ButtonReleaseRequestEnvelope readBody(int irequestlength, long sequencenumber, byte databyte, int requestlength, XByteBuffer request) throws ErrorException
        {
            return ButtonReleaseRequestEnvelope.readBody(request);
        }

        @Override public ButtonReleaseRequestEnvelope decode(long sequenceNumber, SequenceNumberQueueEntry requestCache, ForwarderClientState clientCache, XDecodeBuffer buffer)
        {
            return ButtonReleaseRequestEnvelope.decode(clientCache, buffer);
        }

        // Builds a new request in which only the root XID passes through the translator; the other
        // three fields are carried across as-is.
        @Override public RawButtonReleaseRequest translate(RawButtonReleaseRequest rrequest, ITranslator trans)
        {
            int root = trans.translateXID(rrequest.root.xid);
            RawWINDOW rootWindow= new RawWINDOW(root);
            return new RawButtonReleaseRequest(rrequest.buttonCode,rrequest.deviceID, rootWindow, rrequest.swingModifiers);
        }
    };

    public static ButtonReleaseRequestEnvelope create(short buttonCode, byte deviceID, RawWINDOW root, int swingModifiers)
    {
        RawButtonReleaseRequest request = new RawButtonReleaseRequest(buttonCode, deviceID,
                root, swingModifiers);
        return new ButtonReleaseRequestEnvelope(request);
    }

    /**
     * Field order matches writeBody byte for byte: one byte each for button code and device ID,
     * two pad bytes skipped, then two 32-bit values for root XID and modifiers. Getting this out
     * of step shifts every later field.
     */
    public static ButtonReleaseRequestEnvelope readBody(XByteBuffer request) throws ErrorException
    {
        short buttonCode = request.getCARD8();
        byte deviceID = request.getCARD8asByte();
        request.skipPAD8(2);
        int rootXID = request.getCARD32asInt();
        RawWINDOW root= new RawWINDOW(rootXID);
        int swingModifiers = request.getCARD32asInt();
        RawButtonReleaseRequest rawRequest = new RawButtonReleaseRequest(buttonCode, deviceID,
                root, swingModifiers);
        return new ButtonReleaseRequestEnvelope(rawRequest);
    }

    public static void writeBody(RawButtonReleaseRequest request, XByteBuffer response)
    {
        response.putCARD8(request.buttonCode);
        response.putCARD8asByte(request.deviceID);
        response.putPAD8(2);
        response.putCARD32asInt(request.root.xid);
        response.putCARD32asInt(request.swingModifiers);
    }

    /**
     * The first bit after the device ID is the width flag written by encode: 1 means the root XID
     * was stored in full 32 bits, 0 means 29 bits were enough.
     */
    public static ButtonReleaseRequestEnvelope decode(ForwarderClientState clientCache, XDecodeBuffer request)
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
        RawButtonReleaseRequest rawRequest = new RawButtonReleaseRequest(buttonCode, deviceID,
                root, swingModifiers);
        return new ButtonReleaseRequestEnvelope(rawRequest);
    }

    public static void encode(RawButtonReleaseRequest request, ForwarderClientState clientCache,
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

        // The modifiers are encoded last, after the root XID, which is where decode expects them.
        response.encodeCARD32asInt(request.swingModifiers);
    }

    public ButtonReleaseRequestEnvelope(RawButtonReleaseRequest request)
    {
        super(request);
    }

    @Override
    public boolean hasSequenceNumber() {
        return false;
    }

    @Override
    public int getSize() {
        // The total size of 16 covers the 12 bytes writeBody reserves plus 4 bytes outside this
        // class's body.
        return 16;
    }

    @Override
    public void writeBody(OutputBuffer<XByteBuffer> response) {
        XByteBuffer buf = response.need(12);
        writeBody(this.request, buf);
    }

    @Override
    public void encode(ForwarderClientState clientCache, SequenceNumberQueueEntry responseCache, XEncodeBuffer response) {
        encode(this.request, clientCache, responseCache, response);
    }
}
