/*
 * Releases this client's grab on one input device. The device id is fixed at construction, and
 * send submits the request without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2UngrabDeviceRequest;

public class XInput2UngrabDeviceRequestBuilder extends BuilderBase {

    private final int deviceID;

    public XInput2UngrabDeviceRequestBuilder(XServerClient client,int deviceID) {
        super(client);
        this.deviceID = deviceID;
    }

    public void send() {
        RawXInput2UngrabDeviceRequest ungrabDeviceRequest =
                new RawXInput2UngrabDeviceRequest(client.getClientIndex(),
                        client.getNextSequenceNumber(),
                        new RawTIMESTAMP(0),
                        deviceID
                );
        client.sendRequest(ungrabDeviceRequest);
    }
}
