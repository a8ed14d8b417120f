/*
 * Declares what a presentation of a dix window offers: its panel model, AWT and container views, a
 * realize/unrealize lifecycle, geometry updates (position, resize, restack), iconify, repainting,
 * and cursor and pointer hooks.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation;

import com.meldavex.rx.xserver.ddx.javami.PointerMotionSynchronizer;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainer;
import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IContainerPanel;
import com.meldavex.rx.xserver.dix.Window;
import com.meldavex.rx.xserver.dix.cursor.CursorAnimatorSingle;
import com.meldavex.rx.xserver.dix.structures.IHasXID;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import java.awt.Component;
import java.awt.Point;

import org.jetbrains.annotations.Nullable;

public interface IXWindowPresentation extends IHasXID {
    com.meldavex.rx.xserver.dix.Window getXWindow();

    IPanelModel getPanelModel();

    @Nullable
    Component getComponent();

    /**
     * May return null; NestedWindowJ2D returns null until realize builds its panel and again after
     * unrealize.
     */
    @Nullable
    IContainerPanel getPaintable();

    @Nullable
    IContainer getContainer();

    ContainerInfo getTopContainer();

    /**
     * NestedWindowJ2D builds its panel, calls position(false) and resize(), and only then queues
     * insertion into the parent container.
     */
    void realize(boolean doPresentationChange);

    void unrealize();

    void position(boolean reflectMove);

    void resize();

    void restack(boolean reflectStacking);

    void iconify();

    void deiconify();

    void setIcons();

    void setTitle();

    void constrainSize();

    void dirtyAll();

    void dirty(Box damageBox);

    void setCursorPosition(int cursorX, int cursorY, @Nullable PointerMotionSynchronizer motionSynch);

    Point getAbsContentOrigin();

    void setCustomCursor(CursorAnimatorSingle animator);

    boolean isVisible();

    void setOpaque(boolean isOpaque);

    void setPointerGrab(boolean isGrab);

    void onMouseEvent();
}
