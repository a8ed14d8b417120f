/*
 * Deferred task that iconifies the given client window when run.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

public class IconifyXClientWindow implements Runnable {
    private final IXClientWindow window;

    public IconifyXClientWindow(IXClientWindow win) {
        window = win;
    }

    @Override
    public void run() {
        window.setIconified(true);
    }
}
