/*
 * Keeps the older RWM configure notification layout, which has the same fields as the current form
 * up to height but no insets, followed by padding of 4. It is marked Historical and shares the
 * configure event code. Its window fields carry no NotNull tag, so equals and hashCode treat a
 * null window as a value of its own. As a pseudo raw input event it returns null from
 * createRealRawRequest.
 */
package com.meldavex.rx.xserver.clientconnector.event.rwm;

import com.meldavex.rx.xprotocol.apt.Historical;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.INT16;
import com.meldavex.rx.xserver.clientconnector.annotations.INT32;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.clientconnector.event.RawEventWithSequence;
import com.meldavex.rx.xserver.clientconnector.event.pseudo.IPseudoRawInputEvent;
import com.meldavex.rx.xserver.clientconnector.request.RawRequest;
import com.meldavex.rx.xserver.dix.structures.Mask;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@Historical
@EventProtocol(value = EventCode.RWMConfigureNotify, hasSendEvent = false)
public class RawRWMConfigureNotifyEvent_5_0_203 extends RawEventWithSequence implements IPseudoRawInputEvent {
    @INT16 public final int sourceServerIndex;
    @CARD16 public final int screen;
    @INT32 public final int changeNum;
    public final RawWINDOW window;
    public final RawWINDOW aboveSibling;
    @INT16 public final short x;
    @INT16 public final short y;
    @CARD16 public final int width;
    @CARD16 public final int height;
    /**
     * This padding stands where the current form keeps its four insets.
     */
    @SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal"}) @PAD8(4) private static final int pad = 0;

    public RawRWMConfigureNotifyEvent_5_0_203(int clientIndex,
                                             long sequenceNumber,
                                             int sourceServerIndex,
                                             int screen,
                                             int changeNum,
                                             RawWINDOW window,
                                             RawWINDOW aboveSibling,
                                             short x,
                                             short y,
                                             int width,
                                             int height) {
        super(clientIndex, EventCode.RWMConfigureNotify, false, sequenceNumber);
        this.sourceServerIndex = sourceServerIndex;
        this.changeNum = changeNum;
        // Stored straight from the argument, so any int is kept as is; the current form passes the
        // same value through RawUtil.isCARD16.
        this.screen = screen;
        this.window = window;
        this.aboveSibling = aboveSibling;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public int getEventWindow() {
        // Returns the xid of window, as the current form does.
        return window.xid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawRWMConfigureNotifyEvent_5_0_203 that = (RawRWMConfigureNotifyEvent_5_0_203) o;

        // A negated any-mismatch test: true only if no primitive differs, and then each window
        // must match, where two null windows count as equal and a null against a non-null one does
        // not.
        return !(changeNum != that.changeNum
                || height != that.height
                || screen != that.screen
                || sourceServerIndex != that.sourceServerIndex
                || width != that.width
                || x != that.x
                || y != that.y)
                && !(aboveSibling != null ? !aboveSibling.equals(that.aboveSibling) : that.aboveSibling != null)
                && !(window != null ? !window.equals(that.window) : that.window != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + sourceServerIndex;
        result = 31 * result + screen;
        result = 31 * result + changeNum;
        // A null window adds 0, so a null window and one whose hash is 0 contribute the same
        // amount.
        result = 31 * result + (window != null ? window.hashCode() : 0);
        result = 31 * result + (aboveSibling != null ? aboveSibling.hashCode() : 0);
        result = 31 * result + (int) x;
        result = 31 * result + (int) y;
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    @Override
    public RawRequest createRealRawRequest() {
        return null;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        t.decimal("server index", sourceServerIndex);
        t.decimal("screen", screen);
        t.decimal("change-num", changeNum);
        window.debugString(t, "window");
        aboveSibling.debugString(t, "above-sibling");
        t.decimal("x", x);
        t.decimal("y", y);
        // Width and height are ANDed with Mask.SHORT_MASK before printing, which the current form
        // does not do.
        t.decimal("width", width & Mask.SHORT_MASK);
        t.decimal("height", height & Mask.SHORT_MASK);
    }

}
