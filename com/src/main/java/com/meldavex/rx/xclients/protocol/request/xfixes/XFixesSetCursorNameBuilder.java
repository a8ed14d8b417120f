package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetCursorNameRequest;

/**
 * The XFixesSetCursorNameBuilder class implements an XFixesSetCursorName request builder.
 */
public class XFixesSetCursorNameBuilder extends BuilderBase {
    private final RawCURSOR cursor;
    /**
     * The name is not checked for null here. A null name fails with NullPointerException only when
     * send calls length().
     */
    private final String name;

    /**
     * Constructs a XFixesSetCursorNameBuilder
     *
     * @param cursorID cursor to set the name of.
     * @param name     name to set
     */
    public XFixesSetCursorNameBuilder(final XServerClient client, final int cursorID, final String name) {
        super(client);

        this.cursor = new RawCURSOR(cursorID);
        this.name = name;
    }

    /**
     * Sends the request as an asynchronous request
     */
    public void send() {
        final RawXFixesSetCursorNameRequest request = new RawXFixesSetCursorNameRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.cursor,
                this.name.length(),
                this.name);

        this.client.sendRequest(request);
    }
}
