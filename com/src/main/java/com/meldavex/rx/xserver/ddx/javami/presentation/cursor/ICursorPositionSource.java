package com.meldavex.rx.xserver.ddx.javami.presentation.cursor;

/**
 * A source of mouse motion events specific to a java component.  Receive notifications via a {@link ICursorPositionListener}
 * attached via {@link ICursorPositionSource#addListener(ICursorPositionListener)}.
 */
public interface ICursorPositionSource {
    /**
     * Reports whether the pointer's last entry event was an enter, not an exit.
     */
    boolean isLastEntered();

    void addListener(ICursorPositionListener cpl);

    void removeListener(ICursorPositionListener cpl);
}
