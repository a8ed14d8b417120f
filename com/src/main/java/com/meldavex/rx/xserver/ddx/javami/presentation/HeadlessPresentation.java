/*
 * Presentation for a window with no on-screen component: getComponent, getPaintable and
 * getContainer return null, and isVisible is always false. Lifecycle and layout hooks are empty,
 * so nothing is flushed or built, and the dirty manager stays the unrealized instance set by the
 * base constructor.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.PointerMotionSynchronizer;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainer;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainerPanel;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorSingle;

import java.awt.Component;
import java.awt.Point;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HeadlessPresentation extends BaseWindowPresentation {

    public HeadlessPresentation(Window _window) {
        super(_window);
    }

    @Override
    @Nullable
    public Component getComponent() {
        return null;
    }

    @Override
    public IContainerPanel getPaintable() {
        return null;
    }

    @Override
    public IContainer getContainer() {
        return null;
    }

    @Override
    public ContainerInfo getTopContainer() {
        // There is no container, so the origin is (0,0).
        return new ContainerInfo(null, new Point());
    }

    @Override
    public void realize(boolean isPresentationChange) {}

    @Override
    public void unrealize() {}

    @Override
    public void position(boolean applyGravityHint) {}

    @Override
    public void resize() {}

    @Override
    public void restack(boolean updatePresentation) {}

    /**
     * Overridden as a no-op so that moving the cursor does not throw as it does in the base class.
     */
    @Override
    public void setCursorPosition(int x, int y, @Nullable PointerMotionSynchronizer pms) {}

    @Override
    public void dirtyAll() {}

    @Override
    @NotNull
    public Point getAbsContentOrigin() {
        // Taken straight from the window's x and y, with no container insets added.
        return new Point(window.getX(), window.getY());
    }

    @Override
    public void setCustomCursor(CursorAnimatorSingle cursor) {}

    @Override public boolean isVisible() {
        return false;
    }

    @Override
    public void setOpaque(boolean isOpaque) {
    }
}
