/*
 * Wraps a window id and gathers attribute values in a WindowAttributesBuilder; send converts them
 * to a ChangeWindowAttributes request and sends it without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.datatypes.WindowAttributesBuilder;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawChangeWindowAttributesRequest;

/**
 * Builds a ChangeWindowAttributes request; only the attributes set through this builder are sent.
 */
public class ChangeWindowAttributesBuilder extends BuilderBase {

    private final RawWINDOW window;
    private final WindowAttributesBuilder attBuilder;

    public ChangeWindowAttributesBuilder(final XServerClient client, final int windowID) {
        super(client);
        // Made once per builder, so repeated sends reuse the same attributes.
        window = new RawWINDOW(windowID);
        attBuilder = new WindowAttributesBuilder();
    }

    public void send() {
        // The attribute list is built here, at send time, so all setters called before send are
        // included, whatever their order.
        final RawChangeWindowAttributesRequest request = new RawChangeWindowAttributesRequest(client.getClientIndex(),
                client.getNextSequenceNumber(), window, attBuilder.build(), null);
        client.sendRequest(request);
    }

    /**
     * Every setter passes its int to the attribute builder unchanged and returns this for
     * chaining; calling the same setter again passes the new value along.
     */
    public ChangeWindowAttributesBuilder setEventMask(final int value) {
        attBuilder.setEventMask(value);
        return this;
    }

    public ChangeWindowAttributesBuilder setBackgroundPixel(final int value) {
        attBuilder.setBackgroundPixel(value);
        return this;
    }

    public ChangeWindowAttributesBuilder setBackingStore(final int value) {
        attBuilder.setBackingStore(value);
        return this;
    }

    public ChangeWindowAttributesBuilder setWinGravity(final int value) {
        attBuilder.setWinGravity(value);
        return this;
    }

    public ChangeWindowAttributesBuilder setCursor(final int value) {
        attBuilder.setCursor(value);
        return this;
    }
}
