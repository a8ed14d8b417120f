package com.meldavex.rx.xserver.ddx.javami.presentation.panel;

import org.jetbrains.annotations.Nullable;

/**
 * Parent link for the panel hierarchy; null may be passed to clear it.
 */
public interface IParented {

    /**
     * Returns the "JPanel" parent of this.
     */
    IContainer ipGetParent();

    /**
     * Sets the parent.
     */
    void ipSetParent(@Nullable IContainer pParent);

}
