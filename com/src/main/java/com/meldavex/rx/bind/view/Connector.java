package com.meldavex.rx.bind.view;

/**
 * Represents a binding between a JComponent and a view model.
 *
 */
public interface Connector {
    /**
     * Unbind the component represented by this binding.
     */
    void unbind();
}
