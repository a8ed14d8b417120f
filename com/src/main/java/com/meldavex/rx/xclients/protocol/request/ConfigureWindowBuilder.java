/*
 * Each setter stores one field and ORs that field's ConfigureWindowAttributes bit into valueMask.
 * send then passes all fields together with the mask in one ConfigureWindow request and does not
 * wait for a reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawConfigureWindowRequest;
import com.meldavex.rx.xserver.dix.windowconfig.ConfigureWindowAttributes;
import com.meldavex.rx.xserver.dix.xevent.StackMode;

/**
 * Builds a ConfigureWindow request. Each setter adds its field's bit to the value mask, so only the
 * fields set are sent.
 */
public class ConfigureWindowBuilder extends BuilderBase {

    private final RawWINDOW window;
    /**
     * Starts at 0; a setter called twice keeps its bit and the last value, and no method clears a
     * bit.
     */
    private int valueMask;
    private short x;
    private short y;
    private int width;
    private int height;
    private int borderWidth;
    /**
     * Fields never set still travel with their defaults, 0 and window 0 here, and the mask tells
     * which ones count.
     */
    private RawWINDOW sibling = new RawWINDOW(0);
    private int stackMode;

    public ConfigureWindowBuilder(final XServerClient client, final int windowID) {
        super(client);
        window = new RawWINDOW(windowID);
    }

    public ConfigureWindowBuilder setX(final int value) {
        // Narrowed to 16 bits: 40000 wraps to -25536, and 70000 to 4464.
        x = (short) value;
        // For example, setX followed by setWidth leaves valueMask holding exactly the CWX and
        // CWWidth bits.
        valueMask |= ConfigureWindowAttributes.CWX.getMask();
        return this;
    }

    public ConfigureWindowBuilder setY(final int value) {
        y = (short) value;
        valueMask |= ConfigureWindowAttributes.CWY.getMask();
        return this;
    }

    public ConfigureWindowBuilder setWidth(final int value) {
        width = value;
        valueMask |= ConfigureWindowAttributes.CWWidth.getMask();
        return this;
    }

    public ConfigureWindowBuilder setHeight(final int value) {
        height = value;
        valueMask |= ConfigureWindowAttributes.CWHeight.getMask();
        return this;
    }

    public ConfigureWindowBuilder setBorderWidth(final int value) {
        borderWidth = value;
        valueMask |= ConfigureWindowAttributes.CWBorderWidth.getMask();
        return this;
    }

    public ConfigureWindowBuilder setSibling(final int windowID) {
        sibling = new RawWINDOW(windowID);
        valueMask |= ConfigureWindowAttributes.CWSibling.getMask();
        return this;
    }

    public ConfigureWindowBuilder setStackMode(final StackMode mode) {
        // The ordinal of the StackMode constant is sent, so the order of the enum matters.
        stackMode = mode.ordinal();
        valueMask |= ConfigureWindowAttributes.CWStackMode.getMask();
        return this;
    }

    public void send() {
        final RawConfigureWindowRequest request = new RawConfigureWindowRequest(client.getClientIndex(), client.getNextSequenceNumber(),
                window, valueMask, x, y, width, height, borderWidth, sibling, stackMode, null);
        client.sendRequest(request);
    }
}
