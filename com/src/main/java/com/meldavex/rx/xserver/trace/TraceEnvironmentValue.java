/*
 * Pairs an environment value type with its text, both final, and prints them as TYPE=value, for
 * example "ProgramName=abc".
 */
package com.meldavex.rx.xserver.trace;

import org.jetbrains.annotations.NotNull;

public class TraceEnvironmentValue {
    @NotNull
    public final EnvironmentValueType type;
    @NotNull
    public final String value;

    public TraceEnvironmentValue(@NotNull EnvironmentValueType type, @NotNull final String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return type.name() + '=' + value;
    }
}
