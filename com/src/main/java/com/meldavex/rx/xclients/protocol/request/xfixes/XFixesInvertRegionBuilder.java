package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawRECTANGLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesInvertRegionRequest;

/**
 * The XFixesInvertRegionBuilder class implements an XFixesInvertRegion request builder.
 */
public class XFixesInvertRegionBuilder extends BuilderBase {
    private final RawREGION source;
    /**
     * The rectangle is kept by reference, not copied, so changes made to it before send show up in
     * the request.
     */
    private final RawRECTANGLE bounds;
    private final RawREGION destination;

    /**
     * Constructs a XFixesInvertRegionBuilder
     *
     * @param src    Source region
     * @param bounds Bounds rectangle
     * @param dst    Destination region
     */
    public XFixesInvertRegionBuilder(final XServerClient client, final int src, final RawRECTANGLE bounds, final int dst) {
        super(client);
        this.source = new RawREGION(src);
        // A null bounds is not checked here. It is passed on as is when send runs.
        this.bounds = bounds;
        this.destination = new RawREGION(dst);
    }

    /**
     * Sends the request as a asynchronous request
     */
    public void send() {
        // The source, bounds and destination are passed in that order. The sequence number is
        // taken only when send runs.
        final RawXFixesInvertRegionRequest request = new RawXFixesInvertRegionRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.source,
                this.bounds,
                this.destination);

        this.client.sendRequest(request);
    }
}
