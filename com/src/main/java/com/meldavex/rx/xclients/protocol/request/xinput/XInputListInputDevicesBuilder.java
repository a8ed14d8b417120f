/*
 * Requests the list of input devices and returns the server's reply. The request carries only the
 * client index and sequence number, so the constructor stores nothing beyond the client.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputListInputDevicesReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputListInputDevicesRequest;

public class XInputListInputDevicesBuilder extends BuilderBase {
    public XInputListInputDevicesBuilder(XServerClient client) {
        super(client);
    }

    public RawXInputListInputDevicesReply send() {
        // Both values are taken from the client at send time, and no other field is sent.
        RawXInputListInputDevicesRequest request =
            new RawXInputListInputDevicesRequest(
                client.getClientIndex(),
                client.getNextSequenceNumber()
            );

        return (RawXInputListInputDevicesReply)client.sendSynchronousRequest(request);
    }
}
