package com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPaintable;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import javax.swing.SwingUtilities;

/**
 * An IDirtyAreaManager that repaints the component using a Scheduled system.
 * <p>
 * The component is repainted through a scheduled executor.
 * </p>
 */
class ScheduledDirtyAreaManager extends ScheduledDirtyAreaManagerBase {
    private final IPaintable component;

    ScheduledDirtyAreaManager(IPaintable comp) {
        this.component = comp;
    }

    /**
     * This is called while the base class lock is held. The coordinates are copied before
     * returning, so emptying the area afterwards does not change the posted repaint.
     */
    @Override
    protected void handleDirtyArea(Box area) {
        SwingUtilities.invokeLater(new RepaintBoxOnComponent(component, area));
    }
}
