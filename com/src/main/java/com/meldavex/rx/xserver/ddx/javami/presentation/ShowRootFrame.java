/*
 * Either shows the multi-mode root frame stacked against a client frame or hides it. The
 * three-argument constructor shows the frame: it takes a snapshot first when the weave is off,
 * then sets the z-order against the given frame, which may be null. The one-argument constructor
 * only hides it.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import org.jetbrains.annotations.Nullable;

public class ShowRootFrame implements Runnable
{

    private final MultiModeRootFrame transparentFrame;

    @Nullable
    private final XFrame clientWindow;

    private final boolean showWeave;

    private final boolean visible;

    public ShowRootFrame(MultiModeRootFrame frame, boolean showWeave, @Nullable XFrame windowAbove)
    {
        this.transparentFrame = frame;
        this.clientWindow = windowAbove;
        this.showWeave = showWeave;
        visible = true;
    }

    public ShowRootFrame(MultiModeRootFrame frame)
    {
        this.transparentFrame = frame;
        this.showWeave = false;
        this.visible = false;
        clientWindow = null;
    }

    @Override
    public void run()
    {
        if (visible && !showWeave)
        {
            transparentFrame.takeSnapshot();
        }
        if (visible)
        {
            transparentFrame.setZOrder(clientWindow);
        }
        transparentFrame.setVisible(visible);
    }
}
