/*
 * Holds a traced event and formats it. For XIM traffic it also links back to the earlier packets
 * that carried the event's real data. The data comes from one of two places: client-message events
 * that split the data into chunks, or a ChangeProperty request, with an optional SendEvent
 * request. getDetails joins the right bytes into the debug context before the event formats
 * itself. getRelatedPacket1 and getRelatedPacket2 give the byte offsets of those earlier packets.
 */
package com.meldavex.rx.replay.aversion2.tracefile.packet;

import com.meldavex.rx.replay.aversion2.tracefile.ITraceFileMetadata;
import com.meldavex.rx.replay.aversion2.tracefile.packet.header.IPacketHeader;
import com.meldavex.rx.xserver.clientconnector.event.IRawEvent;
import com.meldavex.rx.xserver.clientconnector.event.RawClientMessageEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawChangePropertyRequest;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugContext;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class EventPacket extends BasePacket {
    public final int lengthInBytes;
    public final IRawEvent event;
    /**
     * Earlier client-message events whose data chunks, in list order, make up this event's
     * payload. When present, the list is expected to hold at least one element.
     */
    public final @Nullable List<EventPacket> priorXimEventData;
    /**
     * ChangeProperty request whose data is the payload. It is used only when priorXimEventData is
     * null.
     */
    public final RequestPacket priorXimPropertyData;
    public final RequestPacket priorXimSendEventPacket;
    /**
     * Optional sub-code that is added to the description supplement in brackets.
     */
    public final @Nullable Enum innerEventCode;

    public EventPacket(IPacketHeader header, int lengthInBytes, IRawEvent event, @Nullable List<EventPacket> priorXimEventData, @Nullable RequestPacket priorXimPropertyData, @Nullable RequestPacket priorXimSendEventPacket, @Nullable Enum innerEventCode) {
        super(header);
        this.lengthInBytes = lengthInBytes;
        this.event = event;
        this.priorXimEventData = priorXimEventData;
        this.priorXimPropertyData = priorXimPropertyData;
        this.priorXimSendEventPacket = priorXimSendEventPacket;
        this.innerEventCode = innerEventCode;
    }

    @Override
    public Object getDescriptionSupplement() {
        return EventSupplement.build(event.getEventCode(), innerEventCode);
    }

    @Override
    public String getDetails(ITraceFileMetadata metadata) {
        ProtocolDebugContext context = getContext(metadata);

        // The client range of the SendEvent request is set first. The property branch below
        // replaces it with the range of the ChangeProperty request's client.
        if (priorXimSendEventPacket != null) {
            context.dataClientRange = metadata.getClientRange(priorXimSendEventPacket.request.clientIndex, header.getByteOffset());
        }

        // Chunked event data takes precedence over property data. byteData is set in every branch,
        // so the event never formats with bytes left over from an earlier case.
        if (priorXimEventData != null){
            context.byteData = extractPriorXimEventData();
        } else if (priorXimPropertyData != null) {
            context.byteData = extractPriorXimPropertyData();
            RawChangePropertyRequest raw = (RawChangePropertyRequest)priorXimPropertyData.request;
            context.dataClientRange = metadata.getClientRange(raw.clientIndex, header.getByteOffset());
        } else {
            context.byteData = null;
        }

        return event.debugString(context);
    }

    /**
     * Joins the chunks in two passes. The first pass sums their lengths to size the array, and the
     * second copies each chunk at a running offset. For example, chunks of 20, 20 and 8 bytes give
     * a 48-byte array filled at offsets 0, 20 and 40. Each prior event must be a
     * RawClientMessageEvent whose data is a byte[], or the casts fail.
     */
    public byte[] extractPriorXimEventData() {
        int i;
        assert priorXimEventData != null;
        i = 0;
        for (EventPacket priorEvent : priorXimEventData) {
            byte[] priorData = (byte[]) ((RawClientMessageEvent) priorEvent.event).data;
            i += priorData.length;
        }
        byte[] result = new byte[i];

        i = 0;
        for (EventPacket priorEvent : priorXimEventData) {
            byte[] priorData = (byte[]) ((RawClientMessageEvent) priorEvent.event).data;

            System.arraycopy(priorData, 0, result, i, priorData.length);
            i += priorData.length;
        }
        return result;
    }

    /**
     * Returns the request's own data array rather than a copy. The request must be a
     * RawChangePropertyRequest holding a byte[].
     */
    public byte[] extractPriorXimPropertyData() {
        assert priorXimPropertyData != null;
        RawChangePropertyRequest raw = (RawChangePropertyRequest) priorXimPropertyData.request;
        return (byte[]) raw.data;
    }

    @Override
    public long getRelatedPacket1() {
        final BasePacket relatedOne;
        // Picks the first source that is present, in the same order of precedence getDetails uses.
        // For chunked data, the link points at the first chunk.
        if (priorXimEventData != null) {
            relatedOne = priorXimEventData.get(0);
        } else if (priorXimPropertyData != null) {
            relatedOne = priorXimPropertyData;
        } else {
            relatedOne = priorXimSendEventPacket;
        }

        return relatedOne == null ? 0 : relatedOne.header.getByteOffset();
    }

    @Override
    public long getRelatedPacket2() {
        // With exactly two chunks, this returns the second chunk's offset. With three or more it
        // returns -1, and with one chunk it returns 0. When there are no chunks but both requests
        // are present, it returns the SendEvent request's offset.
        if (priorXimEventData != null && priorXimEventData.size() > 1) {
            if (priorXimEventData.size() == 2) {
                return priorXimEventData.get(1).header.getByteOffset();
            }
            return -1;
        }
        else if (priorXimPropertyData != null && priorXimSendEventPacket != null) {
            return priorXimSendEventPacket.header.getByteOffset();
        }

        return 0;
    }
}
