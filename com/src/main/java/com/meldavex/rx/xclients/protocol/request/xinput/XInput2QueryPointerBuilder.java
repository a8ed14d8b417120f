/*
 * Queries the pointer state of one device relative to a window and returns the server's reply. The
 * window and device are fixed at construction, and send builds and submits the request in one
 * blocking step.
 */
package com.meldavex.rx.xclients.protocol.request.xinput;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.xinput.RawXInput2QueryPointerReply;
import com.meldavex.rx.xserver.clientconnector.request.xinput.RawXInput2QueryPointerRequest;

public class XInput2QueryPointerBuilder extends BuilderBase {
    private final RawWINDOW window;
    private final int deviceId;

    public XInput2QueryPointerBuilder(XServerClient client, int windowID, int deviceId) {
        super(client);
        // The window id is wrapped once here, so every later send reuses this same RawWINDOW
        // object.
        window = new RawWINDOW(windowID);
        this.deviceId = deviceId;
    }

    public RawXInput2QueryPointerReply send() {
        RawXInput2QueryPointerRequest request =
            new RawXInput2QueryPointerRequest( client.getClientIndex(),
                                               client.getNextSequenceNumber(),
                                               window,
                                               RawUtil.toCARD16(deviceId)
            );
        return (RawXInput2QueryPointerReply)client.sendSynchronousRequest(request);
    }
}
