/*
 * Builds window panels. A top-level panel gets a HierarchyParentStrategy wrapped in a
 * TopLevelPanelDecorator, so the decorator's additions run around the base painting. A nested
 * panel is built as a HierarchyChildPanel from the XID and panel model alone, with no strategy
 * passed in.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import com.meldavex.rx.xserver.ddx.javami.presentation.IXWindowPresentation;

/**
 * Creates panels.
 */
public class WindowPanelFactory {

    public static WindowJPanel buildTopLevelPanel(
            final IXWindowPresentation presentation,
            final boolean inMultWM) {
        IWindowPanelStrategy strategy = new HierarchyParentStrategy(
                presentation.getPanelModel(), inMultWM);

        // The wrapping order matters: the decorator must be outermost so it can forward each call
        // to the base strategy.
        strategy = new TopLevelPanelDecorator(presentation, strategy);

        return new HierarchyParentPanel(presentation.getXID(),
                presentation.getPanelModel(), strategy);
    }

    public static IContainerPanel buildNestedPanel(
            final IXWindowPresentation presentation) {
        return new HierarchyChildPanel(presentation.getXID(),
                presentation.getPanelModel());
    }


    // Non-instantiable.
    private WindowPanelFactory() {
    }

}
