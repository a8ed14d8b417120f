/*
 * Runnable that restacks an X client window below the top-level AWT window holding a given X
 * window's component, or on top when no window is given. The component is resolved when the task
 * is built, while its window ancestor is looked up only when the task runs.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.dix.Window;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Restack a X Client window on the AWT thread
 *
 */
public class RestackXClientWindow implements Runnable {
    private static final Logger logger = LogManager.getLogger();

    private final IXClientWindow window;
    @Nullable private final Component stackBelowComponent;

    public RestackXClientWindow(IXClientWindow window, @Nullable Window stackBelowWindow) {
        this.window = window;
        stackBelowComponent = stackBelowWindow != null
                ? stackBelowWindow.getDDXWindow().getPresentation().getComponent()
                : null;
    }

    @Override
    public void run() {
        // First get the Window ancestor, NULL if none
        java.awt.Window stackBelowWindow = null;
        if (stackBelowComponent != null) {
            // The ancestor stays null if the component is not inside any window, and a null
            // ancestor means stacking on top.
            stackBelowWindow = SwingUtilities.getWindowAncestor(stackBelowComponent);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Restacking window: " + window
                    + (stackBelowWindow == null ? " on top" : (" below " + stackBelowWindow)));
        }
        // Stack under the given component
        window.setZOrder(stackBelowWindow);
    }
}
