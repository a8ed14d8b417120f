/*
 * Lists the property atoms of one input device and returns the server's reply. The device id is a
 * byte fixed at construction and is sent unchanged.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputListDevicePropertiesReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputListDevicePropertiesRequest;

public class XInputListDevicePropertiesBuilder extends BuilderBase {

    /**
     * The id is public and final, readable by callers but unchangeable after construction.
     */
    public final byte deviceId;

    public XInputListDevicePropertiesBuilder(XServerClient client, byte deviceId) {
        super(client);
        this.deviceId = deviceId;
    }

    public RawXInputListDevicePropertiesReply send() {
        RawXInputListDevicePropertiesRequest request =
            new RawXInputListDevicePropertiesRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber(),
                deviceId
            );
       // Each send builds a new request and fetches a new index and sequence number from the
       // client.
       return (RawXInputListDevicePropertiesReply)client.sendSynchronousRequest(request);
    }
}
