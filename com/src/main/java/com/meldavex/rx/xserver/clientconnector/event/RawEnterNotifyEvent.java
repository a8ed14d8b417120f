/*
 * Represents a pointer-enter notice: a detail code, a timestamp, the root window, a
 * RawPOINTERLOCATION bundle holding the event and child windows, both coordinate pairs and a mask,
 * a mode and a packed flag byte. The superclass carries the header, getDetail and debugEventDetail
 * expose enterDetail, and getEventWindow and debugEventData read inside data rather than from
 * fields of their own. equals and hashCode use explicit null checks on the reference fields.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.NotifyMode;
import com.meldavex.rx.xserver.dix.xevent.EnterLeaveDetail;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.ModifierKeyOrButton;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declares no padding field. All constructor arguments are stored unchecked.
 */
@EventProtocol(EventCode.EnterNotify)
public class RawEnterNotifyEvent extends RawEventWithSequence {

    public RawEnterNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, int enterDetail, RawTIMESTAMP time, RawWINDOW root, RawPOINTERLOCATION data, int mode, int sameScreenAndFocus) {
        super(clientIndex, EventCode.EnterNotify, sendEvent, sequenceNumber);
        this.enterDetail = enterDetail;
        this.time = time;
        this.root = root;
        this.data = data;
        this.mode = mode;
        this.sameScreenAndFocus = sameScreenAndFocus;
    }

    /**
     * This value is exposed through getDetail and shown by debugEventDetail.
     */
    @DETAIL
    public final int enterDetail;

    /**
     * time is only printed and compared; it is printed first in debugEventData, which needs it
     * non-null.
     */
    public final RawTIMESTAMP time;

    public final RawWINDOW root;

    /**
     * data is the source of the event window, child, both coordinate pairs and the state mask;
     * getEventWindow and the debug output read data.event, so that inner window must also be
     * non-null.
     */
    public final RawPOINTERLOCATION data;

    /**
     * mode is a CARD8 held in an int and printed as a NotifyMode value; the constructor does not
     * check it against that enum.
     */
    @CARD8
    public final int mode;

    /**
     * Two flags are packed here: bit 0 is focus and bit 1 is same-screen, as decoded in
     * debugEventData. Example: 3 sets both, 2 sets only same-screen.
     */
    @CARD8
    public final int sameScreenAndFocus;

    /**
     * Requires data to be non-null here and in both debug methods. Only equals and hashCode
     * tolerate null fields.
     */
    @Override
    public int getEventWindow() {
        return data.event.xid;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if(!super.equals(o)) return false;

        RawEnterNotifyEvent that = (RawEnterNotifyEvent) o;

        // The three int fields are compared before any reference field, so a mismatch there
        // returns false without calling equals on data, root or time.
        if (enterDetail != that.enterDetail) return false;
        if (mode != that.mode) return false;
        if (sameScreenAndFocus != that.sameScreenAndFocus) return false;
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        if (root != null ? !root.equals(that.root) : that.root != null) return false;
        // The negated ternary is true when both times are null or time.equals(that.time) holds,
        // and false when only one of them is null.
        return !(time != null ? !time.equals(that.time) : that.time != null);

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + enterDetail;
        // Null fields hash as 0, matching equals, which treats two null fields as equal.
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (root != null ? root.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        result = 31 * result + mode;
        result = 31 * result + sameScreenAndFocus;
        return result;
    }

    @Override
    public int getDetail() {
        // Returns the raw int unchanged; decoding to EnterLeaveDetail happens only in
        // debugEventDetail.
        return enterDetail;
    }

    /**
     * Prints the pointer-location fields one by one instead of calling data.debugString. winX and
     * winY appear as event-x and event-y, and mask is shown as modifier and button state.
     */
    @Override
    protected void debugEventData(ProtocolDebugBuilder t) {
        time.debugString(t, "time");
        root.debugString(t, "root");
        // data.event here is the same window that getEventWindow returns.
        data.event.debugString(t, "event");
        data.child.debugString(t, "child");
        t.decimal("root-x", data.rootX);
        t.decimal("root-y", data.rootY);
        t.decimal("event-x", data.winX);
        t.decimal("event-y", data.winY);
        t.enumSet("state", data.mask, ModifierKeyOrButton.class);
        t.enumeration("mode", mode, NotifyMode.class);
        t.tboolean("focus", (sameScreenAndFocus & 1) != 0);
        t.tboolean("same-screen", (sameScreenAndFocus & 2) != 0);
    }


    /**
     * The detail is shown as an EnterLeaveDetail value, separate from the event data.
     */
    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
        t.enumeration("detail", enterDetail, EnterLeaveDetail.class);
    }

}
