/*
 * Captures a client window and an icon list at construction and passes that list to the window's
 * setIconImages when run.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import java.awt.Image;
import java.util.List;

public class SetXClientWindowIcons implements Runnable
{
    private final IXClientWindow window;

    private final List<? extends Image> iconImages;

    public SetXClientWindowIcons(IXClientWindow window, List<? extends Image> iconImages)
    {
        this.window = window;
        this.iconImages = iconImages;
    }

    @Override
    public void run()
    {
        window.setIconImages(iconImages);
    }
}
