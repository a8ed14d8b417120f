package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawSetSelectionOwnerRequest;

/**
 * Changes the owner and last-change time for the specified selection and
 * has no effect if the specified time is earlier than the current
 * last-change time of the specified selection or is later than the
 * current X server time.  Otherwise, the last-change time is set to the
 * specified time with CurrentTime replaced by the current server time and
 * the owner is set toe the specified window.
 */
public class SetSelectionOwnerBuilder extends BuilderBase {

    private final RawWINDOW owner;
    public final RawATOM selection;
    private final RawTIMESTAMP focusTime;

    /**
     * aFocusTime is the selection's change time, and 0 means CurrentTime. An owner of 0 (None)
     * leaves the selection without an owner.
     */
    public SetSelectionOwnerBuilder(final XServerClient client, final int aOwner, final int aSelection, final int aFocusTime) {
        super(client);
        owner = new RawWINDOW(aOwner);
        selection = new RawATOM(aSelection);
        focusTime = new RawTIMESTAMP(aFocusTime);
    }

    /**
     * No reply is awaited. If the time falls outside the range in the class comment, the server
     * ignores the request without reporting an error.
     */
    public void send() {
        final RawSetSelectionOwnerRequest request = new RawSetSelectionOwnerRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                owner, selection, focusTime);
        client.sendRequest(request);
    }
}
