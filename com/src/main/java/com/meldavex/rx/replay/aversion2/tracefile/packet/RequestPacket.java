/*
 * Holds a traced client request and formats it. It also records the previous request packet, which
 * sets the interval shown in the details. getRequestSupplement picks the label: extension requests
 * get the major opcode plus minor opcode, InvalidRequest gets "(Invalid)", and other requests get
 * the opcode's display name. ReplyPacket reuses that label. Session-level requests leave out the
 * interval line.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidRequest;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xprotocol.factory.request.IRequestFactory;
import com.meldavex.rx.xserver.clientconnector.request.RawExtensionRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.extensions.pseudorequests.protocol.PseudoRequestsOpCode;
import com.meldavex.rx.xserver.protocol.OpCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

public class RequestPacket extends BasePacket implements IHasSequenceNumber {
    private static final String INVALID = "(Invalid)";
    public final long sequenceNumber;
    public final int length;
    public final int swappedGLX;
    public final RawRequest request;
    public final byte detailByte;
    public final IRequestFactory factory;
    /**
     * Previous request packet. It is both related packet 1 and the start of the interval, and may
     * be null.
     */
    public final BasePacket priorRequestPacket;

    /**
     * True for a pseudo request whose minor opcode is not PSEUDOInvalidRequest, or for a
     * REFLECTION_WINDOW_MANAGER request with sequence number 0. A pseudo request must be a
     * RawExtensionRequest, or the cast fails.
     */
    public static boolean isSessionRequest(RawRequest rawRequest) {
        return (rawRequest.isPseudo() && ((RawExtensionRequest) rawRequest).getMinorOpcode() != PseudoRequestsOpCode.PSEUDOInvalidRequest) ||
                (rawRequest.getOpcode() == OpCode.REFLECTION_WINDOW_MANAGER && rawRequest.sequenceNumber == 0);
    }

    public RequestPacket(IPacketHeader header, long sequenceNumber, int length, int swappedGLX, RawRequest request, byte detailByte, IRequestFactory factory, BasePacket priorRequestPacket) {
        super(header);
        this.sequenceNumber = sequenceNumber;
        this.length = length;
        this.swappedGLX = swappedGLX;
        this.request = request;
        this.detailByte = detailByte;
        this.factory = factory;
        this.priorRequestPacket = priorRequestPacket;
    }

    @Override
    public long getSequenceNumber() {
        return sequenceNumber;
    }

    @Override
    public Object getDescriptionSupplement() {
        return getRequestSupplement(request);
    }

    public static Object getRequestSupplement(RawRequest request) {
        Object result;
        // The extension check runs first, so an InvalidRequest that is also a RawExtensionRequest
        // would get the extension label.
        if (request instanceof RawExtensionRequest) {
            result = ExtensionOpCodeSupplement.build(request.opcode, ((RawExtensionRequest) request).getMinorOpcode());
        } else if (request instanceof InvalidRequest){
            result = INVALID;
        } else {
            result = request.opcode.getDisplayName();
        }

        return result;
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        StringBuilder builder = new StringBuilder();

        ProtocolDebugContext context = getContext(metadata);
        builder.append(request.debugString(context));
        // Session requests get no "Request interval" line.
        if (!isSessionRequest(request)) {
            builder.append(Platform.LINE_SEPARATOR)
                    .append("Request interval = ")
                    .append(getTimingString(metadata.isMicrosecondTiming()));
        }
        return builder.toString();
    }

    @Override
    public long getRelatedPacket1() {
        return priorRequestPacket == null ? 0 : priorRequestPacket.header.getByteOffset();
    }

    @Override
    public float getTimingValue(boolean isMicrosecondTiming) {
        // null is passed for the timing packet, so the value is the interval from the previous
        // request to this one.
        return EndRequestEventPacket.getTimingValue(isMicrosecondTiming, this, null, priorRequestPacket);
    }

    private String getTimingString(boolean isMicrosecondTiming) {
        return EndRequestEventPacket.getTimingString(isMicrosecondTiming, this, null, priorRequestPacket);
    }
}
