/*
 * Gathers the arguments of a passive button grab in mutable fields, starting from the defaults
 * listed on the class, and sends them as one GrabButton request. Each setter replaces one field
 * and returns the builder so calls can be chained; send reads whatever the fields hold at that
 * moment. send uses sendRequest rather than sendSynchronousRequest and returns nothing.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawBUTTON;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofPOINTER_EVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabButtonRequest;
import com.meldavex.rx.xserver.dix.grab.GrabMode;

/**
 * Builds a passive GrabButton request. Until a setter is called button and modifiers are 0, the
 * grab window is the screen's root, the event mask is empty, both modes are Async, and confine
 * window and cursor are 0.
 */
public class GrabButtonBuilder extends BuilderBase {

    /**
     * Left at 0 until setOwnerEvents stores 1 or 0.
     */
    private byte ownerEvents;
    private RawWINDOW grabWindow;
    private RawSETofPOINTER_EVENT eventMask;
    private RawGRAB_MODE pointerMode;
    private RawGRAB_MODE keyboardMode;
    private RawWINDOW confineWindow;
    private RawCURSOR cursor;
    private RawBUTTON button;
    private RawSETofKEY_MASK modifiers;

    public GrabButtonBuilder(final XServerClient client) {
        super(client);
        // The grab window starts as the root window of the client's screen, read once here at
        // construction.
        grabWindow = client.getScreen().rootWindow;
        eventMask = new RawSETofPOINTER_EVENT(0);
        // Grab modes are sent as the ordinal of the GrabMode constant, so the order of that enum's
        // constants decides the wire value.
        pointerMode = new RawGRAB_MODE(GrabMode.Async.ordinal());
        keyboardMode = new RawGRAB_MODE(GrabMode.Async.ordinal());
        confineWindow = new RawWINDOW(0);
        cursor = new RawCURSOR(0);
        button = new RawBUTTON(0);
        modifiers = new RawSETofKEY_MASK(0);
    }

    /**
     * Button 0, the constructor's default, stays until this is called; the int is passed to
     * RawBUTTON with no range check here.
     */
    public GrabButtonBuilder setButton(final int value) {
        button = new RawBUTTON(value);
        return this;
    }

    /**
     * The caller's mask object is stored by reference, not copied.
     */
    public GrabButtonBuilder setModifiers(final RawSETofKEY_MASK mask) {
        modifiers = mask;
        return this;
    }

    public GrabButtonBuilder setGrabWindow(final int windowID) {
        grabWindow = new RawWINDOW(windowID);
        return this;
    }

    public GrabButtonBuilder setOwnerEvents(final boolean value) {
        ownerEvents = (byte) (value ? 1 : 0);
        return this;
    }

    public GrabButtonBuilder setEventMask(final RawSETofPOINTER_EVENT mask) {
        eventMask = mask;
        return this;
    }

    public GrabButtonBuilder setPointerMode(final GrabMode mode) {
        pointerMode = new RawGRAB_MODE(mode.ordinal());
        return this;
    }

    public GrabButtonBuilder setKeyboardMode(final GrabMode mode) {
        keyboardMode = new RawGRAB_MODE(mode.ordinal());
        return this;
    }

    public GrabButtonBuilder setConfineWindow(final int windowID) {
        confineWindow = new RawWINDOW(windowID);
        return this;
    }

    public GrabButtonBuilder setCursorID(final int cursorID) {
        cursor = new RawCURSOR(cursorID);
        return this;
    }

    /**
     * All nine fields plus the client's index and sequence number are packed into the request
     * here, in the order the request constructor takes them.
     */
    public void send() {
        final RawGrabButtonRequest request = new RawGrabButtonRequest(client.getClientIndex(), client.getNextSequenceNumber(), ownerEvents,
                grabWindow, eventMask, pointerMode, keyboardMode, confineWindow, cursor, button, modifiers);
        client.sendRequest(request);
    }
}
