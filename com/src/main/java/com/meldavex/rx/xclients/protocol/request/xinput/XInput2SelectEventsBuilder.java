/*
 * Collects per-device event masks for one window and sends them as a single XInput2
 * event-selection request. Each addDevice call appends one mask entry. buildRequest turns the
 * collected entries into a request, and send submits it without waiting for a reply. All addDevice
 * calls must happen before send, because the list is read only when the request is built.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawSETofNUMBER_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawXI_EVENT_MASK;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2SelectEventsRequest;
import com.meldavex.rx.xserver.extensions.xinput.protocol.XInput2EventCode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class XInput2SelectEventsBuilder extends BuilderBase {
    private final int windowID;
    /**
     * Holds one entry per addDevice call, in call order. Adding the same device twice keeps both
     * entries.
     */
    private List<RawXI_EVENT_MASK> eventMasks;
    public XInput2SelectEventsBuilder(XServerClient client,int windowID) {
        super(client);
        this.windowID = windowID;
        eventMasks = new ArrayList<RawXI_EVENT_MASK>();
    }

    public XInput2SelectEventsBuilder addDevice(int deviceID,EnumSet<XInput2EventCode> maskSet)
    {
        // The mask's own pMaskLen is passed as the length field, so the length always matches the
        // mask built from the enum set.
        RawSETofNUMBER_MASK mask = new NumberMaskBuilder<XInput2EventCode>()
                .add(maskSet)
                .build();
        eventMasks.add(new RawXI_EVENT_MASK(new RawDEVICE_ID(deviceID),mask.pMaskLen,mask));
        return this;
    }

    public XInput2SelectEventsBuilder addDevice(int deviceID,byte[] rawMask)
    {
        // Raw mask bytes skip the enum-based builder; the length again comes from the built mask's
        // pMaskLen.
        RawSETofNUMBER_MASK mask = RawSETofNUMBER_MASK.build(rawMask);
        eventMasks.add(new RawXI_EVENT_MASK(new RawDEVICE_ID(deviceID),mask.pMaskLen,mask));
        return this;
    }

    public RawXInput2SelectEventsRequest buildRequest(int clientIndex, long sequence)
    {
        // The count comes from the list size, so with no devices added the request has a count of
        // zero and an empty array.
        return new RawXInput2SelectEventsRequest(clientIndex,
                sequence,
                new RawWINDOW(windowID),
                eventMasks.size(),
                eventMasks.toArray(new RawXI_EVENT_MASK[eventMasks.size()]));
    }

    public void send() {
        // This is a plain sendRequest, so no reply is returned or waited for.
        client.sendRequest(buildRequest(client.getClientIndex(),client.getNextSequenceNumber()));
    }
}
