/*
 * Single-method predicate that decides whether one input passes.
 */
package com.meldavex.rx.bind.model;

public interface Filter<Type> {
    boolean accept(Type input);
}
