/*
 * Builds a manager that queues one paint-now task on the Swing event thread for each dirtied box,
 * without merging boxes. discardDirty and flushDirty do nothing, since nothing is kept pending.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPaintable;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * An IDirtyAreaManager that repaints the component directly and immediately
 */
class ImmediateDirtyAreaManager implements IDirtyAreaManager {
    private final IPaintable component;

    ImmediateDirtyAreaManager(IPaintable comp) {
        this.component=comp;
    }

    @Override
    public void dirty(@NotNull Box box) {
        SwingUtilities.invokeLater(new RepaintBoxOnComponentNow(component, box));
    }

    @Override
    public void discardDirty() {
    }

    @Override
    public void flushDirty() {
    }
}
