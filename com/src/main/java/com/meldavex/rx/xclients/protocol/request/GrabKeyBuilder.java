/*
 * Builds a passive key grab the same way as the button grab: fields start at the class defaults,
 * chained setters replace them one at a time, and send packs the current values into one GrabKey
 * request sent through sendRequest with no reply.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawKEYCODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofKEY_MASK;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabKeyRequest;
import com.meldavex.rx.xserver.dix.grab.GrabMode;

/**
 * Builds a passive GrabKey request. Until a setter is called key and modifiers are 0, the grab
 * window is the screen's root and both modes are Async.
 */
public class GrabKeyBuilder extends BuilderBase {

    private byte ownerEvents;
    private RawWINDOW grabWindow;
    private RawSETofKEY_MASK modifiers;
    private RawKEYCODE key;
    private RawGRAB_MODE pointerMode;
    private RawGRAB_MODE keyboardMode;

    public GrabKeyBuilder(final XServerClient client) {
        super(client);
        grabWindow = client.getScreen().rootWindow;
        modifiers = new RawSETofKEY_MASK(0);
        // The keycode is held as a byte, so the default is keycode 0.
        key = new RawKEYCODE((byte) 0);
        pointerMode = new RawGRAB_MODE(GrabMode.Async.ordinal());
        keyboardMode = new RawGRAB_MODE(GrabMode.Async.ordinal());
    }

    /**
     * The int is cast to byte, keeping only its low 8 bits: keycode 200 is stored as the byte -56,
     * whose bits still read 200 unsigned, while 300 becomes 44.
     */
    public GrabKeyBuilder setKeycode(final int value) {
        key = new RawKEYCODE((byte) value);
        return this;
    }

    /**
     * The mask object is stored by reference, not copied.
     */
    public GrabKeyBuilder setModifiers(final RawSETofKEY_MASK mask) {
        modifiers = mask;
        return this;
    }

    public GrabKeyBuilder setGrabWindow(final int windowID) {
        grabWindow = new RawWINDOW(windowID);
        return this;
    }

    public GrabKeyBuilder setOwnerEvents(final boolean value) {
        ownerEvents = (byte) (value ? 1 : 0);
        return this;
    }

    /**
     * The mode's ordinal is the value sent, as with the constructor's Async defaults.
     */
    public GrabKeyBuilder setPointerMode(final GrabMode mode) {
        pointerMode = new RawGRAB_MODE(mode.ordinal());
        return this;
    }

    public GrabKeyBuilder setKeyboardMode(final GrabMode mode) {
        keyboardMode = new RawGRAB_MODE(mode.ordinal());
        return this;
    }

    public void send() {
        final RawGrabKeyRequest request = new RawGrabKeyRequest(client.getClientIndex(), client.getNextSequenceNumber(), ownerEvents,
                grabWindow, modifiers, key, pointerMode, keyboardMode);
        client.sendRequest(request);
    }
}
