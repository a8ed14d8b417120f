package com.meldavex.rx.xserver.ddx.javami.presentation.cursor;

/**
 * Abstraction for glass-pane specific co-ordination of drawing a java-based Cursor (Mouse pointer).
 */
public interface IGlassPaneHelper {
    /**
     * Set up the glass pane helper
     */
    void setup();

    /**
     * Clean up the glass pane helper
     */
    void teardown();
}
