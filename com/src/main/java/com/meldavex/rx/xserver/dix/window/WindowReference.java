package com.meldavex.rx.xserver.dix.window;

import com.meldavex.rx.xserver.dix.Window;

import org.jetbrains.annotations.Nullable;

/**
 * Mutable holder for a window reference, so that the referenced window can
 * be replaced without changing the holder itself.
 */

public class WindowReference {

    /**
     * May be null; readers must check before use.
     */
    @Nullable
    public Window window;

}
