/*
 * StatefulReference wrapping a fixed value given at construction; get() returns it in any state
 * and never throws NotRunningException.
 */
package com.meldavex.rx.service.state.service;

import com.meldavex.rx.service.state.StatefulReference;

public class StaticReference<Type> implements StatefulReference<Type> {
    private final Type endPoint;

    public StaticReference(Type endPoint) {
        this.endPoint = endPoint;
    }

    @Override
    public Type get() {
        return endPoint;
    }
}
