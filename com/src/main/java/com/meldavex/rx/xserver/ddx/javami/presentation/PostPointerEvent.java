/*
 * Deferred task passing a MouseEvent as pointer motion to the panel of the frame it came from.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;

import java.awt.event.MouseEvent;

public class PostPointerEvent implements Runnable {
    private final MouseEvent event;

    public PostPointerEvent(MouseEvent e) {
        event = e;
    }

    @Override
    public void run() {
        // The source must be an IXClientWindow whose panel is a WindowJPanel, or the casts throw.
        IXClientWindow frame = (IXClientWindow) event.getComponent();

        ((WindowJPanel) frame.getPanel()).onPointerMotion(event);
    }
}
