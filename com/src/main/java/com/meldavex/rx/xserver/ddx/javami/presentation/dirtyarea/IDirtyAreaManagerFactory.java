package com.meldavex.rx.xserver.ddx.javami.presentation.dirtyarea;

import com.meldavex.rx.xserver.ddx.javami.presentation.panel.IPaintable;

import org.jetbrains.annotations.NotNull;

/**
 * A Factory in charge of building IDirtyAreaManagers.
 */
public interface IDirtyAreaManagerFactory {

    /**
     * Build a new dirty area manager for the given component.
     * @param component the component to be repainted
     */
    @NotNull
    IDirtyAreaManager build(IPaintable component);
}
