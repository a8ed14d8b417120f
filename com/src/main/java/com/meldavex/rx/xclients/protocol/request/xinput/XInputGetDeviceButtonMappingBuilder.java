/*
 * Fetches an input device's button mapping and returns the server's reply. The device id is fixed
 * at construction and narrowed to CARD8 when send builds the request.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetDeviceButtonMappingReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetDeviceButtonMappingRequest;

public class XInputGetDeviceButtonMappingBuilder extends BuilderBase {
    private final int deviceId;

    public XInputGetDeviceButtonMappingBuilder(XServerClient client, int deviceId) {
        super(client);
        this.deviceId = deviceId;
    }

    public RawXInputGetDeviceButtonMappingReply send() {
        // Index and sequence number are fetched when send runs, so repeated sends each ask the
        // client anew.
        RawXInputGetDeviceButtonMappingRequest getRequest =
                new RawXInputGetDeviceButtonMappingRequest(
                        client.getClientIndex(),
                        client.getNextSequenceNumber(),
                        RawUtil.toCARD8(deviceId)
                );
        // The result is cast to the button-mapping reply type, so a reply of another type would
        // throw ClassCastException.
        return (RawXInputGetDeviceButtonMappingReply)client.sendSynchronousRequest(getRequest);
    }
}
