package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesTranslateRegionRequest;

/**
 * The XFixesTranslateRegionBuilder class implements an XFixesTranslateRegion request builder.
 */
public class XFixesTranslateRegionBuilder extends BuilderBase {
    private final RawREGION region;
    /**
     * The deltas are final and set only through the constructor. They are passed unchanged, with
     * no range check.
     */
    private final int dx;
    private final int dy;

    /**
     * Constructs a XFixesTranslateRegionBuilder
     *
     * @param regionID region to translate
     * @param dx       dx translation
     * @param dy       dy translation
     */
    public XFixesTranslateRegionBuilder(final XServerClient client, final int regionID, final int dx, final int dy) {
        super(client);

        this.region = new RawREGION(regionID);
        this.dx = dx;
        // Negative values are stored as given. For example, dx = -10 is sent as -10.
        this.dy = dy;
    }

    /**
     * Sends the request as an asynchronous request
     */
    public void send() {
        // The region, dx and dy are passed in that order. The sequence number is fetched at send
        // time.
        final RawXFixesTranslateRegionRequest request = new RawXFixesTranslateRegionRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.region,
                this.dx,
                this.dy);

        this.client.sendRequest(request);
    }
}
