/*
 * Builds an active pointer grab: mutable fields start from the defaults on the class, chained
 * setters replace single fields, and send packs the current values into one GrabPointer request.
 * Unlike the passive grab builders it waits through sendSynchronousRequest and returns the reply,
 * which the caller must inspect to learn whether the grab took effect.
 */
package com.meldavex.rx.xclients.protocol.request;

import com.meldavex.rx.xclients.connection.XServerClient;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCURSOR;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawGRAB_MODE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawSETofPOINTER_EVENT;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.reply.RawGrabPointerReply;
import com.meldavex.rx.xserver.clientconnector.request.RawGrabPointerRequest;
import com.meldavex.rx.xserver.dix.grab.GrabMode;

/**
 * Builds a GrabPointer request. Until a setter is called the grab window is the screen's root, the
 * event mask is empty, both modes are Async, and confine window, cursor and time are 0.
 */
public class GrabPointerBuilder extends BuilderBase {

    private byte ownerEvents;
    private RawWINDOW grabWindow;
    private RawSETofPOINTER_EVENT eventMask;
    private RawGRAB_MODE pointerMode;
    private RawGRAB_MODE keyboardMode;
    private RawWINDOW confineWindow;
    private RawCURSOR cursor;
    /**
     * In the core protocol a time of 0 means CurrentTime, so that is what is sent unless
     * setGrabTime is called.
     */
    private RawTIMESTAMP grabTime;

    public GrabPointerBuilder(final XServerClient client) {
        super(client);
        // Read once at construction from the client's screen.
        grabWindow = client.getScreen().rootWindow;
        eventMask = new RawSETofPOINTER_EVENT(0);
        // Modes go on the wire as GrabMode ordinals, so reordering that enum changes what is sent.
        pointerMode = new RawGRAB_MODE(GrabMode.Async.ordinal());
        keyboardMode = new RawGRAB_MODE(GrabMode.Async.ordinal());
        confineWindow = new RawWINDOW(0);
        cursor = new RawCURSOR(0);
        grabTime = new RawTIMESTAMP(0);
    }

    public GrabPointerBuilder setGrabWindow(final int windowID) {
        grabWindow = new RawWINDOW(windowID);
        return this;
    }

    public GrabPointerBuilder setOwnerEvents(final boolean value) {
        ownerEvents = (byte) (value ? 1 : 0);
        return this;
    }

    /**
     * The mask object is kept by reference rather than copied.
     */
    public GrabPointerBuilder setEventMask(final RawSETofPOINTER_EVENT mask) {
        eventMask = mask;
        return this;
    }

    public GrabPointerBuilder setPointerMode(final GrabMode mode) {
        pointerMode = new RawGRAB_MODE(mode.ordinal());
        return this;
    }

    public GrabPointerBuilder setKeyboardMode(final GrabMode mode) {
        keyboardMode = new RawGRAB_MODE(mode.ordinal());
        return this;
    }

    public GrabPointerBuilder setConfineWindow(final int windowID) {
        confineWindow = new RawWINDOW(windowID);
        return this;
    }

    /**
     * Without this call cursor 0 is sent.
     */
    public GrabPointerBuilder setCursorID(final int cursorID) {
        cursor = new RawCURSOR(cursorID);
        return this;
    }

    /**
     * Passing 0 restores the default time.
     */
    public GrabPointerBuilder setGrabTime(final int timestamp) {
        grabTime = new RawTIMESTAMP(timestamp);
        return this;
    }

    /**
     * Blocks until the reply arrives; the grab status is in the reply.
     */
    public RawGrabPointerReply send() {
        // Every field is read at this point, so setters called after send affect only a later
        // send.
        final RawGrabPointerRequest request = new RawGrabPointerRequest(client.getClientIndex(), client.getNextSequenceNumber(), ownerEvents,
                grabWindow, eventMask, pointerMode, keyboardMode, confineWindow, cursor, grabTime);
        return (RawGrabPointerReply) client.sendSynchronousRequest(request);
    }
}
