/*
 * Runnable that applies a width and height captured at construction to a panel when run, so the
 * resize happens on the AWT thread.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPanel;

/**
 * Resize the panel on the AWT thread
 *
 */
public class ResizePanel implements Runnable {
    private final IPanel panel;
    private final int width;
    private final int height;

    public ResizePanel(IPanel panel, int w, int h) {
        this.panel = panel;
        width  = w;
        height = h;
    }

    @Override
    public void run() {
        panel.setSize(width, height);
    }

}
