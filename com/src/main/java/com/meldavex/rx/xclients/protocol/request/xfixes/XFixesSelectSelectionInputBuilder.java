package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawATOM;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSelectSelectionInputRequest;

/**
 * The XFixesSelectSelectionInputBuilder class implements an XFixesSelectSelectionInput request builder.
 */
public class XFixesSelectSelectionInputBuilder extends BuilderBase {
    private final RawWINDOW window;
    private final RawATOM atom;
    /**
     * This field is not final, so setEventMask can change it up to the moment send runs.
     */
    private int eventMask;

    /**
     * Constructs a XFixesSelectSelectionInputBuilder
     *
     * @param windowID Window that renders the selection
     * @param atomID   Selection name
     */
    public XFixesSelectSelectionInputBuilder(final XServerClient client, final int windowID, final int atomID) {
        super(client);

        this.window = new RawWINDOW(windowID);
        this.atom = new RawATOM(atomID);
        // Unless setEventMask is called, the mask sent is 0. The cursor-input builder starts at 1
        // instead.
        this.eventMask = 0;
    }

    /**
     * Sets the event Mask
     *
     * @param mask event mask to be set
     *
     * @return this
     */
    public XFixesSelectSelectionInputBuilder setEventMask(final int mask) {
        // This replaces the whole mask rather than OR-ing bits into it. It returns this, so calls
        // chain, e.g. new XFixesSelectSelectionInputBuilder(c, w, a).setEventMask(m).send().
        this.eventMask = mask;
        return this;
    }

    /**
     * Sends the request as an asynchronous request
     */
    public void send() {
        // The window, atom and mask are passed in that order.
        final RawXFixesSelectSelectionInputRequest request = new RawXFixesSelectSelectionInputRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.window,
                this.atom,
                this.eventMask);

        this.client.sendRequest(request);
    }
}
