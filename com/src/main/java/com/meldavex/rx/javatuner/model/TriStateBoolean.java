/*
 * Three-valued toggle, Default, Disabled or Enabled, whose display text is looked up in the
 * JavaTuner resource bundle.
 */
package com.meldavex.rx.javatuner.model;

import com.meldavex.rx.javatuner.view.JavaTunerResources;

/**
 * Values for option toggles with tri-state
 */
public enum TriStateBoolean {
    Default,
    Disabled,
    Enabled;

    @Override
    public String toString() {
        // The key is built from the constant name, so Disabled reads the key
        // TriStateBoolean_LIST_Disabled.
        return JavaTunerResources.resources.getString("TriStateBoolean_LIST_" + name());
    }
}
