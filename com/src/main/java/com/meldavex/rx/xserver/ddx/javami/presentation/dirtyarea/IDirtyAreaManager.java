package com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea;

import com.meldavex.rx.xserver.dix.structures.box.Box;

/**
 * A class that's responsible for managing dirty automatically.
 */
public interface IDirtyAreaManager {

    /**
     * Indicate that the given area of the backing surface is dirty and should be painted.
     * @param area the dirty area to indicate (in the coordinates of the backing surface).
     */
    void dirty(Box area);

    /**
     * Cause any pending dirtied areas to be discarded and no longer draw.
     */
    void discardDirty();

    /**
     * If there are any pending dirtied areas then these will be removed from the cache and the redraw areas
     * of the screen fired now.
     */
    void flushDirty();
}
