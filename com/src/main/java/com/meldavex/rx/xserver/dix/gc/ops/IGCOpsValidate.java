/*
 * Validation callback, given a GC and its changed attributes; each drawing-op interface shown
 * extends it.
 */
package com.meldavex.rx.xserver.dix.gc.ops;

import com.meldavex.rx.xserver.dix.GC;
import com.meldavex.rx.xserver.dix.gc.GCChangeAttributes;

import java.util.Set;

public interface IGCOpsValidate {
    void validate(GC gc, Set<GCChangeAttributes> changes);
}
