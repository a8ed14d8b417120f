package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModel;

import java.awt.Point;

/**
 * A child window strategy where the surface used is different to that used by the parent.
 */
public class HierarchyChildStrategyDifferentSurface extends SingleWindowPanelStrategy {
    private final IPanel myPanel;

    public HierarchyChildStrategyDifferentSurface(IPanel panel, IPanelModel model) {
        // The model passed here is this child's own surface, not the parent's.
        super(model, false);
        this.myPanel = panel;
    }

    @Override
    protected Point getViewOffset() {
        // During a paint this is the origin cached by HierarchyChildPanel.icPaint.
        return myPanel.getJPanelOrigin();
    }
}
