/*
 * Deletes one property from an input device. The property atom and device are fixed at
 * construction, and send submits the request without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputDeleteDevicePropertyRequest;

public class XInputDeleteDevicePropertyBuilder extends BuilderBase {

    /**
     * Both fields are public and final, so callers can read which property and device this builder
     * targets but cannot change them.
     */
    public final RawATOM propertyID;
    /**
     * The device id is already a byte here, so unlike the int-based builders no CARD8 conversion
     * is needed when sending.
     */
    public final byte deviceId;

    public XInputDeleteDevicePropertyBuilder(XServerClient client, RawATOM propertyID, byte deviceId) {
        super(client);
        this.propertyID = propertyID;
        this.deviceId = deviceId;
    }

    public void send() {
        RawXInputDeleteDevicePropertyRequest request =
            new RawXInputDeleteDevicePropertyRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(),
                propertyID,
                deviceId
            );
        client.sendRequest(request);
    }
}
