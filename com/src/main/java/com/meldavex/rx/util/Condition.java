/*
 * A single check that reports whether some condition holds.
 */
package com.meldavex.rx.util;

public interface Condition {
    boolean isSatisfied();
}
