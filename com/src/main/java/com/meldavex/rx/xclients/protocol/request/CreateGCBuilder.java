/*
 * Prepares a create-GC request for a graphics context on a drawable and sends it through the
 * client. The attribute setters forward into a GCAttributesBuilder, either one made here or one
 * the caller passes in. send converts that builder into raw attributes at call time. Because build
 * runs on every send, attribute changes made between two sends appear in the second request.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.datatypes.GCAttributesBuilder;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawDRAWABLE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGCONTEXT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGC_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.request.RawCreateGCRequest;

public class CreateGCBuilder extends BuilderBase {


    private final RawGCONTEXT gcidValue;
    private final RawDRAWABLE drawable;
    /**
     * Held by reference, so with the second constructor both the setters here and any changes the
     * caller makes to the same builder alter what send packs.
     */
    private final GCAttributesBuilder attBuilder;

    public CreateGCBuilder(XServerClient client, int gcID, int drawableID) {
        super(client);
        this.gcidValue = new RawGCONTEXT(gcID);
        this.drawable = new RawDRAWABLE(drawableID);
        this.attBuilder = new GCAttributesBuilder();

    }

    /**
     * A null aAttributesBuilder is accepted here, but the first setter or send then throws
     * NullPointerException.
     */
    public CreateGCBuilder(XServerClient client, int gcID, int drawableID, GCAttributesBuilder aAttributesBuilder) {
        super(client);
        this.gcidValue = new RawGCONTEXT(gcID);
        this.drawable = new RawDRAWABLE(drawableID);
        this.attBuilder = aAttributesBuilder;
    }

    public void send() {
        // Built at send time rather than in the constructor, so every setter called before this
        // point is included.
        RawGC_ATTRIBUTES gcAttributes = this.attBuilder.build();
        RawCreateGCRequest request = new RawCreateGCRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                this.gcidValue, this.drawable, gcAttributes, null);
        this.client.sendRequest(request);
    }

    public CreateGCBuilder setForeground(int value) {
        this.attBuilder.setForeground(value);
        return this;
    }

    public CreateGCBuilder setBackground(int value) {
        this.attBuilder.setBackground(value);
        return this;
    }

    public CreateGCBuilder setFunction(int value) {
        this.attBuilder.setFunction(value);
        return this;
    }

    public CreateGCBuilder setLineWidth(int value) {
        this.attBuilder.setLineWidth(value);
        return this;
    }

    public CreateGCBuilder setLineStyle(int value) {
        this.attBuilder.setLineStyle(value);
        return this;
    }

    public CreateGCBuilder setFillStyle(int value) {
        this.attBuilder.setFillStyle(value);
        return this;
    }

    public CreateGCBuilder setFont(int value) {
        this.attBuilder.setFont(value);
        return this;
    }

    public CreateGCBuilder setSubwindowMode(int value) {
        // Forwards to the attribute builder's setSubWindowMode, whose name differs in case from
        // this method's.
        this.attBuilder.setSubWindowMode(value);
        return this;
    }

    /**
     * Converts the boolean into the integer form the attribute builder takes: true gives 1 and
     * false gives 0.
     */
    public CreateGCBuilder setGraphicsExposures(boolean value) {
        this.attBuilder.setGraphicsExposures(value ? 1 : 0);
        return this;
    }

    public CreateGCBuilder setCapStyle(int value) {
        this.attBuilder.setCapStyle(value);
        return this;
    }

    public CreateGCBuilder setJoinStyle(int value) {
        this.attBuilder.setJoinStyle(value);
        return this;
    }

}
