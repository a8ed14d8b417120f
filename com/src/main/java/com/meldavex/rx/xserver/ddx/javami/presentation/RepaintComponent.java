/*
 * Runnable that asks a paintable component to repaint when run, and does nothing if it was built
 * with a null component.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPaintable;

/**
 * Repaint the component on the AWT thread
 *
 */
public class RepaintComponent implements Runnable {
    private final IPaintable component;

    public RepaintComponent(IPaintable component) {
        this.component = component;
    }

    @Override
    public void run() {
        if (component != null) {
            component.repaint();

        }
    }
}
