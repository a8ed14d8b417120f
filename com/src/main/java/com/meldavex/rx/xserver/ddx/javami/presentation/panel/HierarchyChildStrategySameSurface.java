/*
 * Strategy for a child panel that shares its parent's surface. Every callback does nothing, so
 * HierarchyChildPanel.icPaint draws nothing for such a child itself and only goes on to paint its
 * children.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * A strategy, where the parent and child use the same surface.
 */
public class HierarchyChildStrategySameSurface implements IWindowPanelStrategy {
    private final IPanel myPanel;

    public HierarchyChildStrategySameSurface(IPanel panel) {
        this.myPanel = panel;
    }

    @Override
    public void onConstruction(JPanel panel) {

    }

    @Override
    public void onPaint(JPanel panel, Graphics g, IContainerPanel containerPanel) {

    }

    @Override
    public void onRealize(JPanel panel) {

    }

    @Override
    public void onUnrealize(JPanel panel) {

    }

    @Override
    public void onShapeUpdated(JPanel panel) {

    }

    @Override
    public void onPointerEvent(MouseEvent e) {

    }

    /**
     * Returns a new Point holding the panel's origin in JPanel coordinates, which is the origin
     * cached during a paint or else one computed up the parent chain.
     */
    protected Point getViewOffset() {
        return myPanel.getJPanelOrigin();
    }
}
