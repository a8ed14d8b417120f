package com.meldavex.rx.xserver.ddx.javami.presentation;

import java.awt.Dimension;

/**
 * Set the size constraints on an existing XClientWindow object on the
 * swing EDT
 *
 * Note that all components must be set, though some may be null.
 *
 */
public class ConstrainXClientWindowSize implements Runnable {

    private final IXClientWindow window;
    private final boolean resizeEnabled;
    private final Dimension minimumSize;
    private final Dimension maximumSize;
    private final Dimension baseSize;
    private final Dimension resizeIncrement;

    public ConstrainXClientWindowSize(IXClientWindow window, boolean resizeEnabled, Dimension minimumSize, Dimension maximumSize,
                                      Dimension baseSize, Dimension resizeIncrement) {
        this.window = window;
        this.resizeEnabled = resizeEnabled;
        this.minimumSize = minimumSize;
        this.maximumSize = maximumSize;
        this.baseSize = baseSize;
        this.resizeIncrement = resizeIncrement;
    }

    @Override
    public void run() {
        // All four are passed on as given, nulls included.
        window.setMinimumSize(minimumSize);
        window.setMaximumSize(maximumSize);
        window.setBaseSize(baseSize);
        window.setResizeIncrement(resizeIncrement);

        // Equal minimum and maximum mean a fixed size; e.g. min 200x100 and max 200x100 make the
        // window non-resizable even when resizing is enabled. A null minimum never counts as
        // fixed.
        boolean fixedSize = minimumSize != null && minimumSize.equals(maximumSize);
        window.setResizable(resizeEnabled && !fixedSize);
    }
}
