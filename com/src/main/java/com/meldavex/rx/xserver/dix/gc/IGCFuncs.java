/*
 * Single-method interface: validateGC takes a GC and a set of changed attributes.
 */
package com.meldavex.rx.xserver.dix.gc;

import com.meldavex.rx.xserver.dix.GC;

import java.util.Set;

public interface IGCFuncs
{
	void validateGC(GC gc, Set<GCChangeAttributes> gcChangeFlags);
}
