/*
 * Creates the root frame for single window mode. RootWindowJ2D's frame builder calls create with a
 * copy of the root bounds as screenRect and the original as rootBounds, then packs and shows the
 * result.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.WindowJPanel;
import com.meldavex.rx.xserver.dix.Window;

import java.awt.Rectangle;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public interface SingleModeRootFrameFactory
{
    @NotNull
    SingleModeRootFrame create(Window window, Rectangle screenRect, WindowJPanel panel, String title,
            boolean decorated, UUID sessionID, @NotNull Rectangle rootBounds);
}
