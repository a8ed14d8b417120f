/*
 * Represents the event that ends a traced request and reports how long the request took. It links
 * the event to the request packet and to an optional timing packet. getTimingPacket picks the
 * timing packet from the request map. The static getTimingValue subtracts a start timestamp from
 * the response's timestamp, and getTimingString formats that value with an " ms" suffix. The
 * instance methods pass this packet as the response into those helpers, and getDetails joins the
 * request's protocol dump with the duration line.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.replay.aversion2.tracefile.reader.SequenceToRequestMap;
import com.meldavex.rx.util.Platform;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;
import com.meldavex.rx.xserver.protocol.protocolDebug.RequestProtocolDebugBuilder;

import org.jetbrains.annotations.Nullable;

/**
 * Event that completes a request. It keeps the request and an optional timing packet, and the
 * duration is measured back to one of them.
 */
public class EndRequestEventPacket extends EventPacket {

    /**
     * The request this event completes. It may be null, and getDetails and the related-packet
     * getters check for that.
     */
    public final RequestPacket requestPacket;
    /**
     * Timing packet chosen by getTimingPacket, or null. When present, its timestamp is the start
     * of the measured duration, in preference to the request's.
     */
    public final BasePacket timingPacket;

    @Nullable
    public static BasePacket getTimingPacket(SequenceToRequestMap requestMap, @Nullable RequestPacket requestPacket) {
        if (requestPacket == null) {
            return null;
        }

        // Only the most recent timing response for the request's client index is considered. It is
        // kept only if its byte offset is at or after the request's. For a request at offset 500,
        // a timing response at 420 gives null, while one at 640 or 500 is returned.
        BasePacket last = requestMap.lookupLastTimingResponse(requestPacket.header.getClientIndex());
        if (last != null) {
            if (last.header.getByteOffset() < requestPacket.header.getByteOffset()) {
                return null;
            }
        } else {
            return null;
        }

        return last;
    }

    /**
     * The start stamp is taken from the timing packet first, then the request, and otherwise the
     * response itself, which gives 0. Microsecond timestamps are divided by 1000 to give
     * milliseconds, e.g. 2500 becomes 2.5.
     */
    public static float getTimingValue(boolean isMicrosecondTiming, BasePacket response,
                                  @Nullable BasePacket timingPacket, @Nullable BasePacket requestPacket) {

        long compareStamp;

        if (timingPacket != null) {
            compareStamp = timingPacket.header.getTimestamp();
        } else if (requestPacket != null) {
            compareStamp = requestPacket.header.getTimestamp();
        } else {
            compareStamp = response.header.getTimestamp();
        }

        // For example, a response stamp of 12500 and a timing stamp of 10000 give 2500, which is
        // 2.5 in microsecond mode and 2500 otherwise. With neither packet, the difference is 0.
        long duration = response.header.getTimestamp() - compareStamp;
        return isMicrosecondTiming ? duration / 1000.0F : duration;
    }

    /**
     * For example, a value of 2.5 in microsecond mode becomes "2.5 ms", while 2500.0 without it
     * becomes "2500 ms".
     */
    public static String getTimingString(boolean isMicrosecondTiming, BasePacket response,
                                  @Nullable BasePacket timingPacket, BasePacket requestPacket) {

        float interval = getTimingValue(isMicrosecondTiming, response, timingPacket, requestPacket);

        StringBuilder durationBuilder = new StringBuilder();

        // Microsecond timing keeps the fraction. Otherwise the value is truncated to whole
        // milliseconds.
        if (isMicrosecondTiming) {
            durationBuilder.append(Float.toString(interval));
        } else {
            durationBuilder.append((long) interval);
        }

        durationBuilder.append(" ms");

        return durationBuilder.toString();
    }

    public EndRequestEventPacket(IPacketHeader header, int lengthInBytes, IRawEvent event,
                                 RequestPacket requestPacket, BasePacket timingPacket) {
        // The four trailing constructor arguments are passed as null. This class keeps only the
        // request and timing packet.
        super(header, lengthInBytes, event, null, null, null, null);
        this.requestPacket = requestPacket;
        this.timingPacket = timingPacket;
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        StringBuilder builder = new StringBuilder();
        ProtocolDebugContext context = getContext(metadata);
        // requestPacket may be null when the request was not found. The related-packet getters
        // accept null as well.
        if (requestPacket == null) {
            // Without a request there is no opcode to decode, so only the raw event's sequence
            // number and the duration line are returned.
            return "sequence number = " + event.getSequence() + Platform.LINE_SEPARATOR
                    + "Request duration = " + getTimingString(metadata.isMicrosecondTiming());
        }
        // The request's opcode name and number label the dump, and the sequence number is added as
        // a decimal field before the text is taken.
        ProtocolDebugBuilder protocolDebugBuilder = new RequestProtocolDebugBuilder(context, requestPacket.request, requestPacket.request.getOpcode().nameAndNumber());
        protocolDebugBuilder.decimal("sequence number", event.getSequence());
        builder.append(protocolDebugBuilder.toString())
                .append(Platform.LINE_SEPARATOR)
                .append("Request duration = ").append(getTimingString(metadata.isMicrosecondTiming()));
        return builder.toString();
    }

    @Override
    public long getRelatedPacket1() {
        // 0 equals EMPTY_OFFSET and means there is no related packet.
        return (requestPacket == null) ? 0 : requestPacket.header.getByteOffset();
    }

    @Override
    public long getRelatedPacket2() {
        // Uses the same convention as the first related packet: 0 when there is no timing packet.
        return (timingPacket == null) ? 0 : timingPacket.header.getByteOffset();
    }

    @Override
    public float getTimingValue(boolean isMicrosecondTiming) {
        // This packet is the response, so the duration runs from the timing packet or request up
        // to this event's own timestamp.
        return getTimingValue(isMicrosecondTiming, this, timingPacket, requestPacket);
    }

    /**
     * Used by getDetails, with the same fallback order as getTimingValue.
     */
    private String getTimingString(boolean isMicrosecondTiming) {
        return getTimingString(isMicrosecondTiming, this, timingPacket, requestPacket);
    }

}
