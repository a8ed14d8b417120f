/*
 * Holds one decoded MotionNotify event: the hint flag carried in the detail slot, the timestamp,
 * root window, pointer location block and same-screen flag, plus sequence data from
 * RawEventWithSequence. The pointer block supplies the event and child windows, both coordinate
 * pairs and the modifier and button state, so getEventWindow and debugEventData both reach into
 * it. Unlike the other fields, time, root and data are not marked non-null, and equals and
 * hashCode treat a null in any of them as equal only to another null. debugEventDetail prints the
 * hint apart from debugEventData.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.FIELDSET;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.annotations.SUPERCACHE;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The field set names typeCode, motionHint, root and sameScreen as plain strings, which the
 * compiler does not check against the actual field names.
 */
@EventProtocol(value = EventCode.MotionNotify)
@SUPERCACHE(@FIELDSET({"typeCode", "motionHint", "root", "sameScreen"}))
public class RawMotionNotifyEvent extends RawEventWithSequence {

    // Marked as the detail and returned by getDetail, so this value is what the event reports as
    // its detail.
    public final
    @DETAIL
    int motionHint;

    public final RawTIMESTAMP time;
    public final RawWINDOW root;
    public final RawPOINTERLOCATION data;

    public final
    @ENUM(XBoolean.class)
    int sameScreen;

    @PAD8(1)
    private static final int pad = 0;

    // Routes by the event window held inside the pointer location, not by the root window.
    @Override
    public int getEventWindow() {
        return data.event.xid;
    }

    public RawMotionNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, int motionHint, RawTIMESTAMP time, RawWINDOW root, RawPOINTERLOCATION data, int sameScreen) {
        super(clientIndex, EventCode.MotionNotify, sendEvent, sequenceNumber);
        this.motionHint = motionHint;
        this.time = time;
        this.root = root;
        this.data = data;
        this.sameScreen = sameScreen;
    }

    @Override
    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawMotionNotifyEvent that = (RawMotionNotifyEvent) o;

        if (motionHint != that.motionHint) return false;
        if (sameScreen != that.sameScreen) return false;
        // Null-tolerant: two events whose data are both null match on this field, while one null
        // and one set do not.
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        if (root != null ? !root.equals(that.root) : that.root != null) return false;
        if (time != null ? !time.equals(that.time) : that.time != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + motionHint;
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (root != null ? root.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + sameScreen;
        return result;
    }

    @Override
    public int getDetail() {
        return motionHint;
    }

    @Override
    protected void debugEventData(ProtocolDebugBuilder t) {
        time      .debugString (t);
        root      .debugString (t, "root");
        data.event.debugString (t, "event");
        data.child.debugString (t, "child");
        t.decimal("root-x", data.rootX);
        t.decimal("root-y", data.rootY);
        t.decimal("event-x", data.winX);
        t.decimal("event-y", data.winY);
        // The mask is printed as a set of ModifierKeyOrButton values rather than as a number.
        t.enumSet ("state", data.mask, ModifierKeyOrButton.class);
        t.enumeration("same-screen", sameScreen, XBoolean.class);
    }

    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("hint", motionHint);
    }
}
