/*
 * Strategy for top-level panels that paints the window image through the single-window logic and
 * then has the panel paint its children over it.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import com.meldavex.rx.xserver.ddx.javami.presentation.IPanelModel;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Provides painting strategy for top level windows
 */
public class HierarchyParentStrategy extends SingleWindowPanelStrategy {

    public HierarchyParentStrategy(IPanelModel model,
                                   boolean topLevelInMultWM) {
        super(model, topLevelInMultWM);
    }

    @Override
    public void onPaint(JPanel panel, Graphics g, IContainerPanel iPanel) {
        // The cast requires a HierarchyParentPanel, and any other panel throws ClassCastException
        // here, before anything is painted.
        HierarchyParentPanel parentPanel = (HierarchyParentPanel) panel;
        super.onPaint(panel, g, iPanel);
        parentPanel.icPaintChildren(panel, g);
    }
}
