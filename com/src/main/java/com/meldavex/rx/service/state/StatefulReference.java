/*
 * Supplies a value, throwing NotRunningException when it is not available.
 */
package com.meldavex.rx.service.state;

public interface StatefulReference<Type> {
    Type get() throws NotRunningException;
}
