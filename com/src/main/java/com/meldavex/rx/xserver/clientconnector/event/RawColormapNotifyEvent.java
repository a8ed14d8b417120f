package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.annotations.ENUM;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawCOLORMAP;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.structures.XBoolean;
import com.meldavex.rx.xserver.dix.xevent.ColormapInstalledState;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;

@EventProtocol(EventCode.ColormapNotify)
public class RawColormapNotifyEvent extends RawEventWithSequence {
    @NotNull public final RawWINDOW windowID;
    @NotNull public final RawCOLORMAP colormapID;
    /**
     * The XBoolean-enumerated flag is printed under the label "new" in debug output. No range
     * check is applied here.
     */
    @ENUM(XBoolean.class)
    public final int newWindowAttribute;
    /**
     * An enumerated installed state, decoded through ColormapInstalledState when debugging. Like
     * the flag above, it is stored as given.
     */
    @ENUM(ColormapInstalledState.class)
    public final int state;
    /**
     * This is a static annotated constant. It is not part of the event's instance data, so equals
     * and hashCode ignore it.
     */
    @PAD8(18)@SuppressWarnings("unused")
    private static final int pad = 0;

    public RawColormapNotifyEvent(int clientIndex, boolean sendEvent, long sequenceNumber, @NotNull RawWINDOW windowID, @NotNull RawCOLORMAP colormapID, int newWindowAttribute, int state) {
        super(clientIndex, EventCode.ColormapNotify, sendEvent, sequenceNumber);

        this.windowID = windowID;
        this.colormapID = colormapID;
        this.newWindowAttribute = newWindowAttribute;
        this.state = state;
    }

    /**
     * The event is reported against the window id, not the colormap id.
     */
    @Override
    public int getEventWindow() {
        return windowID.xid;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RawColormapNotifyEvent that = (RawColormapNotifyEvent) o;

        // The two int fields are compared before the object fields. Any mismatch returns as soon
        // as it is found, with the same result whatever the order.
        if (newWindowAttribute != that.newWindowAttribute) return false;
        if (state != that.state) return false;
        if (!colormapID.equals(that.colormapID)) return false;
        return windowID.equals(that.windowID);
    }

    @Override
    public int hashCode() {
        // This covers the same fields as equals, so equal events hash the same.
        int result = super.hashCode();
        result = 31 * result + windowID.hashCode();
        result = 31 * result + colormapID.hashCode();
        result = 31 * result + newWindowAttribute;
        result = 31 * result + state;
        return result;
    }

    @Override
    protected void debugEventData(@NotNull ProtocolDebugBuilder t) {
        windowID.debugString(t, "window");
        colormapID.debugString(t, "colormap");
        t.enumeration("new", newWindowAttribute, XBoolean.class);
        t.enumeration("state", state, ColormapInstalledState.class);
    }
}
