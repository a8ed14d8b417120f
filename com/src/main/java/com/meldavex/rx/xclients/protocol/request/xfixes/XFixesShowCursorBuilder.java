package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesShowCursorRequest;

/**
 * The XFixesShowCursorBuilder class implements an XFixesShowCursor request builder.
 */
public class XFixesShowCursorBuilder extends BuilderBase {
    private final RawWINDOW window;

    /**
     * Constructs a XFixesShowCursorBuilder
     *
     * @param windowID window to show cursor on
     */
    public XFixesShowCursorBuilder(final XServerClient client, final int windowID) {
        super(client);

        // The window ID is wrapped once here, and every send reuses it.
        this.window = new RawWINDOW(windowID);
    }

    /**
     * Sends the request as an asynchronous request
     */
    public void send() {
        // Java evaluates arguments left to right, so the client index is read before the next
        // sequence number is taken.
        final RawXFixesShowCursorRequest request = new RawXFixesShowCursorRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.window);

        // The request is sent without waiting, and send returns nothing, so no reply is read here.
        this.client.sendRequest(request);
    }
}
