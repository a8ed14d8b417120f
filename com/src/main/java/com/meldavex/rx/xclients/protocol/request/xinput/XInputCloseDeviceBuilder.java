/*
 * Closes a previously opened input device by sending its id narrowed with RawUtil.toCARD8. No
 * reply is awaited.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputCloseDeviceRequest;

public class XInputCloseDeviceBuilder extends BuilderBase {
    private final int deviceId;

    public XInputCloseDeviceBuilder(XServerClient client, int deviceId) {
        super(client);
        this.deviceId = deviceId;
    }

    public void send() {
        RawXInputCloseDeviceRequest closeRequest =
            new RawXInputCloseDeviceRequest(
                    client.getClientIndex(),
                    client.getNextSequenceNumber(),
                    RawUtil.toCARD8(deviceId)
            );

        client.sendRequest(closeRequest);
    }
}
