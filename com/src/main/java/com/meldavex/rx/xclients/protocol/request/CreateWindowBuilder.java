/*
 * Collects the geometry, class, depth, visual, parent and window attributes for a create-window
 * request and sends it through the client. Plain fields hold the request header values, while the
 * attribute setters forward to a WindowAttributesBuilder that becomes raw attributes when the
 * request is built. buildRequest takes the client index and sequence number as arguments, so a
 * request can be produced without a connection; send just supplies those two values from the
 * client. New builders start as unmanaged, and configureForManaged turns override-redirect off and
 * sets a structure-notify event mask.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xclients.protocol.datatypes.SETofEVENTBuilder;
import com.meldavex.rx.xclients.protocol.datatypes.WindowAttributesBuilder;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawVISUALID;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW_ATTRIBUTES;
import com.meldavex.rx.xserver.clientconnector.request.RawCreateWindowRequest;
import com.meldavex.rx.xserver.dix.window.WindowClass;

public class CreateWindowBuilder extends BuilderBase {

    private final WindowAttributesBuilder attBuilder;
    private final RawWINDOW windowID;
    private RawWINDOW parentID;
    private short x;
    private short y;
    private int width;
    private int height;
    private int borderWidth;
    private int windowClassValue;
    private short depth;
    private RawVISUALID rawVisualID;

    public CreateWindowBuilder(XServerClient client, int windowID) {
        super(client);
        this.windowID = new RawWINDOW(windowID);
        // With a null client the parent stays null until setParentID is called; otherwise it
        // defaults to the root window of the client's screen.
        this.parentID = (client != null) ? new RawWINDOW(client.getScreen().rootWindow.xid) : null;
        // The class defaults to the ordinal of CopyFromParent, the depth to 0 and the visual to ID
        // 0.
        this.windowClassValue = WindowClass.CopyFromParent.ordinal();
        this.depth = 0;
        this.rawVisualID = new RawVISUALID(0);
        this.attBuilder = new WindowAttributesBuilder();
        // Runs after attBuilder is assigned because it writes override-redirect into it; moving it
        // earlier would call a method on a null field.
        configureForUnmanaged();
    }

    /**
     * Builds the attributes on each call, so every attribute setter applied before this call is
     * included; the trailing null argument is passed on unchanged.
     */
    public RawCreateWindowRequest buildRequest(int clientIndex, long sequence) {
        RawWINDOW_ATTRIBUTES attributes = this.attBuilder.build();
        RawCreateWindowRequest request = new RawCreateWindowRequest(clientIndex, sequence,
                this.depth, this.windowID, this.parentID, this.x, this.y, this.width, this.height, this.borderWidth, this.windowClassValue, this.rawVisualID, attributes, null);
        return request;
    }
    
    public void send() {
        client.sendRequest(buildRequest(client.getClientIndex(), client.getNextSequenceNumber()));
    }

    /**
     * Call this after construction to replace the default override-redirect of 1 with 0. Its order
     * relative to setEventMask and setOverrideRedirect matters, because those methods write the
     * same attributes this method writes.
     */
    public CreateWindowBuilder configureForManaged() {
        setOverrideRedirect(0);
        // The mask comes from a fresh SETofEVENTBuilder with structure notify selected.
        setEventMask((new SETofEVENTBuilder().setStructureNotify()).build());
        return this;
    }

    public CreateWindowBuilder configureForUnmanaged() {
        setOverrideRedirect(1);
        return this;
    }

    public CreateWindowBuilder setParentID(int value) {
        this.parentID = new RawWINDOW(value);
        return this;
    }

    public CreateWindowBuilder setClass(WindowClass value) {
        this.windowClassValue = value.ordinal();
        return this;
    }

    public CreateWindowBuilder setDepth(int value) {
        // Narrowed to short in the same way as the coordinates below.
        this.depth = (short)value;
        return this;
    }

    public CreateWindowBuilder setVisualID(int value) {
        this.rawVisualID = new RawVISUALID(value);
        return this;
    }

    public CreateWindowBuilder setX(int value) {
        // Narrowed to short, so 40000 becomes -25536, while width and height are kept as full
        // ints.
        this.x = (short)value;
        return this;
    }

    public CreateWindowBuilder setY(int value) {
        this.y = (short)value;
        return this;
    }

    public CreateWindowBuilder setWidth(int value) {
        this.width = value;
        return this;
    }

    public CreateWindowBuilder setHeight(int value) {
        this.height = value;
        return this;
    }

    public CreateWindowBuilder setBorderWidth(int value) {
        this.borderWidth = value;
        return this;
    }

    //
    // WindowAttributes
    //

    public CreateWindowBuilder setBackgroundPixmap(int value) {
        this.attBuilder.setBackgroundPixmap(value);
        return this;
    }

    public CreateWindowBuilder setBackgroundPixel(int value) {
        this.attBuilder.setBackgroundPixel(value);
        return this;
    }

    public CreateWindowBuilder setBorderPixmap(int value) {
        this.attBuilder.setBorderPixmap(value);
        return this;
    }

    public CreateWindowBuilder setBorderPixel(int value) {
        this.attBuilder.setBorderPixel(value);
        return this;
    }

    public CreateWindowBuilder setBitGravity(int value) {
        this.attBuilder.setBitGravity(value);
        return this;
    }

    public CreateWindowBuilder setWinGravity(int value) {
        this.attBuilder.setWinGravity(value);
        return this;
    }

    public CreateWindowBuilder setBackingStore(int value) {
        this.attBuilder.setBackingStore(value);
        return this;
    }

    public CreateWindowBuilder setBackingPlanes(int value) {
        this.attBuilder.setBackingPlanes(value);
        return this;
    }

    public CreateWindowBuilder setBackingPixel(int value) {
        this.attBuilder.setBackingPixel(value);
        return this;
    }

    /**
     * Takes an int rather than a boolean; configureForUnmanaged passes 1 and configureForManaged
     * passes 0.
     */
    public CreateWindowBuilder setOverrideRedirect(int value) {
        this.attBuilder.setOverrideRedirect(value);
        return this;
    }

    public CreateWindowBuilder setSaveUnder(int value) {
        this.attBuilder.setSaveUnder(value);
        return this;
    }

    /**
     * Writes the same attribute that configureForManaged sets.
     */
    public CreateWindowBuilder setEventMask(int value) {
        this.attBuilder.setEventMask(value);
        return this;
    }

    public CreateWindowBuilder setDoNotPropagateMask(int value) {
        this.attBuilder.setDoNotPropagateMask(value);
        return this;
    }

    public CreateWindowBuilder setColormap(int value) {
        this.attBuilder.setColormap(value);
        return this;
    }

    public CreateWindowBuilder setCursor(int value) {
        this.attBuilder.setCursor(value);
        return this;
    }

}
