/*
 * Holds one KeyRelease event with the same shape as a KeyPress: keycode, timestamp, root window,
 * pointer location block and same-screen flag. Construction just stores the arguments once the
 * base class has the sequence data and the KeyRelease code. The keycode doubles as the event
 * detail, and the event window comes from the pointer location block. Debug output decodes the
 * keycode against the context's keyboard map, using the state mask from that block.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.KeyRelease)
public class RawKeyReleaseEvent extends RawEventWithSequence {

    /**
     * Nothing is validated; values are stored exactly as given.
     */
    public RawKeyReleaseEvent(int clientIndex, boolean sendEvent, long sequenceNumber, int key, RawTIMESTAMP time, RawWINDOW root, RawPOINTERLOCATION data, int sameScreen) {
        super(clientIndex, EventCode.KeyRelease, sendEvent, sequenceNumber);
        this.key = key;
        this.time = time;
        this.root = root;
        this.data = data;
        this.sameScreen = sameScreen;
    }

    /**
     * The keycode is carried in the detail slot of the event header, hence getDetail returns it.
     */
    @DETAIL
    public final int key;

    public final RawTIMESTAMP time;

    public final RawWINDOW root;

    /**
     * This supplies both the event window for getEventWindow and the modifier mask for the keycode
     * debug line, so it must not be null when either runs.
     */
    public final RawPOINTERLOCATION data;

    @ENUM(XBoolean.class)
    public final int sameScreen;

    /**
     * A single unused byte ends the event.
     */
    @PAD8(1)
    private static final int pad = 0;

    @Override
    public int getEventWindow() {
        return data.event.xid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;

        RawKeyReleaseEvent that = (RawKeyReleaseEvent) o;

        if (key != that.key) return false;
        if (sameScreen != that.sameScreen) return false;
        // Each reference field is compared null-safely, and null only equals null.
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        if (root != null ? !root.equals(that.root) : that.root != null) return false;
        return !(time != null ? !time.equals(that.time) : that.time != null);

    }

    @Override
    public int hashCode() {
        // The hash starts from the base class and folds in the five fields equals checks, in
        // declaration order, with nulls counting as 0.
        int result = super.hashCode();
        result = 31 * result + key;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (root != null ? root.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + sameScreen;
        return result;
    }

    @Override
    public int getDetail() {
        return key;
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t) {
        // time and root print themselves, and data writes its own group of pointer fields.
        time.debugString(t);
        root.debugString(t, "root");
        data.debugString(t);
        t.enumeration("same-screen", sameScreen, XBoolean.class);
    }

    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
        t.xKeycode(key, data.mask, t.getContext().keyboardMap);
    }

}
