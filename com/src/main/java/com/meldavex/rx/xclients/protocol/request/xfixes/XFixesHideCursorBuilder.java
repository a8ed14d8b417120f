package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesHideCursorRequest;

/**
 * The XFixesHideCursorBuilder class implements an XFixesHideCursor request builder.
 */
public class XFixesHideCursorBuilder extends BuilderBase {
    private final RawWINDOW window;

    /**
     * Constructs a XFixesHideCursorBuilder
     *
     * @param windowID window to hide cursor on
     */
    public XFixesHideCursorBuilder(final XServerClient client, final int windowID) {
        super(client);

        this.window = new RawWINDOW(windowID);
    }

    /**
     * Sends the request as an asynchronous request
     */
    public void send() {
        // Java evaluates arguments left to right, so the client index is read before the next
        // sequence number is taken.
        final RawXFixesHideCursorRequest request = new RawXFixesHideCursorRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.window);

        // The request is sent without waiting, and send returns nothing, so no reply is read here.
        this.client.sendRequest(request);
    }
}
