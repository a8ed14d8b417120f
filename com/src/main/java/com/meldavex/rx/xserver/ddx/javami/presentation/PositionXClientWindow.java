/*
 * Deferred task that moves a client window to a stored origin.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.dix.window.Gravity;

import java.awt.Point;

public class PositionXClientWindow implements Runnable {
    private final Point origin;
    private final IXClientWindow window;
    private final Gravity gravity;

    public PositionXClientWindow(IXClientWindow win, Point pos, Gravity g) {
        window = win;
        origin = pos;
        gravity = g;
    }

    @Override
    public void run() {
        // With a gravity, the origin is adjusted using the window's panel insets as read at run
        // time, not at construction; null gravity applies the origin unchanged.
        if (gravity != null) {
            Point p =
                TopLevelWindowJ2D
                        .getGravityAdjustedLocation(origin, window.getPanelInsets(),
                                                    gravity);
            window.setWindowLocation(p.x, p.y);

        } else {
            window.setWindowLocation(origin.x, origin.y);
        }
    }
}
