package com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPaintable;
import com.meldavex.rx.xserver.dix.structures.box.Box;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

/**
 * An IDirtyAreaManager that repaints the component directly
 * <p>
 *     A repaint of the component is requested on the Swing thread for every dirtied area.
 * </p>
 */
class DirectDirtyAreaManager implements IDirtyAreaManager {
    private final IPaintable component;

    DirectDirtyAreaManager(IPaintable comp) {
        this.component=comp;
    }

    /**
     * Each call posts its own repaint to the Swing thread, with no batching. The box coordinates
     * are copied when the call is made, so later changes to the box have no effect.
     */
    @Override
    public void dirty(@NotNull Box box) {
        SwingUtilities.invokeLater(new RepaintBoxOnComponent(component, box));
    }

    /**
     * Nothing is ever held back, so there is nothing to discard or flush.
     */
    @Override
    public void discardDirty() {
    }

    @Override
    public void flushDirty() {
    }
}
