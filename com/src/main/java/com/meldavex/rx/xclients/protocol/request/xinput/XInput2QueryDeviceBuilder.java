/*
 * Asks the server to describe one input device and returns its reply. The device number is stored
 * at construction and wrapped in a RawDEVICE_ID only when send builds the request.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.xinput.RawDEVICE_ID;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2QueryDeviceReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2QueryDeviceRequest;

public class XInput2QueryDeviceBuilder extends BuilderBase {

    private int deviceID;

    public XInput2QueryDeviceBuilder(XServerClient client, int deviceID) {
        super(client);
        this.deviceID = deviceID;
    }

    public RawXInput2QueryDeviceReply send() {
        // The client index and sequence number are read from the client at send time, not at
        // construction, so each call to send gets them afresh. The reply is cast, so a reply of
        // another type would throw ClassCastException.
        RawXInput2QueryDeviceRequest request =
            new RawXInput2QueryDeviceRequest(client.getClientIndex(),
                                             client.getNextSequenceNumber(),
                                             new RawDEVICE_ID(deviceID)
            );
        return (RawXInput2QueryDeviceReply) client.sendSynchronousRequest(request);
    }
}
