/*
 * Holds one resize-request event for a window with the requested width and height, set once by the
 * constructor and never changed. Width and height are declared as unsigned 16-bit values and pass
 * through RawUtil.isCARD16 before being stored. In the X11 wire layout the window, width, height
 * and 20 padding bytes take 28 bytes of event body. equals, hashCode and the debug output all use
 * these three values plus the inherited ones.
 */
package com.meldavex.rx.xserver.clientconnector.event;

import com.meldavex.rx.xserver.clientconnector.RawUtil;
import com.meldavex.rx.xserver.clientconnector.annotations.CARD16;
import com.meldavex.rx.xserver.clientconnector.annotations.EventProtocol;
import com.meldavex.rx.xserver.clientconnector.annotations.PAD8;
import com.meldavex.rx.xserver.clientconnector.datatypes.RawWINDOW;
import com.meldavex.rx.xserver.dix.xevent.codes.EventCode;
import com.meldavex.rx.xserver.protocol.protocolDebug.ProtocolDebugBuilder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@EventProtocol(EventCode.ResizeRequest)
public class RawResizeRequestEvent extends RawEventWithSequence {

    @NotNull
    public final RawWINDOW window;
    @CARD16
    public final int width;
    @CARD16
    public final int height;
    @PAD8(20)
    private static final int pad = 0; // 20 bytes

    public RawResizeRequestEvent(final int clientIndex, final boolean sendEvent,
                                 final long sequenceNumber, @NotNull final RawWINDOW window, final int width,
                                 final int height) {
        super(clientIndex, EventCode.ResizeRequest, sendEvent,
              sequenceNumber);

        this.window = window;
        // The stored value is whatever RawUtil.isCARD16 returns for the argument, not the argument
        // itself.
        this.width = RawUtil.isCARD16(width);
        this.height = RawUtil.isCARD16(height);
    }

    @Override
    public int getEventWindow() {
        return window.xid;
    }

    public boolean equals(@Nullable final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        final RawResizeRequestEvent that = (RawResizeRequestEvent)o;

        // The cheap int comparisons run before the window equals call.
        if (height != that.height) return false;
        //noinspection SimplifiableIfStatement
        if (width != that.width) return false;
        return window.equals(that.window);
    }

    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + window.hashCode();
        // Width is added before height; with width 800 and height 600, the result becomes 31 * (31
        // * r + 800) + 600, where r is the value after the window step.
        result = 31 * result + width;
        result = 31 * result + height;
        return result;
    }

    protected void debugEventData(@NotNull final ProtocolDebugBuilder t) {
        window.debugString(t, "window");
        t.decimal("width", width);
        t.decimal("height", height);
    }

}
