package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSelectCursorInputRequest;

/**
 * The XFixesSelectCursorInputBuilder class implements an XFixesSelectCursorInput request builder.
 */
public class XFixesSelectCursorInputBuilder extends BuilderBase {
    private final RawWINDOW window;
    /**
     * This field is not final, so setEventMask can change it at any point before send.
     */
    private int eventMask;

    /**
     * Constructs a XFixesSelectCursorInputBuilder
     *
     * @param windowID window to select input
     */
    public XFixesSelectCursorInputBuilder(final XServerClient client, final int windowID) {
        super(client);

        this.window = new RawWINDOW(windowID);
        // Unless setEventMask is called, the mask sent is 1. The selection-input builder starts at
        // 0 instead.
        this.eventMask = 1;
    }

    /**
     * Sets the event Mask
     *
     * @param mask  event mask to be set
     *
     * @return this
     */
    public XFixesSelectCursorInputBuilder setEventMask(final int mask) {
        // This replaces the whole mask rather than adding bits, so every wanted bit must be in one
        // value.
        this.eventMask = mask;
        return this;
    }

    /**
     * Sends the request as an asynchronous request
     */
    public void send() {
        final RawXFixesSelectCursorInputRequest request = new RawXFixesSelectCursorInputRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.window,
                this.eventMask);

        this.client.sendRequest(request);
    }
}
