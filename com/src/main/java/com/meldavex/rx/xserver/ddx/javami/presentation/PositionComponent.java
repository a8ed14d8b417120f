/*
 * Deferred task setting an IPanel's location to a fixed point; NestedWindowJ2D queues it with
 * SwingUtilities.invokeLater.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPanel;

import java.awt.Point;

public class PositionComponent implements Runnable {
    private final Point origin;
    private final IPanel component;

    public PositionComponent(IPanel comp, Point pos) {
        component = comp;
        origin = pos;
    }

    @Override
    public void run() {
        component.setLocation(origin);
    }
}
