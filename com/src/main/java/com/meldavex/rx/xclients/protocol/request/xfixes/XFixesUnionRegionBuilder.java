package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesUnionRegionRequest;

/**
 * The XFixesUnionRegionBuilder class implements an XFixesUnionRegion request builder.
 */
public class XFixesUnionRegionBuilder extends BuilderBase {
    /**
     * Swapping the two sources gives the same union, but the destination must stay third.
     */
    private final RawREGION source1;
    private final RawREGION source2;
    private final RawREGION destination;

    /**
     * Constructs a XFixesUnionRegionBuilder
     *
     * @param src1   Source 1 region
     * @param src2   Source 2 region
     * @param dest   Destination region
     */
    public XFixesUnionRegionBuilder(final XServerClient client, final int src1, final int src2, final int dest) {
        super(client);

        this.source1 = new RawREGION(src1);
        this.source2 = new RawREGION(src2);
        this.destination = new RawREGION(dest);
    }

    /**
     * Sends the request as an asynchronous request
     */
    public void send() {
        // The request is sent asynchronously and no reply is read. Each send takes a new sequence
        // number from the client.
        final RawXFixesUnionRegionRequest request = new RawXFixesUnionRegionRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.source1,
                this.source2,
                this.destination);

        this.client.sendRequest(request);
    }
}
