package com.meldavex.rx.xserver.ddx.javami.presentation.cursor;

/**
 * Receive updates when the Java cursor (Mouse pointer) moves over some given component.
 */
public interface ICursorPositionListener {
    /**
     * React to the cursor being moved.
     *
     * @param absX the absolute screen X position
     * @param absY the absolute screen Y position
     */
    void cursorMoved(int absX, int absY);

    /**
     * React to the cursor entering or exiting the component.
     *
     * @param isLastEntered whether the last cursor was entered on the associated component or not.
     */
    void cursorEntry(boolean isLastEntered);
}
