/*
 * Wraps a graphics context id and collects attribute values in a GCAttributesBuilder; send turns
 * them into a ChangeGC request and sends it without waiting for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.datatypes.GCAttributesBuilder;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.request.RawChangeGCRequest;

/**
 * Builds a ChangeGC request; only the attributes set through this builder are sent.
 */
public class ChangeGCBuilder extends BuilderBase {

    private final RawGCONTEXT gcid;
    private final GCAttributesBuilder attBuilder;

    public ChangeGCBuilder(final XServerClient client, final int gcID) {
        super(client);
        gcid = new RawGCONTEXT(gcID);
        attBuilder = new GCAttributesBuilder();
    }

    public void send() {
        // The attribute list is built at send time, so every setter called before send is
        // included, whatever the order.
        final RawChangeGCRequest request = new RawChangeGCRequest(client.getClientIndex(), client.getNextSequenceNumber(), gcid,
                attBuilder.build(), null);
        client.sendRequest(request);
    }

    /**
     * Each setter returns this, so calls chain, as in new ChangeGCBuilder(c,
     * id).setForeground(f).send().
     */
    public ChangeGCBuilder setForeground(final int value) {
        attBuilder.setForeground(value);
        return this;
    }

    public ChangeGCBuilder setBackground(final int value) {
        attBuilder.setBackground(value);
        return this;
    }

    public ChangeGCBuilder setFont(final int value) {
        attBuilder.setFont(value);
        return this;
    }
}
