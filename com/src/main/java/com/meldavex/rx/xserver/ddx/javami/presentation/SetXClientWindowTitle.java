/*
 * Captures a client window and a title at construction and sets that title on the window when run.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

public class SetXClientWindowTitle implements Runnable
{
    private final IXClientWindow window;

    private final String title;

    public SetXClientWindowTitle(IXClientWindow window, String title)
    {
        this.window = window;
        this.title = title;
    }

    @Override
    public void run()
    {
        window.setTitle(title);
    }
}
