package com.meldavex.rx.jni.awt;

import java.awt.Window;
import java.awt.event.ComponentEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Event thrown when an AWT Window has been raised or lowered in the native z-order. Will not be thrown
 * if z-order events are not supported.
 */
public class ZOrderEvent extends ComponentEvent {
    /**
     * A custom event id, kept above AWTEvent.RESERVED_ID_MAX so it cannot collide with AWT's own
     * ids.
     */
    public static final int ZORDER_FIRST = 95474;
    public static final int ZORDER_CHANGED = ZORDER_FIRST;

    //
    // The below Window is the Window that the source Window has been placed
    // directly below in the z-order. Will be null when the source Window is
    // on top.

    @Nullable
    private final Window belowWindow;

    public ZOrderEvent(Window source, int id, @Nullable Window belowWindow) {
        super(source, id);
        this.belowWindow = belowWindow;
    }

    @Nullable
    public Window getBelowWindow() {
        return belowWindow;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final ZOrderEvent that = (ZOrderEvent) o;

        return belowWindow != null ? belowWindow.equals(that.belowWindow) : that.belowWindow == null;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null below window hashes to 0.
        return (belowWindow != null) ? belowWindow.hashCode() : 0;
    }
}
