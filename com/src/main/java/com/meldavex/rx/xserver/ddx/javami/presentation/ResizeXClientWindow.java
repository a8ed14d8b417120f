/*
 * Runnable that sets an X client window's size to the Dimension given at construction when it runs
 * on the AWT thread.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import java.awt.Dimension;

/**
 * Resize the window on the AWT thread
 *
 */
public class ResizeXClientWindow implements Runnable {
    private final IXClientWindow window;
    private final Dimension size;

    public ResizeXClientWindow(IXClientWindow w, Dimension s) {
        this.window = w;
        this.size   = s;
    }

    @Override
    public void run() {
        window.setWindowSize(size);
    }
}
