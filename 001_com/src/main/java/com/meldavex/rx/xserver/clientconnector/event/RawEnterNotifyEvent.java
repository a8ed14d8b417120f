package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.CARD8;
import com.meldavex.rx.xserver.clientconnector.annotations.DETAIL;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawPOINTERLOCATION;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawTIMESTAMP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.EnterNotify)
public class RawEnterNotifyEvent extends RawEventWithSequence {
    @DETAIL
    public final int enterDetail;

    public final RawTIMESTAMP time;

    public final RawWINDOW root;

    public final RawPOINTERLOCATION data;

    @CARD8
    public final int mode;

    @CARD8
    public final int sameScreenAndFocus;

    public RawEnterNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, int enterDetail, RawTIMESTAMP time, RawWINDOW root, RawPOINTERLOCATION data, int mode, int sameScreenAndFocus) {
        super(clientIndex, EventCode.EnterNotify, sendEvent, sequenceNumber);
        this.enterDetail = enterDetail;
        this.time = time;
        this.root = root;
        this.data = data;
        this.mode = mode;
        this.sameScreenAndFocus = sameScreenAndFocus;
    }

    @Override
    public int getDetail() {
        return enterDetail;
    }

    @Override
    protected void debugEventDetail(@NotNull ProtocolDebugBuilder t) {
        t.decimal("enter-detail", enterDetail);
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        time.debugString(t, "time");
        root.debugString(t, "root");
        data.debugString(t);
        t.decimal("mode", mode);
        t.decimal("same-screen-and-focus", sameScreenAndFocus);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawEnterNotifyEvent that = (RawEnterNotifyEvent) o;

        return enterDetail == that.enterDetail
                && Objects.equals(time, that.time)
                && Objects.equals(root, that.root)
                && Objects.equals(data, that.data)
                && mode == that.mode
                && sameScreenAndFocus == that.sameScreenAndFocus;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + enterDetail;
        result = 31 * result + Objects.hashCode(time);
        result = 31 * result + Objects.hashCode(root);
        result = 31 * result + Objects.hashCode(data);
        result = 31 * result + mode;
        result = 31 * result + sameScreenAndFocus;
        return result;
    }
}
