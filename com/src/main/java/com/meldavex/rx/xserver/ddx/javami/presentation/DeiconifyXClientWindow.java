/*
 * Un-iconifies an X client window and restacks it relative to another window, as a Runnable.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.dix.Window;

import java.awt.Component;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public class DeiconifyXClientWindow implements Runnable {

    private final IXClientWindow window;
    @Nullable
    private final Component belowWindowComponent;

    public DeiconifyXClientWindow(IXClientWindow window, @Nullable Window belowWindow) {
        this.window = window;
        // The below window's component is looked up at construction, not when run executes; run
        // then passes that component's AWT window ancestor, or null, to setZOrder.
        belowWindowComponent = belowWindow != null ? belowWindow.getDDXWindow().getPresentation().getComponent() : null;
    }

    @Override
    public void run() {
        window.setIconified(false);
        window.setZOrder(belowWindowComponent != null ? SwingUtilities.getWindowAncestor(belowWindowComponent) : null);
    }
}
