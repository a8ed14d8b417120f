/*
 * Plain factory that builds a SingleModeRootFrame from the given bounds unchanged. Unlike the
 * preference-aware factory, it ignores the session ID and neither restores nor saves the window's
 * placement.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.dix.Window;

import java.awt.Rectangle;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class RootFrameFactoryImpl implements SingleModeRootFrameFactory {

    @Override
    @NotNull
    public SingleModeRootFrame create(Window rootWindow, Rectangle windowBounds, WindowJPanel panel, String name,
                                      boolean hideOriginsW, UUID sessionID, @NotNull Rectangle allScreensBounds) {
        return new SingleModeRootFrame(rootWindow, windowBounds, panel, name, hideOriginsW, allScreensBounds);
    }

}
