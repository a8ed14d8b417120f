/*
 * Fetches the feedback controls of one input device and returns the server's reply. The device id
 * is fixed at construction and converted to CARD8 when send builds the request.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInputGetFeedbackControlReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInputGetFeedbackControlRequest;

public class XInputGetFeedbackControlBuilder extends BuilderBase {

    private final int deviceId;

    public XInputGetFeedbackControlBuilder(XServerClient client, int deviceId) {
        super(client);
        this.deviceId = deviceId;
    }

    public RawXInputGetFeedbackControlReply send()
    {
        RawXInputGetFeedbackControlRequest request = new RawXInputGetFeedbackControlRequest(
            client.getClientIndex(),
            client.getNextSequenceNumber(),
            RawUtil.toCARD8(deviceId)
        );
       // The cast fixes the reply type; a reply of another type would throw ClassCastException.
       return (RawXInputGetFeedbackControlReply)client.sendSynchronousRequest(request);
    }
}
