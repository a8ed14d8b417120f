/*
 * Sets a panel's opaque flag when run, applying and logging the change only when the panel's
 * current value differs from the requested one.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPanel;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;

public class SetOpaqueRunnable implements Runnable
{
    private final IPanel component;
    private final boolean isOpaque;

    public SetOpaqueRunnable(IPanel component, boolean isOpaque)
    {
        this.component = component;
        this.isOpaque = isOpaque;
    }

    @Override
    public void run()
    {
        if (component.isOpaque() != isOpaque)
        {
            WindowJPanel.paintLogger.debug("{} setting opaque={}", component.getXID(), isOpaque);
            component.setOpaque(isOpaque);
        }
    }
}
