package com.meldavex.rx.javatuner.present;

import com.meldavex.rx.javatuner.view.JavaTunerResources;

/**
 * Garbage collectors offered for selection; Default leaves the choice of GC to the JVM.
 */
public enum GarbageCollector {
    /**
     * Order matters: each non-Default constant at ordinal n pairs with the adapter's JVM argument
     * n-1.
     */
    Default, CMS, Parallel, G1;

    @Override
    public String toString() {
        return JavaTunerResources.resources.getString("MainPGarbageCollector_LIST_" + this.name());
    }
}
