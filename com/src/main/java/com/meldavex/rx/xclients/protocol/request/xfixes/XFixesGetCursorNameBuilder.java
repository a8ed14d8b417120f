package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.reply.xfixes.RawXFixesGetCursorNameReply;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesGetCursorNameRequest;

/**
 * The XFixesGetCursorNameBuilder class implements an XFixesGetCursorName request builder.
 */
public class XFixesGetCursorNameBuilder extends BuilderBase {
    /**
     * The cursor ID is wrapped once here, and every call to send reuses the same wrapped value.
     */
    private final RawCURSOR cursor;

    /**
     * Constructs a XFixesGetCursorNameBuilder
     *
     * @param cursorID cursor to get the name of.
     */
    public XFixesGetCursorNameBuilder(final XServerClient client, final int cursorID) {
        super(client);

        this.cursor = new RawCURSOR(cursorID);
    }

    /**
     * Sends the request as a synchronous request
     *
     * @return  the XFixesGetCursorName reply
     */
    public RawXFixesGetCursorNameReply send() {
        // The sequence number is fetched when send runs, not when the builder is made, so each
        // call asks the client for the next one.
        final RawXFixesGetCursorNameRequest request = new RawXFixesGetCursorNameRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.cursor);

        // This cast throws ClassCastException if the client hands back a reply of another type.
        return (RawXFixesGetCursorNameReply) this.client.sendSynchronousRequest(request);
    }
}
