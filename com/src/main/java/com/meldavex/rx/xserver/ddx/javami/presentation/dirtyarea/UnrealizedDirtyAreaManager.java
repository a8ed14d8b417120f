/*
 * Handles every dirty-area call as a no-op and is shared as a single instance.
 */
package com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea;

import com.meldavex.rx.xserver.dix.structures.box.Box;

/**
 * The dirty area manager of a presentation that is not realized: there is nothing on screen to
 * repaint, so dirty areas are dropped.
 */
public final class UnrealizedDirtyAreaManager implements IDirtyAreaManager {
    /**
     * The only instance; with no state to keep, it can serve every unrealized presentation.
     */
    public static final UnrealizedDirtyAreaManager instance = new UnrealizedDirtyAreaManager();

    private UnrealizedDirtyAreaManager() {
    }

    @Override
    public void dirty(final Box area) {
    }

    @Override
    public void discardDirty() {
    }

    @Override
    public void flushDirty() {
    }
}
