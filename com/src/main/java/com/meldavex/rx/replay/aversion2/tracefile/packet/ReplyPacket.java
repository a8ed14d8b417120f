/*
 * Formats a traced reply using the request it answers. Some request types carry what is needed to
 * read the reply: the image format and size for GetImage, and the property name for the three
 * GetProperty variants. These are copied into the debug context before the reply formats itself. A
 * "Request duration" line follows, timed by EndRequestEventPacket. Related packets are the request
 * and the timing packet, with 0 when either is missing.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.replay.aversion2.tracefile.packet.protocol.InvalidRequest;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.clientconnector.reply.IRawReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetImageReply;
import com.meldavex.rx.xserver.clientconnector.reply.RawGetPropertyReply;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2GetPropertyReply;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDevicePropertyReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGetImageRequest;
import com.meldavex.rx.xserver.clientconnector.request.RawGetPropertyRequest;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2GetPropertyRequest;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDevicePropertyRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

public class ReplyPacket extends BasePacket {
    /**
     * Label used as the supplement when the reply could not be matched to a request.
     */
    private static final String NO_CORRESPONDING_REQUEST = "(no corresponding request)";

    public final IRawReply reply;
    public final RequestPacket requestPacket;
    public final BasePacket timingPacket;

    public ReplyPacket(IPacketHeader header, IRawReply reply, RequestPacket requestPacket, BasePacket timingPacket) {
        super(header);
        this.reply = reply;
        this.requestPacket = requestPacket;
        this.timingPacket = timingPacket;
    }

    @Override
    public Object getDescriptionSupplement() {
        // A matched reply reuses its request's label, so a reply reads the same as the request it
        // answers.
        return requestPacket == null ? NO_CORRESPONDING_REQUEST : requestPacket.getDescriptionSupplement();
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        StringBuilder builder = new StringBuilder();

        ProtocolDebugContext context = getContext(metadata);
        // Each block runs only when both the reply type and the request type match. With no
        // matching request, the context keeps what getContext gave it, so the reply formats
        // without those fields.
        if (reply instanceof RawGetImageReply && requestPacket != null && requestPacket.request instanceof RawGetImageRequest) {
            RawGetImageRequest getImageRequest = (RawGetImageRequest) requestPacket.request;
            context.getImageFormat = getImageRequest.formatValue;
            context.getImageWidth = getImageRequest.width;
            context.getImageHeight = getImageRequest.height;
        }
        if (reply instanceof RawGetPropertyReply && requestPacket != null && requestPacket.request instanceof RawGetPropertyRequest) {
            RawGetPropertyRequest getPropertyRequest = (RawGetPropertyRequest) requestPacket.request;
            // Only the property ID is taken from the request.
            context.propertyName = getPropertyRequest.propertyID;
        }
        if (reply instanceof RawXInputGetDevicePropertyReply && requestPacket != null && requestPacket.request instanceof RawXInputGetDevicePropertyRequest) {
            RawXInputGetDevicePropertyRequest getPropertyRequest = (RawXInputGetDevicePropertyRequest) requestPacket.request;
            context.propertyName = getPropertyRequest.propertyID;
        }
        if (reply instanceof RawXInput2GetPropertyReply && requestPacket != null && requestPacket.request instanceof RawXInput2GetPropertyRequest) {
            RawXInput2GetPropertyRequest getPropertyRequest = (RawXInput2GetPropertyRequest) requestPacket.request;
            context.propertyName = getPropertyRequest.propertyID;
        }

        // The request's opcode is passed to the reply formatter. It is null when there is no
        // request or the request is an InvalidRequest.
        builder.append(reply.debugString(context, requestPacket == null || requestPacket.request instanceof InvalidRequest ? null : requestPacket.request.getOpcode()));

        builder.append(Platform.LINE_SEPARATOR)
                .append("Request duration = ")
                .append(getTimingString(metadata.isMicrosecondTiming()));

        return builder.toString();
    }

    @Override
    public long getRelatedPacket1() {
        return requestPacket == null ? 0 : requestPacket.header.getByteOffset();
    }

    @Override
    public long getRelatedPacket2() {
        return timingPacket == null ? 0 : timingPacket.header.getByteOffset();
    }

    @Override
    public float getTimingValue(boolean isMicrosecondTiming) {
        // The duration runs from the request, through the timing packet, to this reply.
        return EndRequestEventPacket.getTimingValue(isMicrosecondTiming, this, timingPacket, requestPacket);
    }

    private String getTimingString(boolean isMicrosecondTiming) {
        return EndRequestEventPacket.getTimingString(isMicrosecondTiming, this, timingPacket, requestPacket);
    }
}
