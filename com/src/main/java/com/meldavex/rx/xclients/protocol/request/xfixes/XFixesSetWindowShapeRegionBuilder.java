package com.meldavex.rx.xclients.protocol.request.xfixes;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.request.BuilderBase;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.xfixes.RawREGION;
import com.meldavex.rx.xserver.clientconnector.request.xfixes.RawXFixesSetWindowShapeRegionRequest;
import com.meldavex.rx.xserver.extensions.shape.protocol.ShapeKind;

/**
 * The XFixesSetWindowShapeRegionBuilder class implements an XFixesSetWindowShapeRegion request builder.
 */
public class XFixesSetWindowShapeRegionBuilder extends BuilderBase {
    private final RawWINDOW window;
    /**
     * This holds a raw int, not a ShapeKind. Nothing here checks that it names a valid kind.
     */
    private int destKind;
    private int xOffset;
    private int yOffset;
    private final RawREGION region;

    /**
     * Constructs a XFixesSetWindowShapeRegionBuilder
     *
     * @param windowID Window to specify
     * @param regionID Shape of window
     */
    public XFixesSetWindowShapeRegionBuilder(final XServerClient client, final int windowID, final int regionID) {
        super(client);

        this.window = new RawWINDOW(windowID);
        // The default is the ordinal of ShapeKind.BOUNDING, so reordering the ShapeKind constants
        // changes the value sent.
        this.destKind = ShapeKind.BOUNDING.ordinal();
        this.xOffset = 0;
        this.yOffset = 0;
        this.region = new RawREGION(regionID);
    }

    /**
     *  Sets the Dest Kind of Shape to use
     *
     * @param value  Dest Kind of Shape to use
     *
     * @return this
     */
    public XFixesSetWindowShapeRegionBuilder setDestKind(final int value) {
        // Any int is stored unchecked. The default above is a ShapeKind ordinal.
        this.destKind = value;
        return this;
    }

    /**
     * Sets the xOffset of the shape
     *
     * @param value pixel offset of shape on window
     *
     * @return this
     */
    public XFixesSetWindowShapeRegionBuilder setXOffset(final int value) {
        // This returns this for chaining. Without the setter, the offset sent is 0.
        this.xOffset = value;
        return this;
    }

    /**
     * Sets the yOffset of the shape
     *
     * @param value pixel offset of shape on window
     *
     * @return this
     */
    public XFixesSetWindowShapeRegionBuilder setYOffset(final int value) {
        // This returns this for chaining. Without the setter, the offset sent is 0.
        this.yOffset = value;
        return this;
    }

    /**
     * Sends the request as an asynchronous request
     */
    public void send() {
        // The order is window, kind, offsets, then region. The clip-region builders put the region
        // before their origins.
        final RawXFixesSetWindowShapeRegionRequest request = new RawXFixesSetWindowShapeRegionRequest(this.client.getClientIndex(),
                this.client.getNextSequenceNumber(),
                this.window,
                this.destKind,
                this.xOffset,
                this.yOffset,
                this.region);

        this.client.sendRequest(request);
    }
}
