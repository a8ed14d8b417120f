/*
 * Sends a SetInputFocus request for a window with a revert-to mode and a focus timestamp, which
 * stays 0 unless setFocusTime replaces it.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawSetInputFocusRequest;
import com.meldavex.rx.xserver.dix.structures.InputFocusRevertTo;

public class SetInputFocusBuilder extends BuilderBase {

    private final int revertTo;
    private final RawWINDOW focus;
    private RawTIMESTAMP focusTime;

    public SetInputFocusBuilder(final XServerClient client, final int windowID, final InputFocusRevertTo value) {
        super(client);
        focus = new RawWINDOW(windowID);
        // The enum ordinal is the value sent, so the order of InputFocusRevertTo constants fixes
        // the numbers.
        revertTo = value.ordinal();

        focusTime = new RawTIMESTAMP(0);
    }

    public SetInputFocusBuilder setFocusTime(final int value) {
        // Each call replaces the earlier timestamp; only the last value before send is used.
        focusTime = new RawTIMESTAMP(value);
        return this;
    }

    public void send() {
        final RawSetInputFocusRequest request = new RawSetInputFocusRequest(client.getClientIndex(), client.getNextSequenceNumber(), revertTo,
                focus, focusTime);
        client.sendRequest(request);
    }
}
