/*
 * Single-method factory whose create call supplies a value of type T.
 */
package com.meldavex.rx.identifiable.definition;

public interface ElementFactory<T> {
    T create();
}
